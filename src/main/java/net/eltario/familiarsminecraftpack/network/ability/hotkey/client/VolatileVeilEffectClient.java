/*
 * Plays a client-side burst at a received point in three parts. It spawns one particle at the
 * centre and an expanding ring of paired particles that grows over later client ticks. It also
 * adds crack particles and per-block crack overlays on nearby blocks that pass the m_60795_ check.
 * The ring is a self-contained ticker: it draws its first step at once, hooks itself onto the
 * Forge client tick event, and takes itself off after its last step, while everything else happens
 * within this call.
 */
package net.eltario.familiarsminecraftpack.network.ability.hotkey.client;

import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.VolatileVeilEffectPacket;

public class VolatileVeilEffectClient {
    public static void handleClientSide(VolatileVeilEffectPacket msg) {
        // All client-side particle logic and animation
        Minecraft mc = Minecraft.m_91087_();
        // Nothing can be spawned without a loaded client level, so the packet is ignored in that
        // case.
        if (mc.f_91073_ == null) return;
        ClientLevel level = mc.f_91073_;
        double x = msg.getX(), y = msg.getY(), z = msg.getZ();
        level.m_7106_(ParticleTypes.f_123813_, x, y, z, 0, 0, 0);
        // Expanding particle ring, one step per client tick; a task re-queued on the client thread
        // would run in the same frame's task loop
        new Object() {
            // Counts drawn ring steps. The first call happens immediately, so step 0 is drawn in
            // the packet's own handling and steps 1 to 19 at the following client tick ends.
            private int ticks = 0;
            private final int DURATION = 20;
            // Only the END phase advances the ring, so each client tick adds one step rather than
            // two.
            private final Consumer<TickEvent.ClientTickEvent> nextStep = event -> { if (event.phase == TickEvent.Phase.END) tick(); };
            public void tick() {
                if (ticks < DURATION) {
                    // The radius grows by 0.2 per step, from 0 at step 0 to 3.8 at step 19.
                    double radius = ticks * 0.2;
                    int count = 36;
                    for (int i = 0; i < count; i++) {
                        // The 36 points are spaced 10 degrees apart; for i = 9 the angle is pi/2,
                        // giving dx = 0 and dz = radius.
                        double angle = 2 * Math.PI * i / count;
                        double dx = Math.cos(angle) * radius;
                        double dz = Math.sin(angle) * radius;
                        level.m_7106_(ParticleTypes.f_123796_, x + dx, y, z + dz, 0, 0.05, 0);
                        level.m_7106_(ParticleTypes.f_123762_, x + dx, y, z + dz, 0, 0.10, 0);
                    }
                    // The listener is added only on the first call, while ticks is still 0.
                    // Post-increment then moves the counter, so later calls never add it again.
                    if (ticks++ == 0) MinecraftForge.EVENT_BUS.addListener(nextStep);
                } else {
                    // This branch is reached on the twenty-first call, once ticks equals DURATION,
                    // and it removes the same consumer object that was added.
                    MinecraftForge.EVENT_BUS.unregister(nextStep);
                }
            }
        }.tick();
        double crackRadius = 2.5;
        BlockPos centerPos = new BlockPos(x, y, z);
        Random rand = new Random();
        // The cube spans offsets -3 to 3, but the squared-distance test keeps only offsets whose
        // squares sum to at most 6.25. So (2, 1, 1) with 6 passes, while (2, 2, 0) with 8 and any
        // offset containing a 3 (at least 9) do not.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos pos = centerPos.m_142082_(dx, dy, dz);
                    if (centerPos.m_123331_(pos) <= crackRadius * crackRadius && !level.m_8055_(pos).m_60795_()) {
                        for (int i = 0; i < 5; i++) {
                            // Five particles per block appear at random points inside its unit
                            // cube, each built from that block's state, with random sideways speed
                            // and an upward speed between 0 and 0.4.
                            double px = pos.m_123341_() + rand.nextDouble();
                            double py = pos.m_123342_() + rand.nextDouble();
                            double pz = pos.m_123343_() + rand.nextDouble();
                            level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(pos)), px, py, pz, rand.nextGaussian() * 0.2, rand.nextDouble() * 0.4, rand.nextGaussian() * 0.2);
                        }
                        // Per-position id so each block shows its own crack overlay
                        int breakerId = pos.m_123341_() * 73856093 ^ pos.m_123342_() * 19349663 ^ pos.m_123343_() * 83492791;
                        // The int products wrap on overflow. Position (1, 0, 0) gives id 73856093,
                        // while (0, 0, 0) gives 0.
                        mc.f_91060_.m_109774_(breakerId, pos, 5);
                    }
                }
            }
        }
    }
}
