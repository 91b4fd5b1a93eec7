/*
 * Gives its holder fixed health and armor boosts through MobEffectFactory's configuration hooks
 * and spawns ambient particles around players on the server. m_6742_ runs the superclass first,
 * then the particle step; m_6386_ clears the per-player particle schedule before handing over to
 * the superclass.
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

public class PrimalResilienceEffect extends MobEffectFactory {
    
    public PrimalResilienceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:primal_resilience";
    }
    
    @Override
    protected boolean hasHealthBoost() {
        return true;
    }
    
    /**
     * Returns a constant and ignores globalAmplifier, so a stronger instance gives the same boost;
     * getArmorAmplifier below does the same with 0.
     */
    @Override
    protected int getHealthAmplifier(int globalAmplifier) {
        return 1; // Health Boost II
    }
    
    @Override
    protected boolean hasArmorBoost() {
        return true;
    }
    
    @Override
    protected int getArmorAmplifier(int globalAmplifier) {
        return 0; // Armor Boost I
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Unlike the other familiar effects here, no FamiliarDataFactory check gates the
        // particles, only the server-side Player test.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;
        
        // Spawn environmental particles
        int currentTick = player.f_19797_;
        // Spawning and rescheduling both key on the player's UUID, the same key m_6386_ clears.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123792_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }
    
    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        if (pLivingEntity instanceof Player player) {
            // Clean up environmental particle tracker
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for any duration and amplifier.
        return true;
    }
}
