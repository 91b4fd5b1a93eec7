/*
 * Applies a withering aura through the MobEffectFactory base. The hook overrides turn on its
 * on-hit, blindness-aura and slowness-aura options, each with amplifier 1 and radius 16 whatever
 * amplifier is passed in. m_6742_ runs the parent logic first. For a server-side player it then
 * removes MobEffects.f_19615_ from the player and may spawn a particle. On ticks that
 * shouldProcessTick accepts, it applies f_19615_ to nearby non-players. m_6386_ clears the
 * player's particle schedule before the parent's own handling.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.legendary;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Wither Effect - A legendary effect that creates a withering aura around the player.
 */
public class WitheringPresenceEffect extends MobEffectFactory {

    /**
     * One radius serves as the search distance of the area pass in m_6742_ and as both aura radii.
     */
    private static final double WITHER_RADIUS = 16.0D;
    private static final int WITHER_DURATION = 20;
    private static final int WITHER_AMPLIFIER = 1;
    private static final int AOE_INTERVAL = 20;

    /** Creates a new instance of the WitheringPresenceEffect with specified parameters. */
    public WitheringPresenceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:withering_presence";
    }

    @Override
    protected boolean hasWitherOnHit() {
        return true;
    }

    /**
     * globalAmplifier is ignored, so the on-hit strength stays at 1 at every level of this effect.
     */
    @Override
    protected int getWitherOnHitAmplifier(int globalAmplifier) {
        return WITHER_AMPLIFIER;
    }

    @Override
    protected boolean hasBlindnessAura() {
        return true;
    }

    @Override
    protected int getBlindnessAuraAmplifier(int globalAmplifier) {
        return WITHER_AMPLIFIER;
    }

    @Override
    protected double getBlindnessAuraRadius(int amplifier) {
        return WITHER_RADIUS;
    }

    @Override
    protected boolean hasSlownessAura() {
        return true;
    }

    @Override
    protected int getSlownessAuraAmplifier(int globalAmplifier) {
        return WITHER_AMPLIFIER;
    }

    @Override
    protected double getSlownessAuraRadius(int amplifier) {
        return WITHER_RADIUS;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The parent logic runs for every entity on both sides, before the player-only,
        // server-only work below.
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }

        // The holder loses any f_19615_ on every call, including the kind it spreads to others.
        if (player.m_21023_(MobEffects.f_19615_)) {
            player.m_21195_(MobEffects.f_19615_);
        }

        int currentTick = player.f_19797_;
        // Only a spawn reschedules the next particle, so the schedule keyed by m_142081_ moves
        // forward only when a particle was drawn.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123762_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }

        // The steps above run on every call; the area pass below runs only on ticks accepted for
        // interval 20.
        if (!MethodCreationFactory.shouldProcessTick(player, AOE_INTERVAL)) {
            return;
        }

        List<LivingEntity> nearbyEntities = MethodCreationFactory.findNearbyEntities(player, LivingEntity.class, WITHER_RADIUS);

        for (LivingEntity nearbyEntity : nearbyEntities) {
            // Every player, the holder included, is skipped, so only non-player entities receive
            // f_19615_.
            if (nearbyEntity instanceof Player) {
                continue;
            }

            nearbyEntity.m_7292_(new MobEffectInstance(
                    MobEffects.f_19615_, WITHER_DURATION, WITHER_AMPLIFIER, false, true));
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Only players had particles scheduled in m_6742_, so only they need cleanup, done before
        // the parent call.
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
