package net.eltario.familiarsminecraftpack.network.ability.hotkey;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.client.StopChargeSyncClient;

/**
 * Sent from the server to the client when a charge ends, to brake the local player.
 */
public class StopChargeSyncPacket {
    public StopChargeSyncPacket() {
    }

    /**
     * The message carries no data; its arrival alone is the signal.
     */
    public static void encode(StopChargeSyncPacket msg, FriendlyByteBuf buf) {
    }

    /**
     * There is nothing to read, so every decode yields a fresh, identical instance.
     */
    public static StopChargeSyncPacket decode(FriendlyByteBuf buf) {
        return new StopChargeSyncPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the client's main thread, where the local player may be touched.
        context.enqueueWork(StopChargeSyncClient::handleOnClient);
        // The packet is marked handled right away. The queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
