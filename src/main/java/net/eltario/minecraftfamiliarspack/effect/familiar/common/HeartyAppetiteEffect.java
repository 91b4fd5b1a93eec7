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
 * Hearty Appetite: health boost with periodic hunger particles.
 * Particles spawn at random intervals (1-4 seconds) with very slow drift.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class HeartyAppetiteEffect extends MobEffectFactory {

    // Particle timer configuration - individual per player
    private static final int MIN_SPAWN_INTERVAL = 20;    // Minimum 1 second
    /**
     * Intervals are in game ticks at 20 per second, so 20..80 gives a gap of 1 to 4 seconds, both
     * ends inclusive.
     */
    private static final int MAX_SPAWN_INTERVAL = 80;    // Maximum 4 seconds
    private static final double PARTICLE_SPAWN_RADIUS = 10.0;  // Spawn radius around player
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0;   // Height above player's eyes
    private static final int MIN_PARTICLE_COUNT = 2;     // Min particles per burst
    private static final int MAX_PARTICLE_COUNT = 4;     // Max particles per burst

    // Individual player timers - each player gets their own next spawn time
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * One Random and one timer map are shared by every player holding this effect, and only the
     * server thread reaches them.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public HeartyAppetiteEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:hearty_appetite";
    }

    protected boolean hasHealthBoost() {
        return true;
    }

    protected int getHealthAmplifier(int globalAmplifier) {
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        // Handle particles for players - individual per player
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            UUID playerId = player.m_142081_();
            // Per-entity tick count, so each player's schedule runs on its own clock and not on
            // the world time.
            int currentTick = player.f_19797_; // Use player's existing tick counter

            // Check if this player should spawn particles this tick
            if (shouldSpawnParticle(playerId, currentTick)) {
                spawnAppetiteParticle(player);
                // Rescheduled after spawning so the next burst comes 20-80 ticks from this tick
                // rather than from the old target.
                scheduleNextParticleSpawn(playerId, currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up the timer when effect is removed to prevent memory leaks
        if (entity instanceof Player player) {
            // Removal is keyed by UUID and runs whatever side calls it; with no entry for the
            // player, nothing changes.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }

        super.m_6386_(entity, attributeMap, amplifier);
    }

    public boolean m_6584_(int duration, int amplifier) {
        // Must stay true; the timer is only checked on tick calls, so skipped ticks would delay
        // bursts.
        return true; // Tick every game tick
    }

    /**
     * Checks if a specific player should spawn particles this tick based on their individual timer
     */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

        // If player doesn't have a timer yet, set one and return false
        if (nextSpawnTick == null) {
            // The first tick with no entry only schedules, so a freshly applied effect waits at
            // least 20 ticks before any burst.
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }

        // Check if it's time to spawn particles for this player
        return currentTick >= nextSpawnTick;
    }

    /**
     * Schedules the next particle spawn for a specific player with random interval
     */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Random interval between MIN_SPAWN_INTERVAL and MAX_SPAWN_INTERVAL ticks
        int randomInterval = MIN_SPAWN_INTERVAL +
                PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);

        // Example: tick 1000 and a draw of 35 store 1055; ">=" means a missed exact tick still
        // fires later.
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /**
     * Spawns hunger particle effects with very slow drift around the player
     */
    private void spawnAppetiteParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // With no server level the burst is skipped, but the caller still reschedules.
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();

        // Random number of particles in this burst
        int particleCount = MIN_PARTICLE_COUNT +
                PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        for (int i = 0; i < particleCount; i++) {
            // Calculate random position around radius at specific height
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            // Distance is uniform in 0..10, so particles crowd near the player rather than
            // spreading evenly over the disc.
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT +
                    PARTICLE_RANDOM.nextDouble(); // 2-3 blocks above eyes
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Very slow drift velocity
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Always negative: a fall of 0.05 to 0.08 per tick, with sideways drift of at most
            // ±0.01.
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03);
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Spawn hunger particle
            serverLevel.m_8767_(ParticleTypes.f_123748_,
                    x, y, z,
                    0, // count (0 for custom velocity)
                    xVelocity, yVelocity, zVelocity,
                    1.0); // speed multiplier

            // Play subtle hunger sound with random pitch variation
            float randomVolume = 0.1f + (PARTICLE_RANDOM.nextFloat() * 0.2f); // 0.1-0.3 volume
            // A sound plays for each particle, so a burst of 2-4 particles also plays 2-4 sounds.
            float randomPitch = 1.0f + (PARTICLE_RANDOM.nextFloat() * 0.5f); // 1.0-1.5 pitch

            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_11871_,
                    randomVolume,
                    randomPitch
            );
        }
    }
}
