package net.eltario.familiarsminecraftpack.network.ability.ticking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.network.ability.ticking.client.WallClimbSyncClient;

/**
 * Sent from the server to the client each tick the player clings to a wall, with the climbing
 * speed the server chose; the client adjusts it to the player's input.
 */
public class WallClimbSyncPacket {
    /**
     * Sent as a single double, 8 bytes.
     */
    private final double verticalVelocity;

    public WallClimbSyncPacket(double verticalVelocity) {
        this.verticalVelocity = verticalVelocity;
    }

    public static void encode(WallClimbSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.verticalVelocity);
    }

    public static WallClimbSyncPacket decode(FriendlyByteBuf buf) {
        return new WallClimbSyncPacket(buf.readDouble());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the client's main thread, where the local player may be touched.
        context.enqueueWork(() -> WallClimbSyncClient.handleOnClient(verticalVelocity));
        // The packet is marked handled right away. The queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
