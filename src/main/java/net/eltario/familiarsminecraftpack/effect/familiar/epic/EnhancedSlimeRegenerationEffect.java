package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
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
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LavaSlimeMinionEntity;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarMagmaCube;

/**
 * Enhanced regeneration effect for Lava Slime that manages state transitions between Inactive, Regen II, and Regen III
 * Internal state system is invisible to players and automatically manages which effects exist at any time
 * Also spawns helper slimes around the player when the player takes damage
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class EnhancedSlimeRegenerationEffect extends MobEffectFactory {

    // State constants
    private static final int INACTIVE_STATE = 0;
    /**
     * States are matched by integer in the switches below; their values must stay distinct.
     */
    private static final int REGEN_II_STATE = 1;
    private static final int REGEN_III_STATE = 2;

    // Helper slime constants
    private static final int HELPER_SLIME_COUNT = 3;
    /**
     * Distance in blocks from the player to each helper slime's spawn point.
     */
    private static final double SPAWN_RADIUS = 1.5;

    private static final String ABILITY_ID = "enhancedSlimeRegeneration";
    private static final String FAMILIAR_ID_STRING = "familiar_magma_cube"; // Magma Cube familiar ID
    /**
     * Damage only triggers helpers while this familiar is the active one.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", FAMILIAR_ID_STRING);

    // Constants
    private static final int COOLDOWN_TICKS = 200; // 10 seconds
    private static final int SPAWN_PARTICLE_COUNT = 15;
    private static final float SPAWN_SOUND_VOLUME = 0.6f;
    private static final float SPAWN_SOUND_PITCH = 1.2f;

    // Keep track of expiry times for each player (automatically managed)
    private static final Map<UUID, Long> STATE_EXPIRY_TRACKING = new HashMap<>();

    // Amplifier tracking per player
    private static final Map<UUID, Integer> AMPLIFIER_TRACKING = new HashMap<>();

    public EnhancedSlimeRegenerationEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:enhanced_slime_regeneration";
    }

    // ===============================
    // STATE CONFIGURATION METHODS
    // ===============================

    @Override
    public int getDefaultState() {
        return INACTIVE_STATE; // Start in Inactive state
    }

    @Override
    public boolean hasEffectInState(int state, String effectType) {
        switch (state) {
            case INACTIVE_STATE:
                return false; // No effects in inactive state

            case REGEN_II_STATE:
                return effectType.equals("regeneration");

            case REGEN_III_STATE:
                return effectType.equals("regeneration");

            default:
                return false;
        }
    }

    @Override
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        switch (effectType) {
            // Slot 11 stands for regeneration; the amplifier is zero-based, so 1 is Regen II and 2
            // is Regen III.
            case 11: // Regeneration effect type
                switch (state) {
                    case REGEN_II_STATE:
                        return 1; // Regen II
                    case REGEN_III_STATE:
                        return 2; // Regen III
                    default:
                        // -1 means no regeneration in this state.
                        return -1; // No regeneration
                }

            default:
                return globalAmplifier; // Use global amplifier for other effects
        }
    }

    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        // Handle state change logic - cleanup only, no notifications
        if (newState == INACTIVE_STATE) {
            // Remove expiry tracking and amplifier tracking when going inactive
            STATE_EXPIRY_TRACKING.remove(player.m_142081_());
            AMPLIFIER_TRACKING.remove(player.m_142081_());
        }
    }

    // ===============================
    // PUBLIC API METHODS
    // ===============================

    /**
     * Activates regeneration at the specified level (Regen II or III)
     * Automatically determines internal state and managed expiry
     */
    public void activateRegeneration(Player player, int durationTicks, int slimeSize) {
        // regenLevel is assigned but never read after this.
        int state;
        String regenLevel;

        // slimeSize 2 = Regen II, slimeSize 3 = Regen III
        switch (slimeSize) {
            case 2:
                state = REGEN_II_STATE;
                regenLevel = "II";
                break;
            case 3:
                state = REGEN_III_STATE;
                regenLevel = "III";
                break;
            default:
                // Fallback to Regen II for unexpected sizes
                state = REGEN_II_STATE;
                regenLevel = "II";
                break;
        }

        // Set the state
        setState(player, state, durationTicks);

        // Track the expiry time (automatically managed, invisible to player)
        long currentTime = player.f_19853_.m_46467_();
        // Game time in ticks; a 100-tick activation at time 5000 expires at 5100.
        long expiryTime = currentTime + durationTicks;
        STATE_EXPIRY_TRACKING.put(player.m_142081_(), expiryTime);
    }

    /**
     * Extends or modifies the current regeneration state
     * Automatically managed, invisible to players
     */
    public void extendRegeneration(Player player, int additionalTicks, int amplifier) {
        int currentState = getCurrentState(player);
        UUID playerId = player.m_142081_();
        long currentTime = player.f_19853_.m_46467_();

        // If not in a regeneration state, start a new one
        if (currentState != REGEN_II_STATE && currentState != REGEN_III_STATE) {
            // An amplifier of 1 maps to size 3, which gives Regen III; any other value gives size
            // 2, which gives Regen II.
            int slimeSize = (amplifier == 1) ? 3 : 2; // Convert amplifier to slime size
            activateRegeneration(player, additionalTicks, slimeSize); // This will set the appropriate state
        } else {
            // Extend current regeneration by updating the expiry time
            Long expiry = STATE_EXPIRY_TRACKING.get(playerId);
            // Only extends while tracked time is still left; a missing or past expiry starts a
            // fresh activation instead.
            if (expiry != null && expiry > currentTime) {
                // Get remaining time
                long remainingTicks = expiry - currentTime;
                // Add additional time
                long totalDuration = remainingTicks + additionalTicks;

                // Determine the correct state based on amplifier
                int newState = (amplifier == 1) ? REGEN_III_STATE : REGEN_II_STATE;

                // Set the state with the new duration
                setState(player, newState, totalDuration);

                // Update expiry time
                long newExpiry = currentTime + totalDuration;
                STATE_EXPIRY_TRACKING.put(playerId, newExpiry);
            } else {
                // If expiry not found or expired, just activate with additional duration
                int slimeSize = (amplifier == 1) ? 3 : 2; // Convert amplifier to slime size
                activateRegeneration(player, additionalTicks, slimeSize); // This will set the appropriate state
            }
        }
    }

    /**
     * Gets the remaining duration in ticks for the current regeneration state
     * Returns 0 if no regeneration is active
     */
    public int getRemainingRegenerationTicks(Player player) {
        UUID playerId = player.m_142081_();
        Long expiry = STATE_EXPIRY_TRACKING.get(playerId);

        if (expiry != null) {
            long currentTime = player.f_19853_.m_46467_();
            // Returns 0 once the expiry has passed, even if the entry has not been cleared yet.
            return expiry > currentTime ? (int)(expiry - currentTime) : 0;
        }

        return 0;
    }

    // ===============================
    // UTILITY OVERRIDES
    // ===============================

    /**
     * Override the update behavior to add environmental particles
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        // Add environmental particle effects on the server
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            int currentTick = player.f_19797_;
            // The factory decides per player when the next particle is due, so particles spawn on
            // a schedule rather than every tick.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123756_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Tick every game tick
        return true;
    }

    // ===============================
    // HELPER SLIME SPAWN TRIGGER EVENTS
    // ===============================

    /**
     * Spawns helper slimes around the player when hurt while the Magma Cube familiar is active
     * Slime count and size depend on the player's remaining health
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFamiliarMagmaDamage(LivingHurtEvent event) {
        // Highest priority runs this before other handlers of the same hurt event.
        if (!(event.getEntity() instanceof Player player)) return;

        // Early exit - check if this is the Magma Cube familiar first
        ResourceLocation activeFamiliarId = FamiliarDataFactory.getActiveFamiliarId(player);
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) return;

        // Batch preemptive checks
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_ID)) return;
        // The cooldown is checked before anything changes, so hits during the 200-tick window do
        // nothing.
        if (CooldownFactory.isOnCooldown(player, ABILITY_ID)) return;

        // Remove existing helpers nearby
        List<LavaSlimeMinionEntity> existingHelpers = MethodCreationFactory.findNearbyEntities(player, LavaSlimeMinionEntity.class, 10.0);
        // Discards every lava slime minion within 10 blocks, including ones owned by other
        // players, before spawning a new set.
        for (LavaSlimeMinionEntity existingSlime : existingHelpers) {
            existingSlime.m_146870_();
        }

        // Set cooldown and activate ability
        CooldownFactory.setCooldown(player, ABILITY_ID, COOLDOWN_TICKS);

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // Determine helper slime configuration based on health
        float healthPercent = player.m_21223_() / player.m_21233_();
        int slimeSize;
        int slimeCount;

        // Thresholds are strict: exactly 2/3 health counts as wounded, and exactly 1/3 counts as
        // critical.
        if (healthPercent > 0.666f) {
            slimeSize = 2; // Healthy - 2 medium slimes
            slimeCount = 2;
        } else if (healthPercent > 0.333f) {
            slimeSize = 3; // Wounded - 1 large slime
            slimeCount = 1;
        } else {
            slimeSize = 3; // Critical - 2 large slimes
            slimeCount = 2;
        }

        // Spawn helper slimes
        for (int i = 0; i < slimeCount; i++) {
            // Spreads the slimes evenly around a circle: two slimes end up 180 degrees apart, and
            // a single slime sits at angle 0 (+X).
            double angle = i * (2 * Math.PI / slimeCount);
            double offsetX = Math.cos(angle) * SPAWN_RADIUS;
            double offsetZ = Math.sin(angle) * SPAWN_RADIUS;

            Vec3 desiredSpawnPos = player.m_20182_().m_82520_(offsetX, 0.5, offsetZ);

            EntityType<LavaSlimeMinionEntity> entityType =
                    (EntityType<LavaSlimeMinionEntity>) ModEntityTypes.LAVA_SLIME_MINION_ENTITY.get();
            LavaSlimeMinionEntity helperSlime = entityType.m_20615_(serverLevel);

            if (helperSlime != null) {
                // Checked for each slime separately, so two slimes can fall back to the same
                // position above the player.
                Vec3 safeSpawnPos = findSafeLavaSlimeSpawnLocation(serverLevel, player, desiredSpawnPos);
                helperSlime.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);
                helperSlime.setOwner(player);
                helperSlime.setSlimeSize(slimeSize);

                serverLevel.m_7967_(helperSlime);

                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        helperSlime.m_20182_().m_82520_(0, 0.2, 0),
                        ParticleTypes.f_123756_,
                        SPAWN_PARTICLE_COUNT * slimeSize
                );
            }
        }

        MethodCreationFactory.playSound(player, SoundEvents.f_12032_, SPAWN_SOUND_VOLUME, SPAWN_SOUND_PITCH);

        // Apply the regeneration buff to the player
        EnhancedSlimeRegenerationEffect effect = (EnhancedSlimeRegenerationEffect) FamiliarMagmaCube.ENHANCED_SLIME_REGENERATION.get();
        // The final slimeSize chooses the tier: a healthy player gets Regen II and a wounded or
        // critical player gets Regen III.
        int duration = 100; // 5 seconds base duration
        effect.activateRegeneration(player, duration, slimeSize);
    }

    /**
     * Helper method to find safe spawn location for lava slime helpers near target position
     * Uses simplified collision detection with fallback to owner position
     */
    private static Vec3 findSafeLavaSlimeSpawnLocation(ServerLevel level, Player player, Vec3 targetPosition) {
        // First, try the desired position (1x1x1 collision box)
        if (level.m_45756_(null, new AABB(
                targetPosition.f_82479_ - 0.5, targetPosition.f_82480_, targetPosition.f_82481_ - 0.5,
                targetPosition.f_82479_ + 0.5, targetPosition.f_82480_ + 1.0, targetPosition.f_82481_ + 0.5))) {
            return targetPosition;
        }

        // Try positions in rings of growing radius around the player
        for (int radius = 1; radius <= 3; radius++) {
            for (int angle = 0; angle < 8; angle++) {
                double radians = angle * Math.PI / 4.0;
                double offsetX = Math.cos(radians) * radius;
                double offsetZ = Math.sin(radians) * radius;

                Vec3 testPos = player.m_20182_().m_82520_(offsetX, 0.5, offsetZ);

                if (level.m_45756_(null, new AABB(
                        testPos.f_82479_ - 0.5, testPos.f_82480_, testPos.f_82481_ - 0.5,
                        testPos.f_82479_ + 0.5, testPos.f_82480_ + 1.0, testPos.f_82481_ + 0.5))) {
                    return testPos;
                }
            }
        }

        // Fallback: spawn just above the player's position
        return player.m_20182_().m_82520_(0, 0.5, 0);
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up environmental particle tracking when effect is removed
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
            // Clean up state tracking when effect is completely removed
            STATE_EXPIRY_TRACKING.remove(player.m_142081_());
            AMPLIFIER_TRACKING.remove(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
}
