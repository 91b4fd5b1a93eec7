/*
 * Turns on the parent MobEffectFactory's health-boost handling at a fixed level and adds a
 * per-player particle on top of the parent's m_6742_ work. The particles follow a schedule that
 * EffectCreationFactory keeps, keyed by the player's m_142081_ value. m_6742_ asks whether a
 * particle is due, spawns it and books the next one, and m_6386_ drops that player's entry. Only
 * players get particles or cleanup, while every living entity still goes through the parent's
 * handling.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.common;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class HeartyAppetiteEffect extends MobEffectFactory {

    public HeartyAppetiteEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:hearty_appetite";
    }
    
    @Override
    protected boolean hasHealthBoost() {
        return true;
    }
    
    @Override
    protected int getHealthAmplifier(int globalAmplifier) {
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent implementation for attributes and effects
        super.m_6742_(entity, amplifier);

        // Add custom particle effects
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // The tick count is read once, so the due-check and the scheduling call below both use
            // the same value.
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123748_);
                // Scheduling runs only after a particle has spawned, so the next slot is booked
                // from the tick of this spawn, not from a tick that was skipped.
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up particle tracking
        if (entity instanceof Player player) {
            // This has no client-side test, so it runs on both sides. It also runs before
            // super.m_6386_, so the schedule entry is gone even if the parent's removal work
            // throws.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        // Call parent implementation for attributes and effects
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        // Returns true for every duration and amplifier.
        return true;
    }
}
