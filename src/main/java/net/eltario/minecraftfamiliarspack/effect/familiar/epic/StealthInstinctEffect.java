/*
 * Turns sneaking into stealth for players holding this effect. On passes allowed by
 * shouldProcessTick at CROUCH_CHECK_INTERVAL, handleStealthLogic stores when sneaking began in the
 * player's persistent data under FAMILIAR_ID. It applies a MobEffects.f_19609_ instance once
 * STEALTH_ACTIVATION_DELAY ticks of level time have passed and removes it when sneaking stops.
 * IS_INVISIBLE_KEY records whether this code has applied that instance. m_6742_ reads the flag to
 * draw ambient particles, and m_6386_ removes f_19609_ and resets both keys.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

// Epic effect that creates stealth when crouching
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class StealthInstinctEffect extends BaseEmptyEffect {


    // Crouch tracking constants
    private static final int CROUCH_CHECK_INTERVAL = 5;
    /**
     * Compared with level time since the recorded start. For example, with a start stored at 1000
     * and checks 5 ticks apart, the check at 1005 (5 elapsed) waits and the one at 1010 (10
     * elapsed) activates.
     */
    private static final int STEALTH_ACTIVATION_DELAY = 10;
    /**
     * Ambient particles appear only on passes allowed for this interval and only while the
     * invisible flag is true.
     */
    private static final int PARTICLE_INTERVAL = 30;
    private static final int PARTICLE_COUNT = 8;

    // Sound settings
    private static final float STEALTH_ACTIVATE_VOLUME = 0.3f;
    /**
     * Activation sounds higher and louder than deactivation (1.4 and 0.3 against 0.8 and 0.2).
     */
    private static final float STEALTH_ACTIVATE_PITCH = 1.4f;
    private static final float STEALTH_DEACTIVATE_VOLUME = 0.2f;
    private static final float STEALTH_DEACTIVATE_PITCH = 0.8f;

    // Familiar identification
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_fox");

    // Persistent data keys
    private static final String CROUCH_START_TIME_KEY = "stealthCrouchStartTime";
    /**
     * Both keys sit under FAMILIAR_ID through PersistentDataFactory. handleStealthLogic writes
     * them, and m_6386_ resets them.
     */
    private static final String IS_INVISIBLE_KEY = "stealthIsInvisible";

    public StealthInstinctEffect(MobEffectCategory category, int color, int textColor) {
        super(category, color, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/stealth_instinct.png"), textColor);
    }

    @Override
    public boolean m_19486_() {
        // Returns true for every instance of this effect.
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Non-player entities are ignored entirely.
        if (!(entity instanceof Player player)) return;

        // Check cooldown and activation state
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "stealthInstinct")) {
            // A failed "stealthInstinct" check skips both the crouch logic and the particles.
            return;
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Stopping on a null level means the helpers below always get a ServerLevel.
        if (level == null) return;

        // Handle crouching logic
        if (MethodCreationFactory.shouldProcessTick(player, CROUCH_CHECK_INTERVAL)) {
            // Crouch state is sampled only on these passes, so a quick sneak that starts and ends
            // between two checks goes unseen.
            handleStealthLogic(player, level);
        }

        // Create stealth particles when invisible
        boolean isCurrentlyInvisible = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, IS_INVISIBLE_KEY, false);
        // The flag is read on every call, but particles also need the PARTICLE_INTERVAL pass.
        if (isCurrentlyInvisible && MethodCreationFactory.shouldProcessTick(player, PARTICLE_INTERVAL)) {
            createStealthParticles(player, level);
        }
    }

    // Handle stealth activation and deactivation
    private void handleStealthLogic(Player player, ServerLevel level) {
        boolean isCrouching = MethodCreationFactory.isPlayerSneaking(player);
        // Level time, not a per-player counter, measures crouch length, so the delay counts real
        // world ticks between checks.
        long currentTime = level.m_46467_();
        // A stored value of 0 means no crouch is in progress, which is why stopping resets the key
        // to 0 and does not remove it.
        long crouchStartTime = PersistentDataFactory.getPersistentLong(player, FAMILIAR_ID, CROUCH_START_TIME_KEY, 0L);
        boolean isCurrentlyInvisible = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, IS_INVISIBLE_KEY, false);

        if (isCrouching) {
            // The first check of a crouch only records the start. Activation can come only on a
            // later check, after the delay has passed.
            if (crouchStartTime == 0L) {
                // Started crouching
                PersistentDataFactory.setPersistentLong(player, FAMILIAR_ID, CROUCH_START_TIME_KEY, currentTime);
            } else if (!isCurrentlyInvisible && (currentTime - crouchStartTime) >= STEALTH_ACTIVATION_DELAY) {
                // Activate invisibility after delay
                activateInvisibility(player, level);
            }
        } else {
            // Clearing the start time means the next crouch has to wait out the full delay again.
            if (crouchStartTime != 0L) {
                // Stopped crouching
                PersistentDataFactory.setPersistentLong(player, FAMILIAR_ID, CROUCH_START_TIME_KEY, 0L);
            }

            // The flag, not whether the player currently has f_19609_, decides removal, so only
            // instances this code recorded are removed here.
            if (isCurrentlyInvisible) {
                // Remove invisibility
                deactivateInvisibility(player, level);
            }
        }
    }

    // Activate stealth invisibility
    private void activateInvisibility(Player player, ServerLevel level) {
        // Apply invisibility effect
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, Integer.MAX_VALUE, 0, true, false, false));

        // Mark as invisible
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, IS_INVISIBLE_KEY, true);

        // Create activation effects
        createStealthActivationEffects(player, level);

        // Play activation sound
        MethodCreationFactory.playSound(player, SoundEvents.f_11951_,
                STEALTH_ACTIVATE_VOLUME, STEALTH_ACTIVATE_PITCH);
    }

    // Deactivate stealth invisibility
    private void deactivateInvisibility(Player player, ServerLevel level) {
        // Remove invisibility effect
        player.m_21195_(MobEffects.f_19609_);

        // Mark as visible
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, IS_INVISIBLE_KEY, false);

        // Create deactivation effects
        createStealthDeactivationEffects(player, level);

        // Play deactivation sound
        MethodCreationFactory.playSound(player, SoundEvents.f_11944_,
                STEALTH_DEACTIVATE_VOLUME, STEALTH_DEACTIVATE_PITCH);
    }

    // Create stealth activation visual effects
    private void createStealthActivationEffects(Player player, ServerLevel level) {
        // Activation plays a burst 1 block up and a ring 0.5 up, both centered on the player's
        // position.
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123759_, 12);
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123762_, 1.5f, 8, 0.1f);
    }

    // Create stealth deactivation visual effects
    private void createStealthDeactivationEffects(Player player, ServerLevel level) {
        // Deactivation plays a smaller burst of 6 particles with a different particle type.
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123796_, 6);
    }

    // Create subtle ambient stealth particles
    private void createStealthParticles(Player player, ServerLevel level) {
        // Single subtle particle around the player
        level.m_8767_(ParticleTypes.f_123762_,
                player.m_20185_() + (Math.random() * 0.4 - 0.2),
                player.m_20186_() + Math.random() * 1.8,
                player.m_20189_() + (Math.random() * 0.4 - 0.2),
                1, 0, 0.1, 0, 0.01);

        // Occasional particles at the player's feet
        if (Math.random() < 0.3) {
            // A 30 percent chance per particle pass adds 2 particles at the feet on top of the
            // single body particle.
            level.m_8767_(ParticleTypes.f_123757_,
                    player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                    2, 0.3, 0.1, 0.3, 0.02);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Non-player entities skip cleanup, but super still runs for them.
        if (entity instanceof Player player) {
            // Always remove stealth when effect ends
            player.m_21195_(MobEffects.f_19609_);

            // Clean up persistent data
            PersistentDataFactory.setPersistentLong(player, FAMILIAR_ID, CROUCH_START_TIME_KEY, 0L);
            // Resetting both keys lets the next application start with no crouch in progress and
            // with the invisible flag false.
            PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, IS_INVISIBLE_KEY, false);
        }
        // The parent's m_6386_ runs after this class's cleanup.
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for any duration and amplifier.
        return true;
    }
}
