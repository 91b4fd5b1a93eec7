/*
 * Carries a point as three doubles from the sender to the handler. On receipt, the handler queues
 * work that takes the sender's level and drops points too far from the player. If the block at
 * that cell is exactly Blocks.f_49990_, it sets a light block state there, spawns a
 * RotatingGlowstoneEntity tied to that cell, and plays a sound at the player.
 */
package net.eltario.familiarsminecraftpack.network.ability.hotkey;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.entity.custom.ability.RotatingGlowstoneEntity;

public class LightSourceSyncPacket {
    /**
     * Kept unrounded so the entity spawns at the exact point, while the block cell is derived
     * separately.
     */
    private final double x, y, z;

    public LightSourceSyncPacket(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Writes 24 bytes in x, y, z order, which decode must read back in the same order.
     */
    public static void encode(LightSourceSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static LightSourceSyncPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three reads fill x, y, z in write order.
        return new LightSourceSyncPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        System.out.println("[LightSourceSync] Packet received on side: " + ctx.get().getDirection().getReceptionSide());
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            ServerLevel level = player.m_183503_();
            Vec3 pos = new Vec3(x, y, z);
            // Each coordinate is floored, so (3.7, 64.2, -1.5) becomes cell (3, 64, -2).
            BlockPos lightBlockPos = new BlockPos(pos);
            // Only within reach of the sending player (8 blocks, as vanilla allows for using an item on a block).
            if (player.m_20238_(pos) > 64.0) return;

            System.out.println("[LightSourceSync] Attempting to place light at: " + lightBlockPos);

            // Any other block at that cell leaves the world unchanged and plays no sound.
            if (level.m_8055_(lightBlockPos).m_60734_() == Blocks.f_49990_) {
                level.m_7731_(lightBlockPos,
                        Blocks.f_152480_.m_49966_().m_61124_(
                                LightBlock.f_153657_,
                                15).m_61124_(BlockStateProperties.f_61362_, true),
                        2);

                RotatingGlowstoneEntity rotatingEntity = new RotatingGlowstoneEntity(level, pos);
                // The entity is given the cell, not the unrounded point, so it can refer back to
                // the block just set.
                rotatingEntity.setLightBlockPos(lightBlockPos);
                rotatingEntity.setTickCountdown(1200);
                level.m_7967_(rotatingEntity);

                level.m_5594_(null, player.m_142538_(),
                        SoundEvents.f_144159_,
                        player.m_5720_(), 1.0F, 1.0F);
            }
        });
        // Runs as soon as the work is queued, before that work executes.
        context.setPacketHandled(true);
    }
}
