/*
 * Grants water breathing through overridden MobEffectFactory hooks and adds a server-side bubble
 * display around players. After the base behaviour runs in m_6742_, players on the server consult
 * a per-player schedule in EffectCreationFactory, identified by m_142081_(), then spawn a burst of
 * particles and sounds and reschedule. m_6386_ clears that schedule before the base removal runs.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.common;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class AbyssalBreathEffect extends MobEffectFactory {

    public AbyssalBreathEffect(MobEffectCategory category, int color, ResourceLocation icon, int iconColor) {
        super(category, color, icon, iconColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:abyssal_breath";
    }

    @Override
    protected boolean hasWaterBreathing() {
        return true;
    }

    /**
     * Returns 0 for every effect amplifier, so stronger instances of this effect report the same
     * water-breathing level.
     */
    @Override
    protected int getWaterBreathingAmplifier(int effectAmplifier) {
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Only server-side players continue; the base call above has already run for every entity.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }

        // Spawn particles occasionally
        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            spawnContextualAbyssalParticle(player);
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
    
    private void spawnContextualAbyssalParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // A null level means this burst spawns nothing and plays no sound.
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();
        boolean isUnderwater = player.m_5842_();

        // Create a personal air/water bubble effect around the player
        int particleCount = 2 + (int)(Math.random() * 2);
        for (int i = 0; i < particleCount; i++) {
            // Spawn particles in a radius around the player
            double angle = Math.random() * 2 * Math.PI;
            // The random angle and a distance under 3.0 put each particle on a horizontal disc of
            // radius 3 around the player.
            double distance = Math.random() * 3.0;

            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            double y = playerPos.f_82480_ + player.m_20192_() + 3.0 + Math.random();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            double xVel = (Math.random() - 0.5) * 0.02;
            double zVel = (Math.random() - 0.5) * 0.02;

            // Underwater particles get an upward speed in [0.02, 0.05), and above water a downward
            // one in [-0.08, -0.05); both use the particle type chosen by isUnderwater.
            if (isUnderwater) {
                // Underwater: rising particles
                double yVel = 0.02 + Math.random() * 0.03;
                serverLevel.m_8767_(
                    ParticleTypes.f_123795_,
                    x, y, z,
                    0,
                    xVel, yVel, zVel,
                        1.0
                );
            } else {
                // Above water: sinking particles
                double yVel = -0.05 - Math.random() * 0.03;
                serverLevel.m_8767_(
                    ParticleTypes.f_123804_,
                    x, y, z,
                    0,
                    xVel, yVel, zVel,
                        1.0
                );
            }

            // Subtle sound with random volume and pitch
            float volume = 0.1f + (float)Math.random() * 0.3f;
            // Volume falls in [0.1, 0.4) and pitch in [1.0, 2.0); the sound plays once per
            // particle, so each burst makes two or three sounds.
            float pitch = 1.0f + (float)Math.random() * 1.0f;
            MethodCreationFactory.playSound(player, SoundEvents.f_144243_, volume, pitch);
        }
    }

}
