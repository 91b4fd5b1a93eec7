/*
 * Configures a shared mob-effect base class by switching on knockback on hit, slowness on hit and
 * a strength boost, with fixed values: knockback 3.0, slowness amplifier 1 for a duration of 100,
 * and strength amplifier 3. None of these read the amplifier they receive. m_6742_ runs the
 * superclass work first. Then, for server-side players only, it spawns an environmental particle
 * whenever EffectCreationFactory reports one is due and schedules the next, keyed by the player's
 * m_142081_() value. m_6386_ clears that key's schedule before handing off to the superclass.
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
 * An effect that grants a strength boost and makes melee hits apply knockback and slowness.
 * Environmental particles are only spawned for players.
 */
public class DarkIronHoofEffect extends MobEffectFactory {

    public DarkIronHoofEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int iconColor) {
        super(category, color, iconTexture, iconColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:dark_iron_hoof";
    }

    @Override
    protected boolean hasKnockbackOnHit() {
        return true;
    }

    @Override
    protected boolean hasStrengthBoost() {
        return true;
    }

    @Override
    protected boolean hasSlownessOnHit() {
        return true;
    }

    /**
     * Returns 3.0 for any amplifier, so every level of the effect gets the same knockback.
     */
    @Override
    protected float getKnockbackStrength(int amplifier) {
        return 3.0f;
    }

    @Override
    protected int getSlownessOnHitAmplifier(int globalEffectAmplifier) { return 1; }

    @Override
    protected int getStrengthAmplifier(int globalEffectAmplifier) { return 3; }

    /**
     * Like the other tuning hooks here, the hit-applied slowness duration is fixed at 100 whatever
     * the global amplifier is.
     */
    @Override
    protected int getSlownessOnHitDuration(int globalEffectAmplifier) { return 100; }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Non-players and client-side calls return right after the superclass work, so particle
        // scheduling only happens on the server for players.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        int currentTick = player.f_19797_;
        // scheduleNextEnvironmentalParticle is called only after a spawn, and it uses the same
        // m_142081_() key and currentTick value as the check.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123797_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Clearing happens before the superclass call and only for players, because m_6742_
            // only creates schedule entries for players.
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
