/*
 * Plays a client-side slam effect at the position carried by a BossSlamEffectPacket. A ring of 36
 * particles expands outward from the centre, and the ring rebuilds itself by rescheduling its own
 * tick until 20 ticks have run. Each listed block whose state fails the m_60795_ check then gets
 * five block particles and a crumbling overlay.
 */
package net.eltario.minecraftfamiliarspack.network.ability.hotkey.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.BossSlamEffectPacket;

public class BossSlamEffectClient {

    public static void handleClientSide(BossSlamEffectPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns early when there is no client level, so nothing is spawned or scheduled.
        if (mc.f_91073_ == null) return;

        ClientLevel level = mc.f_91073_;
        double x = msg.getX();
        double y = msg.getY();
        double z = msg.getZ();
        List<BlockPos> blockPositions = msg.getBlockPositions();

        // Initial shockwave particle effect
        new Object() {
            private int ticks = 0;
            private final List<double[]> particles = new ArrayList<>();
            // The 36 angles are spaced 2π/36 apart, which is 10 degrees each.
            private static final int PARTICLE_COUNT = 36;

            {
                for (int i = 0; i < PARTICLE_COUNT; i++) {
                    double angle = 2 * Math.PI * i / PARTICLE_COUNT;
                    // Array layout is {x, y + 0.1, z, angle}. Only the angle differs between
                    // entries.
                    particles.add(new double[]{x, y + 0.1, z, angle});
                }
            }

            public void tick() {
                if (ticks < 20) { // 20 ticks (1 second)
                    double speed = 0.2;
                    for (double[] particle : particles) {
                        // The ring's radius is 0.2 × ticks. It is 0 on the first pass, 2.0 at tick
                        // 10 and 3.8 at tick 19.
                        double dx = Math.cos(particle[3]) * speed * ticks;
                        double dz = Math.sin(particle[3]) * speed * ticks;
                        level.m_7106_(ParticleTypes.f_123796_,
                                particle[0] + dx, particle[1], particle[2] + dz,
                                0, 0.02, 0);
                    }
                    ticks++;
                    // Passes the next pass to mc.m_6937_ instead of looping. Once ticks reaches
                    // 20, nothing more is scheduled and the ring stops.
                    mc.m_6937_(this::tick);
                }
            }
        }.tick();

        // Block breaking animation - blocks that were captured server-side
        Random rand = new Random();
        int effectsApplied = 0;

        for (BlockPos pos : blockPositions) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) {
                // Add particles for visual feedback
                for (int i = 0; i < 5; i++) {
                    // Adding nextDouble in the range [0, 1) to each coordinate scatters the
                    // particles inside the block's unit cube.
                    double px = pos.m_123341_() + rand.nextDouble();
                    double py = pos.m_123342_() + rand.nextDouble();
                    double pz = pos.m_123343_() + rand.nextDouble();

                    level.m_7106_(
                            new BlockParticleOption(ParticleTypes.f_123794_, state),
                            px, py, pz,
                            rand.nextGaussian() * 0.2,
                            rand.nextDouble() * 0.4,
                            rand.nextGaussian() * 0.2
                    );
                }

                // Use crumbling stage 5 for visual effect
                int breakerId = pos.m_123341_() * 73856093 ^ pos.m_123342_() * 19349663 ^ pos.m_123343_() * 83492791;
                // The id comes from the block's coordinates, so the same position always gets the
                // same id. For (1, 0, 0) the id is 73856093. The int products may overflow and
                // wrap.
                mc.f_91060_.m_109774_(breakerId, pos, 5);
                effectsApplied++;
            }
        }
    }
}
