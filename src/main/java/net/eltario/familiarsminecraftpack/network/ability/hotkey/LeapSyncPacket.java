package net.eltario.familiarsminecraftpack.network.ability.hotkey;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.client.LeapSyncClient;

/**
 * Sent from the server to the client to make the local player leap straight up.
 */
public class LeapSyncPacket {
    public LeapSyncPacket() {
    }

    /**
     * The message carries no data; its arrival alone is the signal.
     */
    public static void encode(LeapSyncPacket msg, FriendlyByteBuf buf) {
    }

    public static LeapSyncPacket decode(FriendlyByteBuf buf) {
        // There is nothing to read, so every decode yields a fresh, identical instance.
        return new LeapSyncPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the client's main thread, where the local player may be touched.
        context.enqueueWork(LeapSyncClient::handleOnClient);
        // The packet is marked handled right away. The queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
