package net.eltario.familiarsminecraftpack.network.ability.hotkey;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.client.FlapSyncClient;

/**
 * Sent from the server to the client when the player flaps, to lift the local player.
 */
public class FlapSyncPacket {
    public FlapSyncPacket() {
    }

    /**
     * The message carries no data; its arrival alone is the signal.
     */
    public static void encode(FlapSyncPacket msg, FriendlyByteBuf buf) {
    }

    public static FlapSyncPacket decode(FriendlyByteBuf buf) {
        // There is nothing to read, so every decode yields a fresh, identical instance.
        return new FlapSyncPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the client's main thread, where the local player may be touched.
        context.enqueueWork(FlapSyncClient::handleOnClient);
        // The packet is marked handled right away. The queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
