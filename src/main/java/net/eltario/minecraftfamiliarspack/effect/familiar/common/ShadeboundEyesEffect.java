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
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Night vision from the parent plus shadow particle bursts for players. Timing works like the
 * other familiar effects: a per-player target age, drawn from an inclusive range.
 */
public class ShadeboundEyesEffect extends MobEffectFactory {

    // Particle spawn configuration (20 ticks = 1 second)
    private static final int MIN_SPAWN_INTERVAL = 40; // 2 seconds
    /**
     * 40 + nextInt(41) gives 40 to 80 ticks between bursts.
     */
    private static final int MAX_SPAWN_INTERVAL = 80; // 4 seconds

    // Density configuration
    private static final double PARTICLE_SPAWN_RADIUS = 3.0; // Smaller radius for more focused effect
    /**
     * Particles start 3 to 4 blocks above eye height, inside a 3-block horizontal radius.
     */
    private static final double PARTICLE_SPAWN_HEIGHT = 3.0; // Extend 3 blocks upward from player eye height
    private static final int MIN_PARTICLE_COUNT = 2; // Fewer particles per spawn
    /**
     * 2 + nextInt(2) gives only 2 or 3 particles per burst.
     */
    private static final int MAX_PARTICLE_COUNT = 3; // Fewer particles per spawn

    // Track when each player should next spawn a particle
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * The HashMap and Random are static and shared, so the map only holds up on the single server
     * tick thread.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public ShadeboundEyesEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:shadebound_eyes";
    }

    /**
     * Enables night vision when this effect is active.
     */
    @Override
    protected boolean hasNightVision() {
        return true;
    }

    /**
     * Provides level 1 night vision.
     */
    @Override
    protected int getNightVisionAmplifier(int globalAmplifier) {
        // Fixed value; globalAmplifier is ignored.
        return 0; // Level 1 night vision (amplifier 0)
    }

    /**
     * Per-tick effect application - spawn shadow particles at random intervals.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent to apply night vision
        super.m_6742_(entity, amplifier);

        // Handle particle spawning for players
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Keyed by UUID, so a stale entry can outlive the entity instance until this effect is
            // removed.
            UUID playerId = player.m_142081_();
            // This is entity age, so a freshly created instance restarts low; a stored target
            // beyond the longest interval is rescheduled.
            int currentTick = player.f_19797_; // Get player age in ticks

            // Check if enough time has passed since last spawn
            if (shouldSpawnParticle(playerId, currentTick)) {
                // Spawn random particle
                spawnShadowParticle(player);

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
            // Removing a missing key does nothing, so this is fine for players that never ticked.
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

        // A missing entry means the first tick after the effect was applied; a target beyond the
        // longest interval was set by an older entity instance.
        if (nextSpawnTick == null || nextSpawnTick - currentTick > MAX_SPAWN_INTERVAL) {
            // First time - schedule initial spawn
            scheduleNextParticleSpawn(playerId, currentTick);
            // The first tick only schedules, so nothing appears for the first 40 to 80 ticks.
            return false;
        }

        // Using >= means a burst missed while ticks were skipped still fires later.
        return currentTick >= nextSpawnTick;
    }

    /**
     * Schedule when the next particle should spawn (random interval between min and max).
     */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Example: nextInt returns 10, so the interval is 50 ticks, and at age 200 the next burst
        // is due at 250.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /**
     * Spawn 2-3 shadow particles in the surrounding area within the density zone around the player.
     */
    private void spawnShadowParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            // The caller still reschedules after this return, so a skipped burst is not retried
            // early.
            return;
        }

        // The random distance is linear, so points crowd toward the centre of the radius.
        Vec3 playerPos = player.m_20182_();

        // Determine how many particles to spawn in this burst (2-3)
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
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03); // Slight downward drift with randomness
            // Always between -0.08 and -0.05, so particles drift downward.
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Server spawns particle that all clients will see
            serverLevel.m_8767_(
                    ParticleTypes.f_123810_,
                    x, y, z,
                    0,
                    xVelocity, yVelocity, zVelocity,
                    1.0
            );

            // Play sound effect with random volume and pitch
            float randomVolume = 0.1f + PARTICLE_RANDOM.nextFloat() * 0.3F; // 0.1-0.4 volume
            // The range is 1.0 up to just under 2.0, because nextFloat is below 1.
            float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat(); // 1.0-2.0 pitch

            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_144243_,
                    randomVolume,
                    randomPitch
            );
        }
    }
}
