package net.eltario.familiarsminecraftpack.effect.familiar.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SlimeMinionEntity;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarSlime;

/**
 * FAMILIAR EFFECT: Slime Regeneration
 * Used by: FamiliarSlime
 * 
 * ABILITY DESCRIPTION:
 * - Multi-state regeneration system with 3 progressive levels
 * - When hurt, spawns helper slimes whose size depends on the player's health
 * - The helper slime size determines the regeneration level
 * - STATE_1: Regeneration I (small helper slimes)
 * - STATE_2: Regeneration II (medium helper slimes)
 * - STATE_3: Regeneration III (highest level, large helper slime)
 * - INACTIVE: No regeneration effects active
 * 
 * STATE SYSTEM: Multi-state with 3 progressive regeneration levels
 * PARTICLES: Utilizes environmental particle system (particle_item_slime with low chance)
 * All particle management is delegated to EffectCreationFactory methods
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SlimeRegenerationEffect extends MobEffectFactory {
    
    // State constants
    private static final int INACTIVE_STATE = 0;
    /**
     * State numbers order the regeneration levels, so range checks such as REGEN_I_STATE to
     * REGEN_III_STATE rely on them staying consecutive.
     */
    private static final int REGEN_I_STATE = 1;
    private static final int REGEN_II_STATE = 2;
    private static final int REGEN_III_STATE = 3;
    
    // Helper slime constants
    private static final int HELPER_SLIME_COUNT = 3;
    /**
     * Helpers sit on a circle of this radius around the player, spaced evenly by count.
     */
    private static final double SPAWN_RADIUS = 1.5;


    private static final String ABILITY_ID = "slimeRegeneration";
    
    private static final String FAMILIAR_ID_STRING = "familiar_slime";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", FAMILIAR_ID_STRING);
    /**
     * 200 ticks is ten seconds between triggers at the normal 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 200;
    
    // Slime spawning particle effects
    private static final int SPAWN_PARTICLE_COUNT = 15;
    private static final float SPAWN_SOUND_VOLUME = 0.6f;
    private static final float SPAWN_SOUND_PITCH = 1.2f;
    
    // Track expiration times per player
    private static final Map<UUID, Long> STATE_EXPIRY_TRACKING = new HashMap<>();
    /**
     * Expiry is stored as an absolute game time: activation at time 1000 with duration 100 gives
     * 1100.
     */
    private static final Map<UUID, Integer> AMPLIFIER_TRACKING = new HashMap<>();
    
    public SlimeRegenerationEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:slime_regeneration";
    }
    
    @Override
    public int getDefaultState() {
        return INACTIVE_STATE;
    }
    
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        switch (state) {
            case INACTIVE_STATE:
                return false; // No effects when inactive
            case REGEN_I_STATE:
            case REGEN_II_STATE:
            case REGEN_III_STATE:
                return effectType.equals("regeneration");
            default:
                return false;
        }
    }
    
    @Override
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        switch (effectType) {
            // Effect type 11 is matched as regeneration here; every other type keeps the global
            // amplifier.
            case 11: // REGENERATION effect
                switch (state) {
                    case REGEN_I_STATE:
                        return 0; // Regeneration I (amplifier 0)
                    case REGEN_II_STATE:
                        return 1; // Regeneration II (amplifier 1)
                    case REGEN_III_STATE:
                        return 2; // Regeneration III (amplifier 2) - highest level
                    default:
                        // -1 is returned for inactive or unknown states under regeneration.
                        return -1; // No effect when inactive
                }
            default:
                return globalAmplifier; // Use global amplifier for non-regeneration effects
        }
    }
    
    /**
     * Activates regeneration at the appropriate level based on helper slime size
     * @param player The player to apply regeneration to
     * @param duration Duration in ticks
     * @param slimeSize The size of helper slimes created (1-3)
     */
    public void activateRegeneration(Player player, int duration, int slimeSize) {
        // Determine regeneration level based on slime size
        int targetState;
        String regenLevel;
        
        switch (slimeSize) {
            case 3:
                targetState = REGEN_III_STATE;
                regenLevel = "III";
                break;
            case 2:
                targetState = REGEN_II_STATE;
                regenLevel = "II";
                break;
            case 1:
            default:
                targetState = REGEN_I_STATE;
                regenLevel = "I";
                break;
        }
        
        // Let parent handle state management and particle emission
        setState(player, targetState, duration);
        
        // Track expiration separately for our own use
        long currentTime = player.f_19853_.m_46467_();
        // This expiry is kept next to the parent's state so the remaining time can be read back in
        // extendRegeneration.
        STATE_EXPIRY_TRACKING.put(player.m_142081_(), currentTime + duration);
    }
    
    /**
     * Extends the current regeneration state or activates at level I
     * @param player The player to apply regeneration to
     * @param additionalDuration Duration to add in ticks
     */
    public void extendRegeneration(Player player, int additionalDuration) {
        int currentState = getCurrentState(player);
        UUID playerId = player.m_142081_();
        long currentTime = player.f_19853_.m_46467_();
        
        // If already in a regen state, extend duration
        if (currentState >= REGEN_I_STATE && currentState <= REGEN_III_STATE) {
            // Get current expiration
            Long currentExpiry = STATE_EXPIRY_TRACKING.get(playerId);
            // An expiry that is missing or already past counts as no active state and restarts at
            // level I.
            if (currentExpiry != null && currentExpiry > currentTime) {
                // Calculate remaining time
                long remainingTime = currentExpiry - currentTime;
                // Add the new duration
                long newTotalDuration = remainingTime + additionalDuration;
                
                // Reapply the same state with extended duration
                // This will reset the expiration timer
                setState(player, currentState, newTotalDuration);
                // Example: at time 1000 with expiry 1040 and 100 added, remaining 40 plus 100
                // gives 140, so the new expiry is 1140. The level is kept and not raised.
                STATE_EXPIRY_TRACKING.put(playerId, currentTime + newTotalDuration);
            } else {
                // If we have a state but no valid expiry, just create new one
                activateRegeneration(player, additionalDuration, 1);
            }
        } else {
            // Not in a state - activate at level I (smallest slime level)
            activateRegeneration(player, additionalDuration, 1);
        }
    }
    
    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        // Clean up expiration tracking when becoming inactive
        if (newState == INACTIVE_STATE) {
            // Both maps are cleared together so a later activation never reads a stale expiry or
            // amplifier.
            STATE_EXPIRY_TRACKING.remove(player.m_142081_());
            AMPLIFIER_TRACKING.remove(player.m_142081_());
        }
    }
    
    /**
     * Get the remaining ticks for the current regeneration state
     * @param player The player to check
     * @return Remaining ticks, or 0 if not active
     */
    public int getRemainingRegenerationTicks(Player player) {
        UUID playerId = player.m_142081_();
        
        Long expiry = STATE_EXPIRY_TRACKING.get(playerId);
        if (expiry != null) {
            long currentTime = player.f_19853_.m_46467_();
            // The result never goes below 0. The cast to int assumes the remaining time fits in an
            // int.
            return expiry > currentTime ? (int)(expiry - currentTime) : 0;
        }
        
        return 0;
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player)) return;

        // Don't process environmental particles on client side
        if (MethodCreationFactory.isClientSide(player)) return;

        // Handle environmental particles using standardized system
        int currentTick = player.f_19797_;
        // Same per-player schedule as the other familiar effects. Only one spawn is booked at a
        // time.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            // Delegate environmental particle spawning to EffectCreationFactory based on particle set type
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123753_); // particle_item_slime
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }


    /**
     * HIGHEST priority runs this before other listeners, so the health it reads is taken before
     * this hit's damage is applied.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFamiliarSlimeDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ResourceLocation activeFamiliarId = FamiliarDataFactory.getActiveFamiliarId(player);
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) return;


        // These checks run before the cooldown is set, so a rejected check does not use up the
        // cooldown.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_ID)) return;

        // Check cooldown using stored constants
        if (CooldownFactory.isOnCooldown(player, ABILITY_ID)) return;
        // The cooldown starts as soon as the trigger is accepted, even if the server level lookup
        // below fails.
        CooldownFactory.setCooldown(player, ABILITY_ID, COOLDOWN_TICKS);

        List<SlimeMinionEntity> existingHelpers = MethodCreationFactory.findNearbyEntities(
                player,
                SlimeMinionEntity.class,
                10.0);

        if (!existingHelpers.isEmpty()) {
            for (SlimeMinionEntity slime : existingHelpers) {
                // Minions within 10 blocks are discarded first, so repeated triggers replace
                // helpers and do not stack them.
                slime.m_146870_();
            }
        }

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // Determine spawn configuration (using stored constants values)
        int slimeCount = HELPER_SLIME_COUNT;    // Use constant value
        int slimeSize = 1;
        
        // Check health percentage to determine helper type and size
        float healthPercentage = player.m_21223_() / player.m_21233_();
        if (healthPercentage > 0.666f) {
            // >66% health: 3 small helper slimes
            slimeSize = 1;
            slimeCount = 3;
        } else if (healthPercentage > 0.333f) {
            // 33-66% health: 2 medium helper slimes
            slimeSize = 2;
            slimeCount = 2;
        } else {
            // <=33% health: 1 large helper slime
            slimeSize = 3;
            slimeCount = 1;
            
            // Provide self-heal for emergency situation
            float healAmount = player.m_21233_() * 0.333f; // Heal 33% of max health
            player.m_5634_(healAmount); // Apply the heal immediately
            
            // Show a message to confirm healing occurred
            player.m_5661_(new TextComponent("\u00a7aEmergency heal! Restored " + String.format("%.1f", healAmount) + " health"), true);
        }
        
        // Create the helper slimes based on determined configuration
        for (int i = 0; i < slimeCount; i++) {
            // Angles split the full circle evenly: 3 slimes are 120 degrees apart, and a single
            // slime sits on the +X side.
            double angle = i * (2 * Math.PI / slimeCount);
            double offsetX = Math.cos(angle) * SPAWN_RADIUS;
            double offsetZ = Math.sin(angle) * SPAWN_RADIUS;
            Vec3 desiredSpawnPos = player.m_20182_().m_82520_(offsetX, 0.5, offsetZ);
            
            // Create the slime minion entity using our custom ModEntityTypes
            EntityType<SlimeMinionEntity> entityType = ModEntityTypes.SLIME_MINION_ENTITY.get();
            SlimeMinionEntity helperSlime = entityType.m_20615_(serverLevel);
            if (helperSlime != null) {
                // Check if the desired position is safe
                Vec3 safeSpawnPos = findSafeSlimeSpawnLocation(serverLevel, player, desiredSpawnPos);
                
                // The position must be set before spawning so the entity enters the world at the
                // chosen spot.
                helperSlime.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);
                
                // Configure the slime minion properly
                helperSlime.setOwner(player);
                // The owner is set before adding to the world, so the minion already has its owner
                // when it joins.
                helperSlime.setSlimeSizeAndRefresh(slimeSize);
                
                serverLevel.m_7967_(helperSlime);
                
                // Add nice particle effects at the slime's position
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        helperSlime.m_20182_().m_82520_(0, 0.2, 0),
                        ParticleTypes.f_123753_,
                        SPAWN_PARTICLE_COUNT * slimeSize
                );
            }
        }
        
        // Successful activation sounds - use constants for sound settings
        MethodCreationFactory.playSound(player, SoundEvents.f_12387_, SPAWN_SOUND_VOLUME, SPAWN_SOUND_PITCH);
        // Additional sound effect at higher pitch for more interesting feedback
        MethodCreationFactory.playSound(player, SoundEvents.f_12032_, 0.4f, 1.6f);
        
        // Calculate regeneration level based on slime size
        SlimeRegenerationEffect regenerationEffect = (SlimeRegenerationEffect) FamiliarSlime.SLIME_REGENERATION.get();
        // Use standard duration for regeneration
        int duration = 100; // 5 seconds as base duration
        
        // Apply regeneration with duration and size determining level
        regenerationEffect.activateRegeneration(player, duration, slimeSize);
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up environmental particle timers for this player
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
            
            // Clean up any expiry tracking
            STATE_EXPIRY_TRACKING.remove(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Always true so the tick hook runs every tick for particles.
        return true; // Run every tick for environmental particle effects
    }
    
    /**
     * Finds a safe location to spawn a slime near the player
     */
    private static Vec3 findSafeSlimeSpawnLocation(ServerLevel level, Player player, Vec3 desiredPos) {
        // First check if the desired position is already safe
        var noCollision = level.m_45756_(null, new AABB(
                desiredPos.f_82479_ - 0.5, desiredPos.f_82480_, desiredPos.f_82481_ - 0.5,
                desiredPos.f_82479_ + 0.5, desiredPos.f_82480_ + 1, desiredPos.f_82481_ + 0.5));
        
        if (noCollision) {
            return desiredPos;
        }
        
        // Try offsets at different distances in a circle
        for (int radius = 1; radius <= 3; radius++) {
            for (int i = 0; i < 8; i++) {
                // Eight directions 45 degrees apart at radii 1, 2 and 3 blocks, tried from the
                // nearest outward; the first free spot wins.
                double angle = (Math.PI * i) / 4.0;
                double offsetX = Math.cos(angle) * radius;
                double offsetZ = Math.sin(angle) * radius;
                Vec3 testPos = player.m_20182_().m_82520_(offsetX, 0.5, offsetZ);
                
                noCollision = level.m_45756_(null, new AABB(
                        testPos.f_82479_ - 0.5, testPos.f_82480_, testPos.f_82481_ - 0.5,
                        testPos.f_82479_ + 0.5, testPos.f_82480_ + 1, testPos.f_82481_ + 0.5));
                
                if (noCollision) {
                    return testPos;
                }
            }
        }
        
        // If all else fails, just return a position slightly above the player
        return player.m_20182_().m_82520_(0, 0.5, 0);
    }
}
