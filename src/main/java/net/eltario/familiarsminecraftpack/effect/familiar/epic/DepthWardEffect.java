/*
 * Marks nearby monsters for an underwater player. Each call from a Player that passes the
 * "depthWard" ability checks and has a server level gathers every Monster in a box around the
 * player, but only while MethodCreationFactory reports the player underwater and the
 * DETECTION_INTERVAL check passes. When at least one monster is found, detectAndMarkHostileMobs
 * plays one detection sound. It then runs applyGlowingToHostile and createDetectionEffects for
 * each monster in turn, and createWardActivationEffects once for the player. No state is kept
 * between calls, so pacing comes wholly from shouldProcessTick.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class DepthWardEffect extends BaseEmptyEffect {

    private static final int DETECTION_INTERVAL = 100;

    /**
     * Grows the detection box built from the player's block position. The expanding wave in
     * createWardActivationEffects uses its own 16.0 literal, so changing this radius does not
     * resize the wave.
     */
    private static final double DETECTION_RADIUS = 16.0;

    /**
     * Matches DETECTION_INTERVAL, so glow from one detection pass is near its end when the next
     * pass runs, and applyGlowingToHostile then tops it up.
     */
    private static final int GLOWING_DURATION = 100;

    private static final float DETECTION_SOUND_VOLUME = 0.2f;
    private static final float DETECTION_SOUND_PITCH = 0.4f;

    private static final float WARD_SOUND_VOLUME = 0.4f;
    private static final float WARD_SOUND_PITCH = 1.1f;

    public DepthWardEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Non-player entities get nothing. The ability checks run before the server level lookup,
        // so a failed check ends the call without touching the world.
        if (!(entity instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "depthWard")) return;

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Because of &&, shouldProcessTick is only consulted while the player is underwater.
        if (MethodCreationFactory.isPlayerUnderwater(player) &&
                MethodCreationFactory.shouldProcessTick(player, DETECTION_INTERVAL)) {
            detectAndMarkHostileMobs(player, level);
        }
    }

    private void detectAndMarkHostileMobs(Player player, ServerLevel level) {
        AABB detectionArea = new AABB(player.m_142538_()).m_82400_(DETECTION_RADIUS);
        List<Monster> nearbyHostiles = level.m_45976_(Monster.class, detectionArea);

        // An empty list means no sound and no ward effects, so the player only hears or sees the
        // ward when something was found.
        if (!nearbyHostiles.isEmpty()) {
            MethodCreationFactory.playSound(player, SoundEvents.f_144063_,
                    DETECTION_SOUND_VOLUME, DETECTION_SOUND_PITCH);

            for (Monster hostile : nearbyHostiles) {
                applyGlowingToHostile(hostile, level);
                createDetectionEffects(hostile, level);
            }

            createWardActivationEffects(player, level);
        }
    }

    private void applyGlowingToHostile(Monster hostile, ServerLevel level) {
        MobEffectInstance currentGlow = hostile.m_21124_(MobEffects.f_19619_);

        // An existing glow with 10 or more left is kept as is, so a longer one is never shortened.
        // For example, a glow with 50 left is kept, while one with 5 left is replaced by a fresh
        // GLOWING_DURATION glow at amplifier 0, with the ambient and visible flags off and the
        // icon flag on.
        if (currentGlow == null || currentGlow.m_19557_() < 10) {
            hostile.m_7292_(new MobEffectInstance(
                    MobEffects.f_19619_,
                    GLOWING_DURATION,
                    0,
                    false,
                    false,
                    true
            ));
        }
    }

    /**
     * Each monster gets two bursts: an explosion of 8 at 1.0 above its position and a ring at 0.5
     * above it.
     */
    private void createDetectionEffects(Monster hostile, ServerLevel level) {
        EffectCreationFactory.createParticleExplosion(
                level,
                hostile.m_20182_().m_82520_(0, 1.0, 0),
                ParticleTypes.f_123746_,
                8
        );

        EffectCreationFactory.createParticleRing(
                level,
                hostile.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123808_,
                1.5f,
                12,
                0.2
        );
    }

    private void createWardActivationEffects(Player player, ServerLevel level) {
        EffectCreationFactory.createOrbitalParticles(
                level,
                player,
                ParticleTypes.f_123775_,
                6,
                2.0f,
                1.0f,
                0.03f
        );

        MethodCreationFactory.playSound(player, SoundEvents.f_11767_,
                WARD_SOUND_VOLUME, WARD_SOUND_PITCH);

        EffectCreationFactory.createExpandingWave(
                level,
                player.m_20182_(),
                ParticleTypes.f_123795_,
                1.0f,
                16.0f,
                8,
                0.1f
        );
    }

    /**
     * Returns true for any duration and amplifier, so rate limiting is left to the interval check
     * in m_6742_.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
