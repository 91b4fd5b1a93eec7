package net.eltario.minecraftfamiliarspack.effect.familiar.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarZombieVillager;

/**
 * Subscribed so the static rotten flesh handler runs for every player; the per-tick particle logic
 * runs only while the effect is active.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class UnholyNourishmentEffect extends MobEffectFactory {
    // Particle spawning configuration
    private static final int MIN_SPAWN_INTERVAL = 60; // minimum ticks (3 seconds)
    private static final int MAX_SPAWN_INTERVAL = 100; // maximum ticks (5 seconds)
    private static final double PARTICLE_SPAWN_RADIUS = 10.0; // blocks around player
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0; // height above player
    private static final int MIN_PARTICLE_COUNT = 2; // minimum particles to spawn
    private static final int MAX_PARTICLE_COUNT = 4; // maximum particles to spawn
    
    // Enhanced rotten flesh effects
    private static final int ENHANCED_HUNGER_RESTORATION = 2; // extra food points
    private static final float ENHANCED_SATURATION = 5.2F; // enhanced saturation for better sustainability
    private static final int TRANSFORMATION_PARTICLE_COUNT = 8; // particles when transforming rotten flesh
    private static final float TRANSFORMATION_PARTICLE_SPREAD = 0.3F; // particle spread radius
    private static final float TRANSFORMATION_SOUND_VOLUME = 0.3F; // quieter sound for frequent consumption
    private static final float TRANSFORMATION_SOUND_PITCH = 1.1F; // higher pitch for sweet transformation
    
    // Tracking system for particle spawning timing
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    private static final Random PARTICLE_RANDOM = new Random();

    // Constructor matching familiar class pattern
    public UnholyNourishmentEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:unholy_nourishment";
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            UUID playerId = player.m_142081_();
            // Uses the player's own tick count, so schedules are relative to that player and not
            // to world time.
            int currentTick = player.f_19797_;
            
            if (shouldSpawnParticle(playerId, currentTick)) {
                spawnUnholyParticle(player);
                // Rescheduling from the current tick gives gaps of 60 to 100 ticks between bursts.
                scheduleNextParticleSpawn(playerId, currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Only players ever get entries, so only players need removal.
        if (entity instanceof Player player) {
            // Clean up tracking data when effect is removed
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Tick every tick so particle timing can be checked
        return true;
    }

    /**
     * Enhanced rotten flesh effect - removes hunger and wither and restores extra food
     * This event handler intercepts rotten flesh consumption and applies enhanced benefits
     */
    @SubscribeEvent
    public static void onRottenFleshConsumption(LivingEntityUseItemEvent.Finish event) {
        // The event fires for any finished item use by any living entity; only players holding the
        // effect eating rotten flesh pass the guards below.
        if (event.getEntity() instanceof Player player) {
            // Only apply if player has the effect
            if (!player.m_21023_(FamiliarZombieVillager.UNHOLY_NOURISHMENT.get())) {
                return;
            }
            
            ItemStack consumedItem = event.getItem();
            
            // Check if player is consuming rotten flesh
            if (!consumedItem.m_150930_(Items.f_42583_)) {
                return;
            }
            
            // Enhanced rotten flesh benefits:
            // 1. Remove hunger
            player.m_21195_(MobEffects.f_19612_); // Remove hunger
            
            // 2. Also remove wither if present
            if (player.m_21023_(MobEffects.f_19615_)) {
                player.m_21195_(MobEffects.f_19615_); // Remove wither
            }
            
            // 3. Provide enhanced hunger restoration
            player.m_36324_().m_38707_(ENHANCED_HUNGER_RESTORATION, ENHANCED_SATURATION);
            
            // Get server level for effects
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // Null on the client side; food and effect changes above still happen, only the
            // visuals and sound are skipped.
            if (level != null) {
                // Create dark transformation particles to show enhancement
                EffectCreationFactory.createParticleExplosion(
                    level,
                    player.m_20182_().m_82520_(0, 1, 0), // Slightly above player
                    ParticleTypes.f_123811_,
                    TRANSFORMATION_PARTICLE_COUNT
                );
                
                level.m_8767_(
                    ParticleTypes.f_123746_,
                    player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    4, // 4 particles
                    TRANSFORMATION_PARTICLE_SPREAD, 0.2, TRANSFORMATION_PARTICLE_SPREAD,
                    0.05
                );
                
                // Play gentle sound for frequent consumption
                MethodCreationFactory.playSound(player, 
                    SoundEvents.f_12616_,
                    TRANSFORMATION_SOUND_VOLUME, TRANSFORMATION_SOUND_PITCH
                );
            }
        }
    }

    /**
     * Determines if a particle should be spawned based on timing
     */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        // A missing entry means the effect has just started or tracking was cleared.
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);
        if (nextSpawnTick == null || nextSpawnTick > currentTick + MAX_SPAWN_INTERVAL) {
            // First time, or the entry was scheduled on an earlier entity's clock - schedule initial spawn
            scheduleNextParticleSpawn(playerId, currentTick);
            // The first call only sets a schedule, so the first burst comes 60 to 100 ticks after
            // the effect starts.
            return false; // Don't spawn immediately on first tick
        }
        return currentTick >= nextSpawnTick;
    }

    /**
     * Schedules the next particle spawn event
     */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Random interval between MIN and MAX spawn intervals
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /**
     * Spawns 2-4 unholy particles around the player within a 10-block radius
     */
    private void spawnUnholyParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();
        
        // Random number of particles to spawn this time (2-4)
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);
        
        for (int i = 0; i < particleCount; i++) {
            // Random position within 10-block horizontal radius around player
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI; // Random angle horizontally
            // Uniform distance makes points cluster near the centre of the 10-block disc instead
            // of spreading evenly over its area.
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS; // Random distance
            
            // Calculate position on a horizontal circle above the player
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // Eye height plus 2 plus up to 1 more, so particles start 2 to 3 blocks above the
            // eyes.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble(); // Above player
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;
            
            // Slight downward velocity for floating effect
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03); // Slow downward drift
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            
            serverLevel.m_8767_(
                ParticleTypes.f_123746_,
                x, y, z, // Position
                0, // Particle count (0 means use velocity)
                xVelocity, yVelocity, zVelocity, // Velocity
                1.0 // Speed multiplier
            );
            
            // Play very soft unholy sound effect
            float randomVolume = 0.1f + (PARTICLE_RANDOM.nextFloat() * 0.2f); // Very quiet: 0.1 to 0.3
            float randomPitch = 0.8f + (PARTICLE_RANDOM.nextFloat() * 0.6f); // Vary pitch: 0.8 to 1.4
            
            // One sound per particle, so a burst plays 2 to 4 quiet sounds with random pitch.
            MethodCreationFactory.playSound(player, 
                SoundEvents.f_12615_,
                randomVolume, randomPitch
            );
        }
    }
}
