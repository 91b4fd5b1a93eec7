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
 * Iron Resistance: resistance boost, periodic iron particles around player
 * Particles spawn at random intervals (1-4 seconds) with slow drift above player's eye level
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class IronResistanceEffect extends MobEffectFactory {
    
    // Particle timer configuration - individual per player
    private static final int MIN_SPAWN_INTERVAL = 20;    // Minimum 1 second
    /**
     * Intervals are ticks at 20 per second; 20..80 gives a 1-4 second gap, both ends inclusive.
     */
    private static final int MAX_SPAWN_INTERVAL = 80;    // Maximum 4 seconds
    private static final double PARTICLE_SPAWN_RADIUS = 10.0;  // Spawn radius around player
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0;   // Height above player's eyes
    private static final int MIN_PARTICLE_COUNT = 2;     // Min particles per burst
    private static final int MAX_PARTICLE_COUNT = 4;     // Max particles per burst
    
    // Individual player timers - each player gets their own next spawn time
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * One Random and one timer map, both static, shared by every player with this effect and
     * separate from the other effects' maps.
     */
    private static final Random PARTICLE_RANDOM = new Random();
    
    public IronResistanceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:iron_resistance";
    }

    protected boolean hasResistanceBoost() {
        return true;
    }

    protected int getResistanceAmplifier(int globalAmplifier) {
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Handle particles for players - individual per player
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            UUID playerId = player.m_142081_();
            // Per-entity tick count; each player's next spawn is compared against their own
            // counter.
            int currentTick = player.f_19797_; // Use player's existing tick counter
            
            // Check if this player should spawn particles this tick
            if (shouldSpawnParticle(playerId, currentTick)) {
                spawnIronParticle(player);
                // Next burst is scheduled from the current tick, so gaps do not build up.
                scheduleNextParticleSpawn(playerId, currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up the timer when effect is removed to prevent memory leaks
        if (entity instanceof Player player) {
            // Removing the timer means reapplying the effect starts a new initial wait.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    public boolean m_6584_(int duration, int amplifier) {
        // Always true so the timer is checked every tick; returning false on some ticks would
        // delay bursts.
        return true; // Tick every game tick
    }
    
    /**
     * Checks if a specific player should spawn particles this tick based on their individual timer
     */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);
        
        // If player doesn't have a timer yet, set one and return false
        if (nextSpawnTick == null) {
            // No entry yet: schedule only and return false, so the first burst comes 20-80 ticks
            // after the effect starts.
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
        
        // Example: tick 500 plus a draw of 60 stores 560.
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }
    
    /**
     * Spawns iron particle effects around the player above eye level
     */
    private void spawnIronParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Returning early still lets the caller reschedule, so the skipped burst is not retried.
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();

        // Random number of particles in this burst
        int particleCount = MIN_PARTICLE_COUNT +
            PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        for (int i = 0; i < particleCount; i++) {
            // Calculate random position around radius at specific height above eyes
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            // Uniform radius in 0..10 blocks, which clusters particles toward the centre.
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT +
                PARTICLE_RANDOM.nextDouble(); // 2-3 blocks above eyes
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Very slow drift velocity
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Downward speed of 0.05-0.08 per tick; horizontal drift is at most ±0.01.
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03);
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Spawn iron particle
            serverLevel.m_8767_(ParticleTypes.f_123797_,
                x, y, z,
                0, // count (0 for custom velocity)
                xVelocity, yVelocity, zVelocity,
                1.0); // speed multiplier

            // Play subtle iron sound with random pitch variation
            float randomVolume = 0.1f + (PARTICLE_RANDOM.nextFloat() * 0.2f); // 0.1-0.3 volume
            // Pitch range is wider here, 1.0-1.8; one sound plays per particle.
            float randomPitch = 1.0f + (PARTICLE_RANDOM.nextFloat() * 0.8f); // 1.0-1.8 pitch

            MethodCreationFactory.playSound(
                player,
                SoundEvents.f_11667_,
                randomVolume,
                randomPitch
            );
        }
    }
}
