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
 * Applies the scorched skin effect. Fire resistance comes from the parent; this class adds
 * server-side ambient particle and sound bursts for players, timed per player by the age-tick
 * schedule below.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class ScorchedSkinEffect extends MobEffectFactory {

    // Particle spawn configuration (every second = 20 ticks)
    private static final int MIN_SPAWN_INTERVAL = 20; // 1 second min
    /**
     * Inclusive range: scheduleNextParticleSpawn draws 20 + nextInt(61), so every wait is between
     * 20 and 80 ticks. MAX must stay at or above MIN or nextInt throws.
     */
    private static final int MAX_SPAWN_INTERVAL = 80; // 4.0 seconds max

    // Density configuration
    private static final double PARTICLE_SPAWN_RADIUS = 10.0; // Spawn particles within 10 blocks radius
    /**
     * Added on top of eye height plus a random 0 to 1, so particles start roughly 2 to 3 blocks
     * above the eyes.
     */
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0; // Extend 2 blocks upward from player eye height
    private static final int MIN_PARTICLE_COUNT = 2; // Min particles per spawn event
    /**
     * Inclusive with MIN_PARTICLE_COUNT: 2 + nextInt(5) gives 2 to 6 particles, each with its own
     * sound.
     */
    private static final int MAX_PARTICLE_COUNT = 6; // Max particles per spawn event

    // Track when each player should next spawn a particle
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * Shared by all players and effects of this class. The map is a plain HashMap, so it only
     * holds up when every access comes from the single server tick thread.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public ScorchedSkinEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:scorched_skin";
    }

    /**
     * Enables fire resistance when this effect is active.
     */
    @Override
    protected boolean hasFireResistance() {
        return true;
    }

    /**
     * Provides level 2 fire resistance.
     */
    @Override
    protected int getFireResistanceAmplifier(int globalAmplifier) {
        // Fixed value; globalAmplifier is ignored, so stronger applications of this effect give
        // the same level.
        return 1; // Level 2 fire resistance (amplifier 1)
    }

    /**
     * Per-tick effect application - spawn particles at random intervals.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent to apply fire resistance
        super.m_6742_(entity, amplifier);

        // Handle particle spawning for players
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Schedule entries are keyed by UUID, so they follow the player, not the entity
            // instance.
            UUID playerId = player.m_142081_();
            // Entity age is tied to the entity instance. A new instance may start from a lower age
            // than the stored target, which only delays the next burst until the age catches up.
            int currentTick = player.f_19797_; // Get player age in ticks

            // Check if enough time has passed since last spawn
            if (shouldSpawnParticle(playerId, currentTick)) {
                // Spawn particle burst
                spawnScorchedParticle(player);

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
            // Runs for any player, whether or not a schedule exists; removing a missing key does
            // nothing.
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
        // No entry means this is the first tick since the effect began or was removed.
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

        if (nextSpawnTick == null) {
            // First time - schedule initial spawn
            scheduleNextParticleSpawn(playerId, currentTick);
            // The first tick never spawns, so the first burst comes 20 to 80 ticks after the
            // effect starts.
            return false;
        }

        // Uses >= rather than ==, so a tick that was skipped past the target still triggers the
        // burst.
        return currentTick >= nextSpawnTick;
    }

    /**
     * Schedule when the next particle should spawn (random interval between 1-4 seconds).
     */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Example: nextInt returns 35, so the interval is 55 ticks, and at age 1000 the next burst
        // is due at 1055.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /**
     * Spawn 2-6 particles in the surrounding area within density zone around the player.
     */
    private void spawnScorchedParticle(Player player) {
        // Without a server level there is nowhere to send particles. The burst is then skipped,
        // but the caller still reschedules.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }

        // The horizontal offsets pick a random angle and a linear distance up to 10. This crowds
        // points toward the centre instead of spreading them evenly over the disc.
        Vec3 playerPos = player.m_20182_();

        // Determine how many particles to spawn in this burst (2-6)
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        // Spawn multiple particles in the surrounding density zone
        for (int i = 0; i < particleCount; i++) {
            // Generate random position within the spawn radius (horizontal plane)
            double angle = PARTICLE_RANDOM.nextDouble() * 2.0 * Math.PI;
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // The particle starts at feet Y plus eye height, plus 2, plus a random 0 to 1.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Randomize velocity slightly for more natural movement
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Always between -0.08 and -0.05, so every particle drifts downward.
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03); // Slight downward drift with randomness
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Server spawns particle that all clients will see
            serverLevel.m_8767_(
                    ParticleTypes.f_123783_,
                    x, y, z,
                    0,
                    xVelocity, yVelocity, zVelocity,
                    1.0
            );

            // Play sound effect with random volume and pitch
            float randomVolume = 0.1f + PARTICLE_RANDOM.nextFloat() * 0.2F;
            // Pitch range is 0.8 to 1.2; volume range is 0.1 to 0.3.
            float randomPitch = 0.8F + PARTICLE_RANDOM.nextFloat() * 0.4F;

            // Called once per particle, so a burst of 6 plays the sound 6 times.
            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_11937_,
                    randomVolume,
                    randomPitch
            );
        }
    }
}
