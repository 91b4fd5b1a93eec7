/*
 * Grants four stat boosts through MobEffectFactory hooks: strength, slow fall, speed and step
 * height. Each is at a fixed level that ignores the familiar amplifier argument. Server-side
 * players also get an ambient particle, timed through EffectCreationFactory, using a key from
 * m_142081_() and the tick count. m_6386_ clears that schedule when the effect is removed.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class UndeadGraceEffect extends MobEffectFactory {
    //#region FACTORY OVERRIDE METHODS

    public UndeadGraceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:undead_grace";
    }

    @Override
    protected boolean hasStrengthBoost() {
        return true;
    }

    /**
     * The sibling effects' comments treat amplifiers as zero-based (2 is Strength III), so 4 is
     * level V. familiarAmplifier is ignored.
     */
    @Override
    protected int getStrengthAmplifier(int familiarAmplifier) {
        return 4;
    }

    @Override
    protected boolean hasSlowFall() {
        return true;
    }

    /**
     * 0 is the base level, and it stays the same for every familiar tier.
     */
    @Override
    protected int getSlowFallAmplifier(int familiarAmplifier) {
        return 0;
    }

    @Override
    protected boolean hasSpeedBoost() {
        return true;
    }

    /**
     * Fixed at 1 whatever the familiar amplifier.
     */
    @Override
    protected int getSpeedAmplifier(int familiarAmplifier) {
        return 1;
    }

    @Override
    protected boolean hasStepHeight() {
        return true;
    }

    /**
     * Step height stays at its base level 0 for every familiar tier.
     */
    @Override
    protected int getStepHeightAmplifier(int familiarAmplifier) {
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        super.m_6742_(pLivingEntity, pAmplifier);

        // Only server-side players run the particle cycle.
        if (pLivingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            int tickCount = player.f_19797_;
            
            // The check and the reschedule share one key and tick count, which pairs each particle
            // with the next schedule.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), tickCount)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123746_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), tickCount);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Clears the schedule before the parent's removal logic. Only players were scheduled.
        if (pLivingEntity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }

    /**
     * Returns true for every duration and amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    //#endregion
}
