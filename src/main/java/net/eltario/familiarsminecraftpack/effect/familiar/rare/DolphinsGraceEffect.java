/*
 * Turns on the parent MobEffectFactory's swim-speed and water-breathing handling at fixed levels
 * and adds a scheduled per-player particle. EffectCreationFactory holds a schedule keyed by the
 * player's m_142081_ value. m_6742_ first runs the parent's work and then, on the server for
 * players only, checks the schedule, spawns a particle and books the next one. m_6386_ clears that
 * entry before the parent's removal work.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class DolphinsGraceEffect extends MobEffectFactory {

    public DolphinsGraceEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:dolphins_grace";
    }
    
    @Override
    protected boolean hasSwimSpeed() {
        return true;
    }
    
    @Override
    protected int getSwimSpeedAmplifier(int globalAmplifier) {
        // The globalAmplifier argument is ignored, so swim speed is always requested at amplifier
        // 1, one level above the 0 used for water breathing.
        return 1;
    }
    
    @Override
    protected boolean hasWaterBreathing() {
        return true;
    }
    
    @Override
    protected int getWaterBreathingAmplifier(int globalAmplifier) {
        // Fixed at 0 regardless of globalAmplifier.
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent implementation for attributes and effects
        super.m_6742_(entity, amplifier);

        // Add custom particle effects
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // The same tick value feeds both the due-check and the schedule update, so they agree
            // on when this spawn happened.
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123776_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Clean up particle tracking
        if (pLivingEntity instanceof Player player) {
            // Runs for players on either side, with no client-side test, and runs before the
            // parent, so no stale schedule entry outlives the effect.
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
