package net.eltario.familiarsminecraftpack.network.quest;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.network.quest.client.FamiliarMuleUnlockParticleClient;

/**
 * Sent from the server to the client with the block where the mule familiar was unlocked; the
 * client sprays unlock particles around it.
 */
public class FamiliarMuleUnlockParticlePacket {
    /**
     * Sent as three ints, 12 bytes.
     */
    private final BlockPos pos;

    public FamiliarMuleUnlockParticlePacket(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(FamiliarMuleUnlockParticlePacket msg, FriendlyByteBuf buf) {
        // Decode rebuilds the position from the three ints in the same order they are written
        // here.
        buf.writeInt(msg.pos.m_123341_());
        buf.writeInt(msg.pos.m_123342_());
        buf.writeInt(msg.pos.m_123343_());
    }

    public static FamiliarMuleUnlockParticlePacket decode(FriendlyByteBuf buf) {
        return new FamiliarMuleUnlockParticlePacket(new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the client's main thread, where the client level may be touched.
        context.enqueueWork(() -> FamiliarMuleUnlockParticleClient.handleOnClient(pos));
        // The packet is marked handled right away. The queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
