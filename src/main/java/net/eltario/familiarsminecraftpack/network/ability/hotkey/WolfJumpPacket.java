package net.eltario.familiarsminecraftpack.network.ability.hotkey;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WolfSummonEntity;

/**
 * Sent from the client to the server while the player holds jump on a summoned wolf; the server
 * makes the wolf jump.
 */
public class WolfJumpPacket {
    /**
     * Upward speed given to the wolf; a little above a plain jump so a ridden wolf clears a block.
     */
    private static final double JUMP_VELOCITY = 0.6;

    public WolfJumpPacket() {
    }

    /**
     * The message carries no data; its arrival alone is the signal.
     */
    public static void encode(WolfJumpPacket msg, FriendlyByteBuf buf) {
    }

    public static WolfJumpPacket decode(FriendlyByteBuf buf) {
        // There is nothing to read, so every decode yields a fresh, identical instance.
        return new WolfJumpPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sending player there is no vehicle to check, so the message is dropped.
            if (player == null) return;

            // The client sends this every tick while jump is held, so the wolf only jumps from
            // the ground; in the air the message is ignored.
            if (player.m_20202_() instanceof WolfSummonEntity wolf && wolf.m_20096_()) {
                Vec3 motion = wolf.m_20184_();
                // The first and third parts of the current motion carry over, so a running jump
                // keeps its horizontal speed. Only the middle part becomes JUMP_VELOCITY.
                wolf.m_20334_(motion.f_82479_, JUMP_VELOCITY, motion.f_82481_);
                wolf.f_19812_ = true;
            }
        });
        context.setPacketHandled(true);
    }
}
