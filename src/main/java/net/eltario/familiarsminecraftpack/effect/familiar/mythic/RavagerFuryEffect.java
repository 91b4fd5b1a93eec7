/*
 * Defines an effect whose stat boosts come entirely from parent MobEffectFactory hooks: a strength
 * boost and a resistance boost, each at a fixed level. On top of the parent's logic in m_6742_, it
 * emits an ambient particle for server-side players at intervals kept by EffectCreationFactory,
 * and clears that particle schedule in m_6386_ when the effect is removed.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class RavagerFuryEffect extends MobEffectFactory {
    //#region FACTORY OVERRIDE METHODS

    public RavagerFuryEffect(MobEffectCategory category, int liquidColor, ResourceLocation icon, int iconColor) {
        super(category, liquidColor, icon, iconColor);
    }

    @Override
    public String getEffectRegistryName() {
        return "ravager_fury";  // Provide the unique registry name for this effect
    }

    @Override
    protected boolean hasStrengthBoost() {
        return true;
    }

    /**
     * familiarAmplifier is ignored, so every familiar tier gets the same strength level.
     */
    @Override
    protected int getStrengthAmplifier(int familiarAmplifier) {
        return 2;  // Strength III
    }

    @Override
    protected boolean hasResistanceBoost() {
        return true;
    }

    /**
     * Same fixed-level rule as strength: the familiar amplifier never raises resistance above this
     * value.
     */
    @Override
    protected int getResistanceAmplifier(int familiarAmplifier) {
        return 1;  // Resistance II
    }

    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        super.m_6742_(pLivingEntity, pAmplifier);

        // Client-side calls and non-player entities skip the particle code and get only the
        // parent's behaviour.
        if (pLivingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            int tickCount = player.f_19797_;
            
            // The check and the reschedule use the same key from player.m_142081_() and the same
            // tick count, so each emitted particle is paired with the scheduling of the next one.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), tickCount)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123792_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), tickCount);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // The particle schedule is cleared before the parent's removal logic runs. Only players
        // are ever scheduled, so there is nothing to clear for other entities.
        if (pLivingEntity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }

    /**
     * The result never depends on duration or amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Apply every tick
        return true;
    }
    
    //#endregion
}
