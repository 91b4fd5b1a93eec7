/*
 * Adds a two-state defensive mode on top of MobEffectFactory's state machine: NORMAL_STATE grants
 * nothing, while DEFENSE_STATE grants the "resistance" and "speed" effect types plus a fixed
 * knockback-resistance modifier. onStateChanged receives the old and new state, attaching the
 * modifier on entry and removing it with a particle burst and sound on exit. m_6742_ adds ambient
 * particles only while in DEFENSE_STATE, and m_6386_ removes the modifier and the particle
 * schedule whatever the current state.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class ShellDefenseEffect extends MobEffectFactory {
    
    public ShellDefenseEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    /**
     * A fixed UUID lets the modifier made on entering DEFENSE_STATE be found again on exit and in
     * m_6386_.
     */
    private static final UUID KNOCKBACK_RESISTANCE_UUID = UUID.fromString("9F3D53E6-7A4B-42F4-AA6F-8166E0B83C44");
    /**
     * Used with Operation.ADDITION, so 1.0 is added on top of the attribute's existing value.
     */
    private static final double KNOCKBACK_RESISTANCE_AMOUNT = 1.0;

    // State constants
    private static final int NORMAL_STATE = 0;
    private static final int DEFENSE_STATE = 1;

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:shell_defense_effect";
    }
    
    // Enable state machine
    @Override
    public int getDefaultState() {
        return NORMAL_STATE;
    }
    
    // Override state-based effects
    @Override
    public boolean hasEffectInState(int currentState, String effectType) {
        // Any state other than DEFENSE_STATE, including unknown values, grants nothing; in
        // DEFENSE_STATE effectType must be non-null because equals is called on it.
        switch (currentState) {
            case NORMAL_STATE:
                return false; // No effects in normal state
            case DEFENSE_STATE:
                return effectType.equals("resistance") || effectType.equals("speed");
            default:
                return false;
        }
    }
    
    @Override
    public int getAmplifierInState(int currentState, int effectType, int globalAmplifier) {
        // Switches on the type first: types 3 and 9 yield 2 and 1 only in DEFENSE_STATE and 0
        // otherwise, and every other type yields 0 in any state.
        switch (effectType) {
            case 3: // resistance
                return currentState == DEFENSE_STATE ? 2 : 0;
            case 9: // speed
                return currentState == DEFENSE_STATE ? 1 : 0; // Level II speed (amplifier 1)
            default:
                return 0;
        }
    }
    
    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // With no server level the method returns before touching the attribute, so neither the
        // modifier nor the exit effects happen.
        if (level == null) return;

        AttributeInstance knockbackAttr = player.m_21051_(Attributes.f_22278_);

        // Apply knockback resistance if entering DEFENSE_STATE
        if (newState == DEFENSE_STATE && oldState != DEFENSE_STATE && knockbackAttr != null) {
            AttributeModifier knockbackModifier = new AttributeModifier(KNOCKBACK_RESISTANCE_UUID,
                    "Shell Defense Knockback Resistance", KNOCKBACK_RESISTANCE_AMOUNT, AttributeModifier.Operation.ADDITION);
            knockbackAttr.m_22118_(knockbackModifier);
        }

        // Remove knockback resistance if leaving DEFENSE_STATE
        if (oldState == DEFENSE_STATE && newState != DEFENSE_STATE) {
            if (knockbackAttr != null) {
                knockbackAttr.m_22120_(KNOCKBACK_RESISTANCE_UUID);
            }
            // Create shell retraction effect when leaving defense mode
            EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123795_, 10);
            MethodCreationFactory.playSound(player, SoundEvents.f_12530_, 0.8f, 1.2f);
        }
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // No client-side or FamiliarDataFactory check here, so the state lookup and particle
        // branch run for any Player holder.
        if (!(entity instanceof Player player)) return;

        int currentState = getCurrentState(player);
        
        // Defense-mode particle emissions
        if (currentState == DEFENSE_STATE) {
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123775_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Clean up environmental particles
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
            // Remove knockback resistance if it was applied
            AttributeInstance knockbackAttr = player.m_21051_(Attributes.f_22278_);
            if (knockbackAttr != null) {
                // Removes by the fixed UUID whatever the current state, which covers the effect
                // ending while still in DEFENSE_STATE.
                knockbackAttr.m_22120_(KNOCKBACK_RESISTANCE_UUID);
            }
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

}
