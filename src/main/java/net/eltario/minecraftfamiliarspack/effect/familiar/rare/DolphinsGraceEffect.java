package net.eltario.minecraftfamiliarspack.effect.familiar.rare;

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
 * Grants swim speed and water breathing through factory flags, plus falling particles and sounds
 * at random 1-4 second intervals.
 */
public class DolphinsGraceEffect extends MobEffectFactory {
    // Particle emission settings
    private static final int MIN_SPAWN_INTERVAL = 20; // 1 second
    private static final int MAX_SPAWN_INTERVAL = 80; // 4 seconds
    private static final double PARTICLE_SPAWN_RADIUS = 10.0; // 10 block radius
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0; // 2 blocks above player
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 4;
    // Tracking maps for particle spawning (using player UUID for persistence)
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    private static final Random PARTICLE_RANDOM = new Random();
    public DolphinsGraceEffect(MobEffectCategory category, int color,
                               ResourceLocation iconResource, int iconSize) {
        super(category, color, iconResource, iconSize);
    }
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:dolphins_grace";
    }
    protected boolean hasSwimSpeed() {
        return true;
    }
    protected int getSwimSpeedAmplifier(int baseAmplifier) {
        // Amplifier 1 (level II) swim speed at every base amplifier.
        return 1;
    }
    protected boolean hasWaterBreathing() {
        return true;
    }
    protected int getWaterBreathingAmplifier(int baseAmplifier) {
        return 0;
    }
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (!(entity instanceof Player)) return;
        Player player = (Player) entity;
        // Skip client-side logic
        if (MethodCreationFactory.isClientSide(player)) return;
        // Handle particle spawning
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        // Check if it's time to spawn particles
        if (shouldSpawnParticle(playerId, currentTick)) {
            // Spawn particles above the player
            spawnDolphinParticle(player);
            // Schedule next spawn
            scheduleNextParticleSpawn(playerId, currentTick);
        }
    }
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        // Clean up particle tracking data when effect is removed
        if (entity instanceof Player) {
            Player player = (Player) entity;
            UUID playerId = player.m_142081_();
            NEXT_PARTICLE_SPAWN.remove(playerId);
        }
        super.m_6386_(entity, attributes, amplifier);
    }
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    // Helper method to check if it's time to spawn particles
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        // A missing entry only schedules, so the first burst comes 20-80 ticks after the effect
        // starts.
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);
        if (nextSpawnTick == null) {
            // First time, schedule initial spawn
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }
        return currentTick >= nextSpawnTick;
    }
    // Helper method to schedule the next particle spawn
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // nextInt(61) gives 0..60, so the interval is 20..80 ticks inclusive.
        int randomInterval = MIN_SPAWN_INTERVAL +
                PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }
    // Helper method to spawn the dolphin particles above the player
    private void spawnDolphinParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        Vec3 playerPos = player.m_20182_();
        // Determine how many particles to spawn (2-4 particles)
        int particleCount = MIN_PARTICLE_COUNT +
                PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);
        // Spawn each particle
        for (int i = 0; i < particleCount; i++) {
            // Generate random position within the 10-block radius
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            // Across a 10-block radius, bursts can land well away from the player.
            double radius = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double xOffset = Math.cos(angle) * radius;
            double zOffset = Math.sin(angle) * radius;
            // Calculate spawn position (2 blocks above player's head)
            double spawnX = playerPos.f_82479_ + xOffset;
            // Eye height plus 2 plus up to 1 extra, so particles start 2-3 blocks above the eyes.
            double spawnY = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT +
                    PARTICLE_RANDOM.nextDouble(); // Add slight vertical variation
            double spawnZ = playerPos.f_82481_ + zOffset;
            // Spawn the particle with downward velocity for a falling effect
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02; // Very slight horizontal drift
            double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03; // Falling downward
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02; // Very slight horizontal drift
            // Use spawnParticle with velocity for falling effect
            serverLevel.m_8767_(
                    ParticleTypes.f_123776_,
                    spawnX, spawnY, spawnZ,
                    0, // count = 0 means use offsets as velocity
                    xVelocity, yVelocity, zVelocity,
                    1.0 // speed
            );
            // Play a sound at random volume and pitch
            // Volume range: 0.1 to 0.4 (quiet to moderate)
            float randomVolume = 0.1f + PARTICLE_RANDOM.nextFloat() * 0.3f;
            // Pitch range: 1.0 to 2.0
            float randomPitch = 1.0f + PARTICLE_RANDOM.nextFloat();
            // Plays once per particle, 2-4 times per burst.
            MethodCreationFactory.playSound(player,
                    SoundEvents.f_11800_,
                    randomVolume, randomPitch);
        }
    }
}
