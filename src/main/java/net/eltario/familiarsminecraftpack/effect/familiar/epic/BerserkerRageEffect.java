/*
 * Puts a player into a timed berserker state once their health fraction falls to half or below,
 * and renews that state on kills. The m_6742_ override checks health only when player.f_19797_ is
 * a multiple of 20. On all other calls it only emits ambient particles while in the berserker
 * state. onStateChanged plays entry or exit visuals for the two possible transitions and clears
 * the player's BERSERKER_TRIGGERED entry on exit. The static LivingDeathEvent handler reaches the
 * shared effect instance through the registry object and calls setState again with the full
 * BERSERKER_DURATION.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarVindicator;

// State-based effect: enters berserker mode when health drops to the threshold
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")

public class BerserkerRageEffect extends MobEffectFactory {

    // State Constants
    private static final int NORMAL_STATE = 0;
    /**
     * The two state ids are passed to setState and compared in hasEffectInState and
     * getAmplifierInState. Any other value gets no sub-effects and amplifier 0.
     */
    private static final int BERSERKER_STATE = 1;

    // Asset Constants
    private static final int BERSERKER_DURATION = 600;
    /**
     * The comparison is <=, so exactly half triggers. For example, 10 of 20 health gives 0.5 and
     * enters berserker, while 10.5 of 20 gives 0.525 and does not.
     */
    private static final float HEALTH_THRESHOLD = 0.5f;
    private static final int ACTIVATION_PARTICLE_COUNT = 20;
    private static final float ACTIVATION_SOUND_VOLUME = 0.8f;
    private static final float ACTIVATION_SOUND_PITCH = 0.6f;

    public BerserkerRageEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }
    /**
     * This static map is shared by every instance and keyed by player UUID. The value is always
     * true, so only key presence matters. An entry blocks a repeat setState until it is removed on
     * the berserker-to-normal transition or in m_6386_.
     */
    private static final Map<UUID, Boolean> BERSERKER_TRIGGERED = new ConcurrentHashMap<>();

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:berserker_rage";
    }

    @Override
    public int getDefaultState() {
        return NORMAL_STATE;
    }

    @Override
    public boolean hasEffectInState(int state, String effectType) {
        // The berserker state grants exactly the "health" and "lifeStealOnHit" sub-effects. The
        // normal state and any unknown state grant nothing.
        return switch (state) {
            case NORMAL_STATE -> false; // No effects in normal state
            case BERSERKER_STATE -> effectType.equals("health") || effectType.equals("lifeStealOnHit");
            default -> false;
        };
    }

    @Override
    public int getAmplifierInState(int state, int effectType, int baseAmplifier) {
        // baseAmplifier is ignored. Codes 0 and 27 get their amplifier only in BERSERKER_STATE,
        // and every other code gets 0.
        return switch (effectType) {
            case 0 -> state == BERSERKER_STATE ? 3 : 0; // Health boost level 4 in berserker state
            case 27 -> state == BERSERKER_STATE ? 2 : 0; // Lifesteal level 3 in berserker state
            default -> 0;
        };
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (!(entity instanceof Player player)) {
            return;
        }
        // A failed ability check returns before any health or state logic runs, so the state
        // cannot change this call.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "berserkerRage")) {
            return;
        }
        
        // Nineteen of every twenty counter values take this branch and only emit particles. For
        // example, f_19797_ = 41 stays here, while 40 goes on to the health check. Particles
        // appear only in berserker state, off the client side, and when EffectCreationFactory's
        // per-player schedule allows it; after spawning, the next slot is scheduled from the
        // current value.
        if (entity.f_19797_ % 20 != 0) {
            int currentState = getCurrentState(player);
            if (currentState == BERSERKER_STATE && !MethodCreationFactory.isClientSide(player)) {
                UUID playerId = player.m_142081_();
                int currentTick = player.f_19797_;
                if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123798_);
                    EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
                }
            }
            return;
        }
        // The fraction is current health over maximum health. For example, 8 / 20 = 0.4, which is
        // below HEALTH_THRESHOLD.
        float healthPercentage = player.m_21223_() / player.m_21233_();
        int currentState = getCurrentState(player);
        
        // Check if health is below threshold
        boolean shouldTriggerBerserker = healthPercentage <= HEALTH_THRESHOLD;
        
        // Handle state transitions
        if (shouldTriggerBerserker && currentState == NORMAL_STATE && !MethodCreationFactory.isClientSide(player)) {
            // Entry requires all of: at or below threshold, normal state, server side, and no map
            // entry yet. A player who heals and drops again while still berserk changes nothing,
            // because the state is no longer NORMAL_STATE.
            if (!BERSERKER_TRIGGERED.containsKey(player.m_142081_())) {
                BERSERKER_TRIGGERED.put(player.m_142081_(), true);
                setState(player, BERSERKER_STATE, BERSERKER_DURATION);
            }
        }
    }

    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        // Without a server level the method returns at once. That skips the visuals and also
        // leaves any BERSERKER_TRIGGERED entry in place.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // Only normal-to-berserker and berserker-to-normal are handled. A berserker-to-berserker
        // pair, such as the one requested by the kill handler, matches neither branch.
        if (oldState == NORMAL_STATE && newState == BERSERKER_STATE) {
            // Entering berserker state - dramatic activation
            triggerBerserkerActivation(player, serverLevel);
        } else if (oldState == BERSERKER_STATE && newState == NORMAL_STATE) {
            // Exiting berserker state - deactivation effects
            deactivateBerserkerRage(player, serverLevel);
            
            // Clear tracking
            BERSERKER_TRIGGERED.remove(player.m_142081_());
        }
    }

    /**
     * Entry visuals are a burst one block above the player's position, a ring of 16 particles with
     * radius 2.0 half a block up, and a sound at the activation volume and pitch.
     */
    private void triggerBerserkerActivation(Player player, ServerLevel level) {
        // Dramatic berserker activation animation
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1.0, 0), 
                              ParticleTypes.f_123792_, ACTIVATION_PARTICLE_COUNT);
        
        // Create rage ring effect around player
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 0.5, 0), 
                         ParticleTypes.f_123798_, 2.0f, 16, 0.0);
        
        // Powerful activation sound
        MethodCreationFactory.playSound(player, SoundEvents.f_12577_, 
                 ACTIVATION_SOUND_VOLUME, ACTIVATION_SOUND_PITCH);
    }

    /**
     * Exit visuals use a fixed burst of 10 particles and a quieter, higher-pitched sound than
     * activation.
     */
    private void deactivateBerserkerRage(Player player, ServerLevel level) {
        // Calming effect when exiting berserker
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1.0, 0), 
                              ParticleTypes.f_123762_, 10);
        
        MethodCreationFactory.playSound(player, SoundEvents.f_12603_, 0.5f, 1.2f);
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Removing the UUID here lets a later application of the effect enter berserker again. The
        // cleanup runs before super.
        if (entity instanceof Player player) {
            UUID playerId = player.m_142081_();
            EffectCreationFactory.cleanupEnvironmentalParticles(playerId);
            // Clear berserker tracking
            BERSERKER_TRIGGERED.remove(playerId);
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @SubscribeEvent
    public static void onKillWhileBerserker(LivingDeathEvent event) {
        // Only deaths whose source entity is a Player count. Environmental deaths and kills by
        // other mobs return here.
        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }
        // The killer must currently have the effect, looked up through the same registry object
        // the cast below uses.
        if (!player.m_21023_(getMobEffect())) {
            return;
        }
        // Get the current effect instance to check state
        BerserkerRageEffect effect = (BerserkerRageEffect) getMobEffect();
        int currentState = effect.getCurrentState(player);
        
        // A kill in the normal state does nothing. In the berserker state each kill requests a
        // fresh 600 instead of adding to what remains.
        if (currentState == BERSERKER_STATE) {
            // Reset berserker duration on kill
            effect.setState(player, BERSERKER_STATE, BERSERKER_DURATION);
            
            // Small celebration effect
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // The duration reset above has already happened, whether or not a server level is
            // available; only the celebration visuals depend on it.
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1.0, 0), 
                                      ParticleTypes.f_123797_, 8);
                MethodCreationFactory.playSound(player, SoundEvents.f_12275_, 0.3f, 1.5f);
            }
        }
    }

    private static MobEffect getMobEffect() {
        // The effect is fetched from FamiliarVindicator's registry object on every call rather
        // than cached.
        return FamiliarVindicator.BERSERKER_RAGE.get();
    }
}
