/*
 * Plays a client-side impact effect at the packet's coordinates: one burst particle, a ring of
 * particles that widens over 20 scheduled steps, and debris plus crack overlays on blocks near the
 * point. The ring keeps running asynchronously after the method returns, while the block pass
 * completes inside the same call. Nothing happens when mc.f_91073_ is null.
 */
package net.eltario.minecraftfamiliarspack.network.ability.hotkey.client;

import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.VolatileVeilEffectPacket;

public class VolatileVeilEffectClient {

    public static void handleClientSide(VolatileVeilEffectPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        ClientLevel level = mc.f_91073_;

        // Get impact position from packet
        double x = msg.getX();
        double y = msg.getY();
        double z = msg.getZ();

        // Main explosion particle
        level.m_7106_(
                ParticleTypes.f_123813_,
                x, y, z,
                0, 0, 0
        );

        // Expanding ring of smoke
        new Object() {
            private int ticks = 0;
            private final int DURATION = 20; // 1 second

            // Each call emits one ring and then reschedules itself on the mc executor after 50 ms,
            // so the particles are spawned through that executor. The anonymous object's ticks
            // field carries state between calls, and rescheduling stops once it reaches 20.
            public void tick() {
                if (ticks < DURATION) {
                    // Create expanding ring
                    double radius = ticks * 0.2;
                    int count = 36;
                    for (int i = 0; i < count; i++) {
                        // 36 points spaced 10 degrees apart around the centre, all at the impact
                        // height.
                        double angle = 2 * Math.PI * i / count;
                        double dx = Math.cos(angle) * radius;
                        double dz = Math.sin(angle) * radius;
                        level.m_7106_(
                                ParticleTypes.f_123796_,
                                x + dx, y, z + dz,
                                0, 0.05, 0
                        );
                        level.m_7106_(
                                ParticleTypes.f_123762_,
                                x + dx, y, z + dz,
                                0, 0.1, 0
                        );
                    }
                    ticks++;
                    CompletableFuture.runAsync(this::tick, CompletableFuture.delayedExecutor(50, TimeUnit.MILLISECONDS, mc));
                }
            }
        }.tick();

        // Simulate block cracks and debris
        double crackRadius = 2.5;
        BlockPos centerPos = new BlockPos(x, y, z);
        java.util.Random rand = new java.util.Random();

        // Loop through all possible blocks in a local area around the impact point
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos pos = centerPos.m_142082_(dx, dy, dz);
                    // Compares m_123331_ with the squared radius, 6.25, so only the inner part of
                    // the 7x7x7 cube scanned by the loops qualifies; blocks whose state reports
                    // m_60795_ are skipped.
                    if (centerPos.m_123331_(pos) <= crackRadius * crackRadius && !level.m_8055_(pos).m_60795_()) {
                        // Spawn block debris
                        for (int i = 0; i < 5; i++) {
                            // Five debris particles per qualifying block, each placed at a random
                            // point inside that block's unit cube.
                            double px = pos.m_123341_() + rand.nextDouble();
                            double py = pos.m_123342_() + rand.nextDouble();
                            double pz = pos.m_123343_() + rand.nextDouble();
                            level.m_7106_(
                                    new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(pos)),
                                    px, py, pz,
                                    rand.nextGaussian() * 0.2,
                                    rand.nextDouble() * 0.4,
                                    rand.nextGaussian() * 0.2
                            );
                        }
                        // Show crack progress on the block, using a position-derived breaker id
                        int breakerId = (pos.m_123341_() * 73856093) ^ (pos.m_123342_() * 19349663) ^ (pos.m_123343_() * 83492791);
                        // Example: a block at (1, 0, 0) gives 73856093 ^ 0 ^ 0 = 73856093. Int
                        // overflow just wraps, so large coordinates still yield an int id.
                        mc.f_91060_.m_109774_(breakerId, pos, 5);
                    }
                }
            }
        }
    }
}
