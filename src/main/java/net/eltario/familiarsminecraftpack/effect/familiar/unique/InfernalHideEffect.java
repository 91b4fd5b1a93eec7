/*
 * Turns on the superclass's fire aura together with fire, poison and weakness resistance, without
 * overriding any amplifier. m_6742_ runs the superclass work first. Then, for server-side players
 * only, it spawns an environmental particle when EffectCreationFactory reports one is due under
 * the player's m_142081_() key, and schedules the next one from currentTick. m_6386_ clears that
 * key's schedule before the superclass runs, and m_6584_ returns true for every argument.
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

/**
 * An effect providing a fire aura and status effect resistances.
 *
 * Features:
 * - Fire aura
 * - Fire resistance
 * - Poison and Weakness resistance
 */
public class InfernalHideEffect extends MobEffectFactory {

    public InfernalHideEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int iconColor) {
        super(category, color, iconTexture, iconColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:infernal_hide";
    }

    @Override
    protected boolean hasFireResistance() {
        return true;
    }

    @Override
    protected boolean hasPoisonResistance() {
        return true;
    }

    @Override
    protected boolean hasWeaknessResistance() {
        return true;
    }
    
    @Override
    protected boolean hasFireAura() {
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Non-players and client-side calls return after the superclass work, so only server-side
        // players get particles.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            // The particle is spawned before the next one is scheduled, and both calls use the
            // same key and tick value as the check.
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123756_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Cleanup comes first and only for players, matching the players-only scheduling in
        // m_6742_.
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
