package net.eltario.minecraftfamiliarspack.effect.familiar.uncommon;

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
 * Drops a few falling honey particles above a player at random 40 to 80 tick intervals, with a
 * quiet sound.
 */
public class PollinatorsAuraEffect extends MobEffectFactory {

    // Constants
    private static final int MIN_SPAWN_INTERVAL = 40;  // 2 seconds in ticks
    private static final int MAX_SPAWN_INTERVAL = 80;  // 4 seconds in ticks
    private static final double PARTICLE_SPAWN_RADIUS = 3.0;
    private static final double PARTICLE_SPAWN_HEIGHT = 3.0;  // Height above player
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 3;

    // Track next spawn time for each player
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    private static final Random PARTICLE_RANDOM = new Random();

    public PollinatorsAuraEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:pollinators_aura";
    }

    @Override
    protected boolean hasTickAcceleration() {
        return true;
    }

    /**
     * Acceleration is fixed at amplifier 0 whatever the effect's own amplifier is.
     */
    @Override
    protected int getTickAccelerationAmplifier(int globalAmplifier) {
        // Tick acceleration always uses the base amplifier
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            UUID uuid = player.m_142081_();
            int currentTick = player.f_19797_;

            // Check if it's time for a new particle spawn
            if (shouldSpawnParticle(uuid, currentTick)) {
                spawnFallingHoneyParticle(player);
                scheduleNextParticleSpawn(uuid, currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up the schedule when effect is removed
        if (entity instanceof Player player) {
            // Drops the player's schedule so a later reapplication starts fresh.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Always return true for particle effects
        return true;
    }

    private boolean shouldSpawnParticle(UUID playerUUID, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerUUID);
        if (nextSpawnTick == null || nextSpawnTick > currentTick + MAX_SPAWN_INTERVAL) {
            // First spawn, or a schedule left from an earlier tick count - schedule it
            scheduleNextParticleSpawn(playerUUID, currentTick);
            // First tick only schedules, so the earliest spawn is 40 to 80 ticks after the effect
            // starts.
            return false;  // Wait for next cycle
        }

        // Check if current tick has reached or passed the spawn time
        return currentTick >= nextSpawnTick;
    }

    private void scheduleNextParticleSpawn(UUID playerUUID, int currentTick) {
        // Randomly schedule next particle between MIN and MAX intervals
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerUUID, currentTick + randomInterval);
    }

    private void spawnFallingHoneyParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();

        // Spawn 2-3 particles around the player at a distance and height
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        // particleCount is 2 + nextInt(2), so 2 or 3 particles.
        for (int i = 0; i < particleCount; i++) {
            // Random position within radius
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;

            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // Height is eye level plus 3 plus up to 1 more block.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Random slight motion for natural variation
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03);  // Falling downward
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // A count of 0 makes the three velocity values act as the particle's motion instead of
            // a random spread, scaled by 1.0.
            serverLevel.m_8767_(
                    ParticleTypes.f_123780_,
                    x, y, z,
                    0,
                    xVelocity, yVelocity, zVelocity,
                    1.0
            );
        }

        // Quiet ambient sound with random volume and pitch for a natural feel
        float randomVolume = 0.1f + (PARTICLE_RANDOM.nextFloat() * 0.3f);
        // Pitch ranges from 1.0 up to 2.0; volume ranges from 0.1 up to 0.4.
        float randomPitch = 1.0f + PARTICLE_RANDOM.nextFloat();
        MethodCreationFactory.playSound(player, SoundEvents.f_11693_, randomVolume, randomPitch);
    }
}
