/*
 * Gives a status effect feather falling at a fixed level and a step height flag through overrides
 * that MobEffectFactory reads, and on the server scatters drifting particles with sounds around a
 * player at random intervals. Each m_6742_ call runs the superclass, then compares the player's
 * f_19797_ value with the due value kept per UUID in the static NEXT_PARTICLE_SPAWN map; a burst
 * is followed by rescheduling. m_6386_ removes the player's entry so a re-applied effect restarts
 * with a fresh random delay.
 */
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

public class MountainLandingEffect extends MobEffectFactory {
    /**
     * Interval bounds are inclusive, giving 20 plus nextInt(61), that is 20 to 80 units between
     * bursts.
     */
    private static final int MIN_SPAWN_INTERVAL = 20; // 1 second minimum
    private static final int MAX_SPAWN_INTERVAL = 80; // 4 seconds maximum
    /**
     * Spawn points are spread over a 10-block disc around the player.
     */
    private static final double PARTICLE_SPAWN_RADIUS = 10.0; // 10 block radius around player
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0; // Start 2 blocks above player's eyes
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 4;
    /**
     * Shared by every player and instance of the class; keys are player UUIDs and only players are
     * added.
     */
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    private static final Random PARTICLE_RANDOM = new Random();

    public MountainLandingEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:mountain_landing";
    }

    @Override
    protected boolean hasFeatherFalling() {
        return true;
    }

    @Override
    protected int getFeatherFallingAmplifier(int globalAmplifier) {
        // Fixed at 1 no matter what globalAmplifier is.
        return 1;
    }

    @Override
    protected boolean hasStepHeight() {
        return true;
    }

    @Override
    protected int getStepHeightAmplifier(int globalAmplifier) {
        // Fixed at 0, ignoring globalAmplifier.
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        // Non-players and calls where isClientSide is true get only the superclass behaviour.
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Particle spawning logic
            UUID playerId = player.m_142081_();
            int currentTick = player.f_19797_;
            
            if (shouldSpawnParticle(playerId, currentTick)) {
                spawnMountainParticle(player);
                // The next due value is computed from the current one, so skipped calls never
                // trigger a run of queued bursts.
                scheduleNextParticleSpawn(playerId, currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up particle spawning data
        if (entity instanceof Player player) {
            // Entries exist only for players, so other entities need no removal; dropping the
            // entry makes the next application wait a full random interval first.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true; // Apply every tick
    }

    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);
        // A missing entry means a first call: a due value is stored and false returned, so no
        // burst happens on the first call.
        if (nextSpawnTick == null) {
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }
        // Using >= lets a burst fire even if the exact due value was passed over.
        return currentTick >= nextSpawnTick;
    }

    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Example: currentTick 500 and nextInt(61) returning 60 give a due value of 580, the
        // longest possible wait.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    private void spawnMountainParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Without a ServerLevel the burst is skipped, though m_6742_ still reschedules.
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();
        // 2 plus nextInt(3) gives 2 to 4 particles, each paired with one sound.
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);
        
        for (int i = 0; i < particleCount; i++) {
            // Generate random angle for spawn position in horizontal circle
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            
            // Calculate random position within radius
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            // distance is uniform in [0, 10), which places more points near the player than near
            // the edge.
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // With y at 70 and m_20192_() returning 1.5, the start height lies between 73.5 and
            // 74.5.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Slow downward drift with slight horizontal motion
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Vertical speed is between -0.08 and -0.05, always downward.
            double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03;
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Spawn particle with count 0 so the velocity values are used as motion
            serverLevel.m_8767_(ParticleTypes.f_123796_, x, y, z, 0, 
                              xVelocity, yVelocity, zVelocity, 1.0);
            
            // Play sound when particle spawns
            float randomVolume = 0.1F + PARTICLE_RANDOM.nextFloat() * 0.3F; // Random volume from 0.1 to 0.4
            float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat(); // Random pitch from 1.0 to 2.0
            // Volume and pitch are drawn afresh for each particle's sound.
            MethodCreationFactory.playSound(player, SoundEvents.f_144163_, randomVolume, randomPitch);
        }
    }
}
