/*
 * Configures a mob effect on top of MobEffectFactory by switching on the base class's speed,
 * night-vision and strength hooks with fixed amplifiers, and adds visuals that only players get.
 * Each time m_6742_ runs for a player, it asks EffectCreationFactory whether that player's UUID is
 * due an ambient particle, spawns one, and reschedules the next. m_6385_ adds a one-off particle
 * burst and sound after the base class has run. m_6386_ clears the per-UUID particle schedule
 * before handing off to the base class, so no particle timing survives once the effect ends.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.legendary;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class EclipsesHeartEffect extends MobEffectFactory {

    /**
     * Burst size, volume and pitch used only by the m_6385_ particle and sound feedback.
     */
    private static final int ACTIVATION_PARTICLE_COUNT = 8;
    private static final float ACTIVATION_SOUND_VOLUME = 1.0f;
    private static final float ACTIVATION_SOUND_PITCH = 0.8f;

    public EclipsesHeartEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:eclipses_heart";
    }

    @Override
    protected boolean hasSpeedBoost() {
        return true;
    }

    @Override
    protected boolean hasNightVision() {
        return true;
    }

    @Override
    protected boolean hasStrengthBoost() {
        return true;
    }

    /**
     * The base amplifier is ignored, so speed is always 1 whatever level the effect was applied
     * at.
     */
    @Override
    protected int getSpeedAmplifier(int baseAmplifier) {
        return 1;
    }

    @Override
    protected int getNightVisionAmplifier(int baseAmplifier) {
        return 0;
    }

    /**
     * Strength is also fixed and ignores baseAmplifier, so every instance gives the same amplifier
     * of 3.
     */
    @Override
    protected int getStrengthAmplifier(int baseAmplifier) {
        return 3;
    }

    /**
     * Non-player entities get nothing, not even the base class behaviour, because super is only
     * called inside the player branch.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) {
            UUID playerUUID = player.m_142081_();
            int currentTick = player.f_19797_;

            // The check, spawn and reschedule steps must stay in this order; without the
            // reschedule call, the same UUID would keep passing the check and emit a particle on
            // every call.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerUUID, currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123810_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(playerUUID, currentTick);
            }

            super.m_6742_(entity, amplifier);
        }
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // The base class runs first, so the burst and sound come after its own work.
        super.m_6385_(entity, attributeMap, amplifier);

        if (entity instanceof Player player) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // When no server level is available, the burst and the sound are both skipped
            // together.
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123810_,
                        ACTIVATION_PARTICLE_COUNT);

                MethodCreationFactory.playSound(player, SoundEvents.f_11890_,
                        ACTIVATION_SOUND_VOLUME, ACTIVATION_SOUND_PITCH);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // The particle schedule is keyed by player UUID and has to be dropped here, or the
            // shared EffectCreationFactory state would keep an entry for a player who no longer
            // has the effect.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier, so m_6742_ is never skipped on account of
        // timing.
        return true;
    }
}
