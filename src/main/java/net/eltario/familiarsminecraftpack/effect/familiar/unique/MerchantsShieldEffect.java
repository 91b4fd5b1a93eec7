/*
 * Switches on a broad set of superclass features: a resistance boost, fire resistance, feather
 * falling, knockback resistance, and resistance to poison, cold, slowness, wither, levitation,
 * blindness, weakness, mining fatigue, hunger and nausea. Every amplifier override returns 1,
 * whatever global amplifier it receives. On the server, m_6742_ also strips each active effect
 * with the HARMFUL category from a player. It then runs the same check, spawn and schedule
 * particle sequence keyed by m_142081_(). m_6386_ clears that schedule before the superclass call.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * An effect that provides Resistance and status effect resistances.
 *
 * Features:
 * - Provides a Resistance boost
 * - Removes harmful effects from the player every tick
 */
public class MerchantsShieldEffect extends MobEffectFactory {

    public MerchantsShieldEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int iconColor) {
        super(category, color, iconTexture, iconColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:merchants_shield";
    }

    @Override
    protected boolean hasResistanceBoost() {
        return true;
    }

    @Override
    protected boolean hasFireResistance() {
        return true;
    }

    @Override
    protected boolean hasFeatherFalling() {
        return true;
    }

    @Override
    protected boolean hasPoisonResistance() {
        return true;
    }

    @Override
    protected boolean hasColdResistance() {
        return true;
    }
    
    @Override
    protected boolean hasKnockbackResistance() {
        return true;
    }
    
    @Override
    protected boolean hasSlownessResistance() {
        return true;
    }
    
    @Override
    protected boolean hasWitherResistance() {
        return true;
    }
    
    @Override
    protected boolean hasLevitationResistance() {
        return true;
    }
    
    @Override
    protected boolean hasBlindnessResistance() {
        return true;
    }
    
    @Override
    protected boolean hasWeaknessResistance() {
        return true;
    }
    
    @Override
    protected boolean hasMiningFatigueResistance() {
        return true;
    }
    
    @Override
    protected boolean hasHungerResistance() {
        return true;
    }
    
    @Override
    protected boolean hasNauseaResistance() {
        return true;
    }

    /**
     * This hook and the ten below it ignore globalEffectAmplifier and return 1, so stronger
     * applications of this effect do not raise any of these amplifiers.
     */
    @Override
    protected int getResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getFireResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getKnockbackResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getSlownessResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getWitherResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getLevitationResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getBlindnessResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getWeaknessResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getMiningFatigueResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getHungerResistanceAmplifier(int globalEffectAmplifier) { return 1; }
    
    @Override
    protected int getNauseaResistanceAmplifier(int globalEffectAmplifier) { return 1; }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Runs before the harmful-effect sweep, so the sweep sees whatever the superclass call has
        // already changed.
        super.m_6742_(entity, amplifier);
        
        // Non-players and client-side calls stop here. The sweep below removes each active effect
        // whose category equals HARMFUL, once per distinct effect type, and keeps beneficial and
        // neutral effects.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        // Collect first so removal does not modify the active effect map while it is being streamed
        player.m_21220_().stream()
                .filter(effect -> effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
                .map(MobEffectInstance::m_19544_)
                .toList()
                .forEach(player::m_21195_);
        
        // The particle sequence runs after the sweep, using the same check, spawn and schedule
        // order keyed by m_142081_().
        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123748_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Only players are cleared, and before the superclass call, in line with the players-only
        // scheduling in m_6742_.
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier.
        return true;
    }
}
