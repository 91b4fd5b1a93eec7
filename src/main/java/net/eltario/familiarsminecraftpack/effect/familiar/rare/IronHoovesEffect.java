/*
 * Sets up a mob effect whose MobEffectFactory hooks request a resistance boost and
 * knockback-on-hit, both at amplifier 0 whatever the global amplifier is. On the server, m_6742_
 * spawns ambient particles paced by a schedule keyed by the player's UUID. m_6386_ passes that
 * UUID to the cleanup call before handing off to the base class.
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

public class IronHoovesEffect extends MobEffectFactory {
    
    public IronHoovesEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:iron_hooves";
    }
    
    @Override
    protected boolean hasResistanceBoost() {
        return true;
    }
    
    @Override
    protected int getResistanceAmplifier(int globalAmplifier) {
        // Fixed at 0 whatever globalAmplifier is passed in.
        return 0;
    }
    
    @Override
    protected boolean hasKnockbackOnHit() {
        return true;
    }
    
    @Override
    protected int getKnockbackOnHitAmplifier(int globalAmplifier) {
        return 0;
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        if (entity instanceof Player player) {
            // Client-side calls stop here, after the base class has already run.
            if (MethodCreationFactory.isClientSide(player)) return;
            
            int currentTick = player.f_19797_;
            // Spawns one particle when the schedule says it is due, then reschedules at once from
            // the same tick value.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123797_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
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
