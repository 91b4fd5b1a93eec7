package net.eltario.familiarsminecraftpack.network.ability.hotkey;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.client.DashSyncClient;

/**
 * Sent from the server to the client with the dash velocity the server worked out; the client
 * replaces the local player's motion with it.
 */
public class DashSyncPacket {
    /**
     * Sent as three doubles, 24 bytes.
     */
    private final double x, y, z;

    public DashSyncPacket(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(DashSyncPacket msg, FriendlyByteBuf buf) {
        // The order x, y, z here must match the order in which decode reads them.
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static DashSyncPacket decode(FriendlyByteBuf buf) {
        return new DashSyncPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the client's main thread, where the local player may be touched.
        context.enqueueWork(() -> DashSyncClient.handleOnClient(x, y, z));
        // The packet is marked handled right away. The queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
