package net.eltario.minecraftfamiliarspack.effect.familiar.rare;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarZombifiedPiglin;

/**
 * Registered on the Forge event bus so the static onLivingHurt handler runs; the effect starts
 * weakened and switches to a timed combat state when a living attacker hurts the player.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class BattleRageEffect extends MobEffectFactory {
    // Effect states
    private static final int WEAKNESS_STATE = 0;
    private static final int COMBAT_STATE = 1;
    // Weakness effect properties
    private static final double WEAKNESS_AMOUNT = -4.0;
    /**
     * Fixed UUID lets applyWeakness replace and removeWeakness find the same modifier; changing it
     * would leave modifiers already on players unremovable.
     */
    private static final UUID WEAKNESS_UUID = UUID.fromString("22653B89-116E-49DC-9B6B-9F9222B6B95A");
    // Duration constants
    private static final int COMBAT_DURATION = 600; // 600 ticks = 30 seconds
    // Particle constants
    private static final int ACTIVATION_PARTICLE_COUNT = 15;
    private static final int RAGE_PARTICLE_COUNT = 20;
    /**
     * Flags, amplifiers and state bookkeeping are driven by MobEffectFactory through the
     * overridden hooks below.
     */
    public BattleRageEffect(MobEffectCategory category, int color,
                            ResourceLocation iconResource, int iconSize) {
        super(category, color, iconResource, iconSize);
    }
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:battle_rage";
    }
    protected int getDefaultState() {
        return WEAKNESS_STATE;
    }
    /**
     * Weakness grants nothing, so the only change in that state is the attack damage modifier.
     */
    protected boolean hasEffectInState(int state, int effectFlag) {
        switch (state) {
            case WEAKNESS_STATE:
                // No abilities in weakness state
                return false;
            case COMBAT_STATE:
                // In combat state, only the abilities with flags 512 and 4
                return effectFlag == 512 || effectFlag == 4;
            default:
                return false;
        }
    }
    /**
     * Every other flag and state keeps the base amplifier unchanged.
     */
    protected int getAmplifierInState(int state, int effectFlag, int baseAmplifier) {
        if (state == COMBAT_STATE) {
            // Effect types 9 and 2 are held at the lowest amplifier in combat
            if (effectFlag == 9) {
                return 0;
            }
            if (effectFlag == 2) {
                return 0;
            }
        }
        return baseAmplifier;
    }
    /**
     * Returns before touching attributes when no server level is found, so the modifier only
     * changes where the visuals can also play.
     */
    protected void onStateChanged(Player player, int oldState, int newState) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        // Handle state transitions
        if (oldState == WEAKNESS_STATE && newState == COMBAT_STATE) {
            // Transitioning to combat mode
            removeWeakness(player);
            activateCombatModeVisuals(player, serverLevel);
        } else if (oldState == COMBAT_STATE && newState == WEAKNESS_STATE) {
            // Reverting back to weakness
            applyWeakness(player);
            deactivateCombatModeVisuals(player, serverLevel);
        }
    }
    /**
     * Runs when the effect is added; the modifier goes on at once instead of waiting for the first
     * 20-tick check.
     */
    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        super.m_6385_(entity, attributes, amplifier);
        if (!(entity instanceof Player)) return;
        Player player = (Player) entity;
        // Apply initial weakness effect; the effect starts in WEAKNESS_STATE
        applyWeakness(player);
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel != null) {
            // Weakness particles around the player
            EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123762_, ACTIVATION_PARTICLE_COUNT);
            // Ring of radius 1.0 with 12 particles, 0.8 above the feet.
            EffectCreationFactory.createParticleRing(serverLevel, player.m_20182_().m_82520_(0, 0.8, 0),
                    ParticleTypes.f_123755_, 1.0F, 12, 0.2F); // Particles in low ring
            MethodCreationFactory.playSound(player,
                    net.minecraft.sounds.SoundEvents.f_12610_, 1.0F, 0.8F);
        }
    }
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (!(entity instanceof Player)) return;
        Player player = (Player) entity;
        // Run state checks every 20 ticks
        if (entity.f_19797_ % 20 != 0) return;
        // Reinstates the modifier if something else removed it while still in weakness, at most
        // one second late.
        int currentState = getCurrentState(player);
        if (currentState == WEAKNESS_STATE) {
            // Ensure weakness is applied
            if (!hasWeaknessModifier(player)) {
                applyWeakness(player);
            }
        } else if (currentState == COMBAT_STATE) {
            // Apply combat mode effects every 40 ticks (2 seconds)
            if (entity.f_19797_ % 40 == 0) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    // Orbiting particles to show combat mode
                    EffectCreationFactory.createOrbitalParticles(serverLevel, player,
                        ParticleTypes.f_123808_, 4, 0.8f, 1.0f, 0.05f);
                    // Small particle burst around the player
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123797_, 3);
                }
            }
        }
    }
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only players have states; other entities with the effect get no combat switch.
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        // Check if player has Battle Rage effect
        if (!player.m_21023_(FamiliarZombifiedPiglin.BATTLE_RAGE_EFFECT.get())) return;
        // Use preemptive checks to avoid initialization errors
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "battleRage")) {
            // A false preemptive check stops the switch entirely, so the player stays in weakness.
            return;
        }
        // Check if this is from entity damage
        if (!(event.getSource().m_7639_() instanceof LivingEntity)) return;
        // Get the effect instance
        BattleRageEffect effect = (BattleRageEffect) FamiliarZombifiedPiglin.BATTLE_RAGE_EFFECT.get();
        // Switch to combat state when hurt by a living entity
        effect.getCurrentState(player);
        // Set combat state with 30 second duration (600 ticks)
        effect.setState(player, COMBAT_STATE, COMBAT_DURATION);
    }
    // Helper method to apply weakness effect
    private void applyWeakness(Player player) {
        // ADDITION of -4.0 subtracts 4 from attack damage, e.g. a base of 1.0 becomes -3.0 before
        // other modifiers.
        AttributeModifier weaknessModifier = new AttributeModifier(
                WEAKNESS_UUID,
                "Battle Rage Weakness",
                WEAKNESS_AMOUNT,
                AttributeModifier.Operation.ADDITION
        );
        // Apply to attack damage
        AttributeInstance attackDamageAttribute = player.m_21051_(Attributes.f_22281_);
        if (attackDamageAttribute != null) {
            // Removing by UUID first makes the add idempotent; adding a modifier whose UUID is
            // already present would otherwise conflict.
            attackDamageAttribute.m_22120_(WEAKNESS_UUID);
            attackDamageAttribute.m_22118_(weaknessModifier);
        }
    }
    // Helper method to remove weakness effect
    private void removeWeakness(Player player) {
        AttributeInstance attackDamageAttribute = player.m_21051_(Attributes.f_22281_);
        if (attackDamageAttribute != null) {
            attackDamageAttribute.m_22120_(WEAKNESS_UUID);
        }
    }
    // Helper method to check if player has weakness modifier
    private boolean hasWeaknessModifier(Player player) {
        AttributeInstance instance = player.m_21051_(Attributes.f_22281_);
        // False when the player has no attack damage attribute, which makes the tick check call
        // applyWeakness again each second.
        return instance != null && instance.m_22111_(WEAKNESS_UUID) != null;
    }
    // Activate combat mode visuals and sounds
    private void activateCombatModeVisuals(Player player, ServerLevel serverLevel) {
        // Rage particle explosion around the player
        EffectCreationFactory.createParticleExplosion(serverLevel,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123792_, RAGE_PARTICLE_COUNT);
        // Particle ring around the player's waist level
        EffectCreationFactory.createParticleRing(serverLevel,
                player.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123744_, 1.2F, 16, 0.2F);
        // Second particle explosion
        EffectCreationFactory.createParticleExplosion(serverLevel,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123797_, 12);
        // Brief aura ring to emphasize the transformation
        EffectCreationFactory.createParticleRing(serverLevel,
                player.m_20182_().m_82520_(0, 0.8, 0),
                ParticleTypes.f_123808_, 1.0F, 10, 0.2F);
        // Battle rage activation sound
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_12611_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.7F);
    }
    // Deactivate combat mode visuals and sounds
    private void deactivateCombatModeVisuals(Player player, ServerLevel serverLevel) {
        // Weakness returns
        EffectCreationFactory.createParticleExplosion(serverLevel,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123762_, ACTIVATION_PARTICLE_COUNT);
        // De-activation sound
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_12610_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 1.2F);
    }
    /**
     * Strips the modifier before the base removal so no -4 outlives the effect in either state.
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        // Remove weakness effect
        if (entity instanceof Player) {
            Player player = (Player) entity;
            removeWeakness(player);
        }
        super.m_6386_(entity, attributes, amplifier);
    }
    /**
     * True for every duration, so m_6742_ is called each tick and does its own 20-tick throttling.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
