/*
 * Turns on the parent MobEffectFactory's fire-resistance and resistance handling and adds a
 * scheduled per-player particle. Fire resistance is only flagged on, with no amplifier override,
 * while resistance is fixed at a set level. The m_6742_ override runs the parent's work first.
 * Then, for server-side players, EffectCreationFactory's schedule keyed by the player's m_142081_
 * value decides when a particle spawns and when the next one is due. m_6386_ removes that entry
 * before calling the parent.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class UndeadResilienceEffect extends MobEffectFactory {

    public UndeadResilienceEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:undead_resilience";
    }
    
    @Override
    protected boolean hasFireResistance() {
        // No amplifier method is overridden for fire resistance, so whatever level applies comes
        // from the parent.
        return true;
    }
    
    @Override
    protected boolean hasResistanceBoost() {
        return true;
    }
    
    @Override
    protected int getResistanceAmplifier(int globalAmplifier) {
        // Always 0, whatever globalAmplifier is passed in.
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent implementation for attributes and effects
        super.m_6742_(entity, amplifier);

        // Add custom particle effects
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Both factory calls below get this one tick value, so the check and the booking
            // agree.
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123762_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Clean up particle tracking
        if (pLivingEntity instanceof Player player) {
            // Runs for any player on either side and before the parent, so the schedule does not
            // outlive the effect.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        // Call parent implementation for attributes and effects
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        // Returns true for every duration and amplifier.
        return true;
    }
}
