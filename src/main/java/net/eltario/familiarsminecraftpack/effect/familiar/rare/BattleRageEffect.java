/*
 * Gives a player a two-state battle effect, with the state read and written through the base
 * class's getCurrentState and setState. In the weakness state, a fixed-UUID modifier lowers one
 * attribute by 4.0. Every twentieth call of m_6742_ re-adds that modifier when it is missing and
 * strips it in the combat state, where hasEffectInState and getAmplifierInState report the
 * strength and speed grants. onLivingHurt moves a player hit by a living attacker into the combat
 * state for COMBAT_DURATION, or restarts that duration, then starts a trigger cooldown. m_6385_
 * adds the modifier with sound and particles, and m_6386_ removes it.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarZombifiedPiglin;

/**
 * Battle Rage Effect - Rare Zombified Piglin Ability
 * 
 * Features two states:
 * - State 0: Weaker state - Applies weakness and switches to the combat state when hit by a living entity
 * - State 1: Stronger state - Applies strength and speed, provides a buffer timer
 * 
 * Transitions from weak to strong state when taking damage from another living entity
 * Has particle effects for different state transitions
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class BattleRageEffect extends MobEffectFactory {

    
    // Effect States
    private static final int WEAKNESS_STATE = 0;
    /**
     * The states are the ints 0 and 1; any other value makes hasEffectInState return false and
     * getAmplifierInState return 0.
     */
    private static final int COMBAT_STATE = 1;
    
    // Effect Attributes
    private static final double WEAKNESS_AMOUNT = -4.0; // Weakness in half-hearts
    
    /**
     * Constructor with required parameters from MobEffectFactory
     */
    public BattleRageEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    /**
     * A fixed UUID lets applyWeakness, removeWeakness and hasWeaknessModifier all find the same
     * modifier on the attribute across calls.
     */
    private static final UUID WEAKNESS_UUID = UUID.fromString("22653B89-116E-49DC-9B6B-9F9222B6B95A");
    // Timing Constants
    private static final int COMBAT_DURATION = 600; // 30 seconds
    /**
     * Passed to CooldownFactory under the key battleRageTrigger after each trigger; while that
     * cooldown runs, further hits change nothing.
     */
    private static final int TRIGGER_COOLDOWN = 60; // cooldown between triggers
    
    // Particle Constants
    private static final int ACTIVATION_PARTICLE_COUNT = 8;
    private static final int RAGE_TRIGGER_PARTICLE_COUNT = 6;
    private static final int TRANSITION_PARTICLE_COUNT = 4;
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:battle_rage";
    }
    
    @Override
    public int getDefaultState() {
        return WEAKNESS_STATE; // Start in weakness state
    }
    
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        // In the combat state, only the exact, case-sensitive strings strength and speed return
        // true; every other type or state gives false.
        return switch (state) {
            case WEAKNESS_STATE -> false; // We handle weakness manually
            case COMBAT_STATE -> effectType.equals("strength") || effectType.equals("speed");
            default -> false;
        };
    }
    
    @Override
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        // Codes 2 and 9 give amplifier 1 in the combat state and 0 otherwise; every other code
        // gives 0.
        return switch (effectType) {
            case 2 -> state == COMBAT_STATE ? 1 : 0; // Strong in combat state (Strength II)
            case 9 -> state == COMBAT_STATE ? 1 : 0; // Strong in combat state (Speed II)
            default -> 0;
        };
    }
    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // super runs first. For players, the modifier is then added, and the particles and sound
        // play only when MethodCreationFactory returns a server level, so a null level skips them
        // without skipping the modifier.
        super.m_6385_(entity, attributeMap, amplifier);
        
        if (entity instanceof Player player) {
            applyWeakness(player);
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                createActivationEffects(player, level);
            }
        }
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (!(entity instanceof Player player)) return;
        // The rest of the body runs once every 20 values of f_19797_: at 40 it continues, and at
        // 41 through 59 it returns.
        if (entity.f_19797_ % 20 != 0) return;

        int currentState = getCurrentState(player);
        
        // Manage weakness based on state
        if (currentState == WEAKNESS_STATE) {
            if (!hasWeaknessModifier(player)) {
                applyWeakness(player);
            }
        } else if (currentState == COMBAT_STATE) {
            // Remove weakness in combat state
            if (hasWeaknessModifier(player)) {
                removeWeakness(player);
            }
        }
        
        // Environmental particles using factory
        int currentTick = player.f_19797_;
        // The particle type follows the state, but the next spawn is scheduled in either state;
        // since this sits behind the 20-count gate, the factory is consulted only on those calls.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            if (currentState == WEAKNESS_STATE) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123755_);
            } else if (currentState == COMBAT_STATE) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123798_);
            }
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        
        // Check for active BATTLE_RAGE
        if (!player.m_21023_(FamiliarZombifiedPiglin.BATTLE_RAGE.get())) {
            return;
        }
        
        // Check ability execution preconditions using preemptive ability system
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "battleRage")) {
            return;
        }
        
        // The cooldown is tested before the damage source and set only at the end, so a hit from a
        // non-living source neither triggers the rage nor starts the cooldown.
        if (CooldownFactory.isOnCooldown(player, "battleRageTrigger")) {
            return; // On internal trigger cooldown
        }
        
        // Check if damage is from a living entity
        if (!(event.getSource().m_7639_() instanceof LivingEntity)) return;
        
        // The handler is static, so it fetches the registered effect to reach getCurrentState and
        // setState; the cast assumes BATTLE_RAGE holds this class.
        BattleRageEffect effect = (BattleRageEffect) FamiliarZombifiedPiglin.BATTLE_RAGE.get();
        int currentState = effect.getCurrentState(player);
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        
        // Both branches end in setState to COMBAT_STATE with COMBAT_DURATION. The weakness branch
        // plays the trigger burst and the combat branch plays the extension ring, and a missing
        // server level skips only these visuals and sounds.
        if (currentState == WEAKNESS_STATE) {
            if (level != null) {
                createTriggeredRageEffects(player, level);
            }
            effect.setState(player, COMBAT_STATE, COMBAT_DURATION);
        } 
        else if (currentState == COMBAT_STATE) {
            if (level != null) {
                createRageExtensionEffects(player, level);
            }
            effect.setState(player, COMBAT_STATE, COMBAT_DURATION); // Reset duration
        }
        
        // Runs after either branch, and also when the state is some other value, so every hit that
        // gets this far starts the cooldown.
        CooldownFactory.setCooldown(player, "battleRageTrigger", TRIGGER_COOLDOWN);
    }
    
    
    private void createActivationEffects(Player player, ServerLevel level) {
        // Particle burst around player
        EffectCreationFactory.createParticleExplosion(level, 
            player.m_20182_().m_82520_(0, 1, 0), 
            ParticleTypes.f_123762_,
            ACTIVATION_PARTICLE_COUNT);
        
        // Activation sound
        MethodCreationFactory.playSound(player, SoundEvents.f_12610_, 1.0f, 0.8f);
    }
    
    private static void createTriggeredRageEffects(Player player, ServerLevel level) {
        // Explosive particle burst
        EffectCreationFactory.createParticleExplosion(level,
            player.m_20182_().m_82520_(0, 1, 0),
            ParticleTypes.f_123792_,
            RAGE_TRIGGER_PARTICLE_COUNT);
        
        // Trigger sound
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
            SoundEvents.f_12611_, SoundSource.PLAYERS, 0.8f, 0.9f);
    }
    
    private static void createRageExtensionEffects(Player player, ServerLevel level) {
        // Particle ring
        EffectCreationFactory.createParticleRing(level,
            player.m_20182_().m_82520_(0, 1, 0),
            ParticleTypes.f_123797_,
            1.2f,
            8,
            0.3f);
        
        // Extension sound  
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5f, 1.5f);
    }
    
    private void applyWeakness(Player player) {
        if (getCurrentState(player) == COMBAT_STATE) return; // Don't apply in combat state
        
        AttributeModifier weaknessModifier = new AttributeModifier(
            WEAKNESS_UUID, "Battle Rage Weakness", WEAKNESS_AMOUNT, 
            AttributeModifier.Operation.ADDITION);
        
        AttributeInstance attackAttr = player.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            // Removing by WEAKNESS_UUID first keeps a single copy, so calling this twice still
            // lowers the attribute by 4.0 only once: 5.0 becomes 1.0, not -3.0.
            attackAttr.m_22120_(WEAKNESS_UUID);
            attackAttr.m_22118_(weaknessModifier);
        }
    }
    
    private void removeWeakness(Player player) {
        AttributeInstance attackAttr = player.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(WEAKNESS_UUID);
        }
    }
    
    private boolean hasWeaknessModifier(Player player) {
        AttributeInstance attackAttr = player.m_21051_(Attributes.f_22281_);
        // True only when the attribute exists and holds a modifier under WEAKNESS_UUID; a missing
        // attribute counts as no modifier.
        return attackAttr != null && attackAttr.m_22111_(WEAKNESS_UUID) != null;
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Removes the modifier so the attribute is not left lowered once the effect ends; the
            // particle schedule is cleared before super runs.
            removeWeakness(player);
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
}
