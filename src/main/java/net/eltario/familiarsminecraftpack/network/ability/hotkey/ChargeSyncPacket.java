package net.eltario.familiarsminecraftpack.network.ability.hotkey;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.client.ChargeSyncClient;

/**
 * Sent from the server to the client when a charge starts; the client pushes the local player
 * along its look direction with the given strength.
 */
public class ChargeSyncPacket {
    /**
     * Sent as a single float, 4 bytes.
     */
    private final float strength;

    public ChargeSyncPacket(float strength) {
        this.strength = strength;
    }

    /**
     * Decode must read exactly what is written here, in the same order.
     */
    public static void encode(ChargeSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.strength);
    }

    public static ChargeSyncPacket decode(FriendlyByteBuf buf) {
        return new ChargeSyncPacket(buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the client's main thread, where the local player may be touched.
        context.enqueueWork(() -> ChargeSyncClient.handleOnClient(strength));
        // The packet is marked handled right away. The queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
