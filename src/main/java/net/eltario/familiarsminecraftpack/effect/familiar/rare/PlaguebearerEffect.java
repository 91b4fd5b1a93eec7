/*
 * Builds a poison-themed effect by answering MobEffectFactory hooks: poison resistance at
 * amplifier 1, and poison on hit at amplifier 0 for 100 ticks. Both values are fixed whatever
 * amplifier is passed in. On top of the factory's per-tick behaviour, a player on the server gets
 * occasional particles whose timing EffectCreationFactory schedules per player UUID, and that
 * schedule is cleared in m_6386_ before the base cleanup runs.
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

public class PlaguebearerEffect extends MobEffectFactory {

    private static final int POISON_AMPLIFIER_LEVEL = 0;
    /**
     * Returned for every amplifier, so the poison applied on hit always lasts 100 ticks.
     */
    private static final int POISON_DURATION = 100;
    
    public PlaguebearerEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:plaguebearer";
    }
    
    @Override
    protected boolean hasPoisonResistance() {
        return true;
    }
    
    @Override
    protected int getPoisonResistanceAmplifier(int globalAmplifier) {
        // Ignores globalAmplifier, so a higher effect level never raises the resistance above 1.
        return 1;
    }
    
    @Override
    protected boolean hasPoisonOnHit() {
        return true;
    }
    
    @Override
    protected int getPoisonOnHitAmplifier(int effectAmplifier) {
        return 0;
    }
    
    @Override
    protected int getPoisonOnHitDuration(int effectAmplifier) {
        return POISON_DURATION;
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The factory's tick behaviour runs first, and the particle logic below is added after it.
        super.m_6742_(entity, amplifier);

        if(entity instanceof Player player) {
            if(!MethodCreationFactory.isClientSide(player)) {
                int currentTick = player.f_19797_;

                // The factory decides from the player's UUID and current tick whether a particle
                // is due. Scheduling the next one right after spawning keeps the gap between
                // spawns controlled per player.
                if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123753_);
                    EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
                }
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity livingEntity, AttributeMap attributes, int amplifier) {
        if (livingEntity instanceof Player player) {
             // Removes this player's particle schedule so nothing stays keyed to their UUID after
             // the effect ends.
             EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(livingEntity, attributes, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
