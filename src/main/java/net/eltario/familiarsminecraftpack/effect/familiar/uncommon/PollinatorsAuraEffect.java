/*
 * Gives a player an ambient particle on the server side and clears the particle schedule when the
 * effect ends. Any further behaviour comes from MobEffectFactory, which the two tick-acceleration
 * overrides steer.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.uncommon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class PollinatorsAuraEffect extends MobEffectFactory {
    public PollinatorsAuraEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:pollinators_aura";
    }
    
    /**
     * Opts into the base class's tick-acceleration handling.
     */
    @Override
    protected boolean hasTickAcceleration() {
        return true;
    }
    
    /**
     * Returns 0 for any globalAmplifier, so the amplifier passed in never changes the acceleration
     * level used here.
     */
    @Override
    protected int getTickAccelerationAmplifier(int globalAmplifier) {
        return 0;
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // super runs before the player and side checks, so the base behaviour applies to any
        // entity on either side.
        super.m_6742_(entity, amplifier);
        
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        int currentTick = player.f_19797_;
        
        // The spawn happens only when the shared per-player schedule allows it, and the schedule
        // is then pushed forward.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123780_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Only players have a particle schedule to clear. Other entities go straight to super.
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true; // Enable effect ticking for custom behavior
    }
}
