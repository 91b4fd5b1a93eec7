package net.eltario.minecraftfamiliarspack.effect.familiar.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Regeneration from the parent plus slime particle bursts for players. Bursts come every 20 to 80
 * ticks per player and are cleared when the effect is removed.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class SlimeRegenerationEffect extends MobEffectFactory {

    // Particle spawn configuration (every second = 20 ticks)
    private static final int MIN_SPAWN_INTERVAL = 20; // 1 second min
    /**
     * 20 + nextInt(61) gives an inclusive 20 to 80 tick wait. MAX below MIN would make nextInt
     * throw.
     */
    private static final int MAX_SPAWN_INTERVAL = 80; // 4.0 seconds max

    // Density configuration
    private static final double PARTICLE_SPAWN_RADIUS = 10.0; // Spawn particles within 10 blocks radius
    /**
     * Particles start 2 to 3 blocks above eye height.
     */
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0; // Extend 2 blocks upward from player eye height
    private static final int MIN_PARTICLE_COUNT = 2; // Min particles per spawn event
    /**
     * 2 + nextInt(3) gives 2 to 4 particles, with one sound per particle.
     */
    private static final int MAX_PARTICLE_COUNT = 4; // Max particles per spawn event

    // Track when each player should next spawn a particle
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * The static HashMap and Random are shared, so the map only holds up on the single server tick
     * thread.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public SlimeRegenerationEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        // Must match the key this effect is registered under.
        return "minecraftfamiliarspack:slime_regeneration";
    }

    /**
     * Enables regeneration when this effect is active.
     */
    @Override
    protected boolean hasRegeneration() {
        return true;
    }

    /**
     * Provides level 1 regeneration.
     */
    @Override
    protected int getRegenerationAmplifier(int globalAmplifier) {
        // Fixed value; globalAmplifier is ignored.
        return 0; // Level 1 regeneration (amplifier 0)
    }

    /**
     * Per-tick effect application - spawn slime particles at random intervals.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent to apply regeneration
        super.m_6742_(entity, amplifier);

        // Handle particle spawning for players
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // The schedule is stored per UUID, not per entity instance.
            UUID playerId = player.m_142081_();
            // Age restarts with a new entity instance, so a stale stored target is rescheduled.
            int currentTick = player.f_19797_; // Get player age in ticks

            // Check if enough time has passed since last spawn
            if (shouldSpawnParticle(playerId, currentTick)) {
                // Spawn random slime particle
                spawnSlimeParticle(player);

                // Schedule next spawn
                scheduleNextParticleSpawn(playerId, currentTick);
            }
        }
    }

    /**
     * When effect is removed, clean up tracking data to prevent memory leak.
     */
    @Override
    public void m_6386_(LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributeMap, int amplifier) {
        // Remove player from particle tracking when effect expires
        if (entity instanceof Player player) {
            // Safe when no entry exists, because removal then does nothing.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }

        // Call parent
        super.m_6386_(entity, attributeMap, amplifier);
    }

    /**
     * Ticks on every tick so particle spawning can run.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Always true since we want per-tick updates for particle spawning
        return true;
    }

    /**
     * Check if enough time has passed to spawn a new particle.
     */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

        // No entry yet means the effect has just started; a target beyond the longest wait is stale.
        if (nextSpawnTick == null || nextSpawnTick - currentTick > MAX_SPAWN_INTERVAL) {
            // First time - schedule initial spawn
            scheduleNextParticleSpawn(playerId, currentTick);
            // The first burst comes only after the first 20 to 80 tick wait.
            return false;
        }

        // Using >= tolerates ages that skip past the target.
        return currentTick >= nextSpawnTick;
    }

    /**
     * Schedule when the next particle should spawn (random interval between 1-4 seconds).
     */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Example: nextInt returns 60, so the interval is 80 ticks, and at age 500 the next burst
        // is due at 580.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /**
     * Spawn 2-4 slime particles in the surrounding area within density zone around the player.
     */
    private void spawnSlimeParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            // The burst is dropped, and the caller schedules the next one anyway.
            return;
        }

        // A 10-block radius with linear distance sampling, denser near the player.
        Vec3 playerPos = player.m_20182_();

        // Determine how many particles to spawn in this burst (2-4)
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        // Spawn multiple particles in the surrounding density zone
        for (int i = 0; i < particleCount; i++) {
            // Generate random position within the spawn radius (horizontal plane)
            double angle = PARTICLE_RANDOM.nextDouble() * 2.0 * Math.PI;
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Randomize velocity slightly for more natural movement
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Between -0.08 and -0.05, so particles always sink.
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03); // Slight downward drift with randomness
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Server spawns particle that all clients will see
            serverLevel.m_8767_(
                    ParticleTypes.f_123753_,
                    x, y, z,
                    0,
                    xVelocity, yVelocity, zVelocity,
                    1.0
            );

            // Play sound effect with random volume and pitch
            float randomVolume = 0.1f + PARTICLE_RANDOM.nextFloat() * 0.2F;
            // Pitch range is 1.0 to 1.8; volume range is 0.1 to 0.3.
            float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat() * 0.8F;

            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_12388_,
                    randomVolume,
                    randomPitch
            );
        }
    }
}
