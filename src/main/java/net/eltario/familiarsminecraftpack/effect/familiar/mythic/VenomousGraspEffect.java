/*
 * Builds a spider-jockey familiar effect entirely from MobEffectFactory hooks: a speed boost at a
 * fixed level, night vision, poison resistance, and poison-on-hit at a fixed level. Apart from the
 * parent's logic, it only emits a server-side ambient particle, the same type SpiderSwarmEffect
 * uses, through EffectCreationFactory scheduling. That schedule is cleared in m_6386_ when the
 * effect is removed.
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
public class VenomousGraspEffect extends MobEffectFactory {
    
    private static final String ABILITY_ID = "venomousGrasp";
    private static final String FAMILIAR_ID_STRING = "familiar_spider_jockey";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", FAMILIAR_ID_STRING);

    public VenomousGraspEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:venomous_grasp";
    }
    
    /**
     * Starts in state 0, the same default that SpiderSwarmEffect returns.
     */
    @Override
    public int getDefaultState() {
        return 0;
    }

    @Override
    protected boolean hasSpeedBoost() {
        return true;
    }

    /**
     * familiarAmplifier is ignored, so speed stays at 1 for every tier.
     */
    @Override
    protected int getSpeedAmplifier(int familiarAmplifier) {
        return 1;
    }

    /**
     * Night vision and poison resistance are plain on/off flags here, with no amplifier override.
     */
    @Override
    protected boolean hasNightVision() {
        return true;
    }

    @Override
    protected boolean hasPoisonResistance() {
        return true;
    }
    
    @Override
    protected boolean hasPoisonOnHit() {
        return true;
    }

    /**
     * A fixed poison level is applied on hit whatever the familiar amplifier.
     */
    @Override
    protected int getPoisonOnHitAmplifier(int familiarAmplifier) {
        return 2;
    }

    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        super.m_6742_(pLivingEntity, pAmplifier);
        
        // Only server-side players reach the particle scheduling.
        if (pLivingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            int tickCount = player.f_19797_;
            
            // Spawning and rescheduling share the key from m_142081_() and the current tick count.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), tickCount)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123757_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), tickCount);
            }
        }
    }

    /**
     * Returns true for every duration and amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    
    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // The particle schedule is cleared for players before the parent's removal logic runs.
        if (pLivingEntity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }
}
