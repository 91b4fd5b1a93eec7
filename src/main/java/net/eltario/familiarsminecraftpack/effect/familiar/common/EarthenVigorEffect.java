/*
 * Grants a health boost through MobEffectFactory hooks and shows occasional particles around
 * players. After the base behaviour in m_6742_, server-side players check a per-player schedule in
 * EffectCreationFactory identified by m_142081_(), spawn f_123748_ particles and reschedule.
 * m_6386_ clears that schedule before the base removal runs.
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

public class EarthenVigorEffect extends MobEffectFactory {

    public EarthenVigorEffect(MobEffectCategory category, int color, ResourceLocation icon, int iconColor) {
        super(category, color, icon, iconColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:earthen_vigor";
    }

    @Override
    protected boolean hasHealthBoost() {
        return true;
    }

    /**
     * Returns 0 for every effect amplifier, so stronger instances report the same health-boost
     * level.
     */
    @Override
    protected int getHealthAmplifier(int effectAmplifier) {
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Only server-side players reach the particle schedule; the base call above runs for every
        // entity.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }

        // Spawn particles occasionally
        int currentTick = player.f_19797_;
        // The check, the spawn and the reschedule all take the same currentTick value.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123748_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up particle tracking data when effect is removed
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }



    /**
     * Returns true for any duration and amplifier, ignoring both.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    


}
