/*
 * Turns on the parent MobEffectFactory's luck and enchantment handling and adds a scheduled
 * per-player particle. The luck level is fixed, and both the main-hand and off-hand flags are set,
 * so the parent's enchantment handling is told to cover both hands. After the parent's m_6742_
 * work, server-side players get a particle whenever EffectCreationFactory's schedule, keyed by the
 * player's m_142081_ value, says one is due. m_6386_ clears the entry first and then calls the
 * parent.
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

public class MerchantsFavorEffect extends MobEffectFactory {

    public MerchantsFavorEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:merchants_favor";
    }
    
    @Override
    protected boolean hasLuck() {
        return true;
    }
    
    @Override
    protected boolean hasEnchantments() {
        // This flag alone does not pick a hand; the two shouldEnchant overrides below choose which
        // hands the parent's enchantment handling covers.
        return true;
    }
    
    @Override
    protected int getLuckAmplifier(int globalAmplifier) {
        // Always 2, whatever globalAmplifier is, so this gives the highest fixed amplifier among
        // the effects here.
        return 2;
    }
    
    @Override
    protected boolean shouldEnchantMainHand() {
        return true;
    }
    
    @Override
    protected boolean shouldEnchantOffHand() {
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent implementation for attributes and effects
        super.m_6742_(entity, amplifier);

        // Add custom particle effects
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Reading the tick once keeps the due-check and the scheduling consistent with each
            // other.
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123809_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Clean up particle tracking
        if (pLivingEntity instanceof Player player) {
            // The entry is removed before the parent's removal work and on either side, so a later
            // reapplication starts with no leftover schedule.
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
