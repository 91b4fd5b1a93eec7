/*
 * Gives the player fire resistance and, while touching lava, a second state that the base class
 * queries for extra effects, along with visual and sound feedback. The tick handler works on the
 * server only. After the familiar ability check it syncs the lava state, then plays a one-time
 * activation burst tracked in a static set of player UUIDs. It adds lava particles every 40 ticks
 * in lava and advances the shared environmental particle schedule. Removing the effect clears the
 * player's set entry and particle schedule, so the next application shows the activation burst
 * again.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class MoltenSkinEffect extends MobEffectFactory {
    
    /**
     * The two states returned by getDefaultState and passed to setState; hasEffectInState and
     * getAmplifierInState key off them.
     */
    private static final int NORMAL_STATE = 0;
    private static final int LAVA_STATE = 1;

   /**
    * Tuning for the one-time activation burst and the lava-only extras; CONTEXTUAL_CHECK_INTERVAL
    * is the tick period given to shouldProcessTick.
    */
   private static final int ACTIVATION_PARTICLE_COUNT = 8;
   private static final float ACTIVATION_SOUND_VOLUME = 0.6F;
   private static final float ACTIVATION_SOUND_PITCH = 0.8F;
   private static final float ACTIVATION_RING_RADIUS = 1.2f;
   private static final int ACTIVATION_RING_PARTICLES = 6;
   private static final double ACTIVATION_RING_Y_OFFSET = 0.5;
   private static final int CONTEXTUAL_PARTICLE_COUNT = 3;
   private static final int CONTEXTUAL_CHECK_INTERVAL = 40;
   private static final int TRANSITION_PARTICLE_COUNT = 5;

    public MoltenSkinEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    /**
     * UUIDs of players who already got the activation burst; an entry lives from the first
     * qualifying tick until the effect is removed, and is shared by every instance of this class.
     */
    private static final Set<UUID> EFFECT_ACTIVATED_PLAYERS = new HashSet<>();
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:molten_skin";
    }
    
    @Override
    public int getDefaultState() {
        return NORMAL_STATE;
    }
    
    @Override
    protected boolean hasFireResistance() {
        return true;
    }
    
    @Override
    protected int getFireResistanceAmplifier(int globalAmplifier) {
        // Fixed at 1 whatever globalAmplifier the caller passes.
        return 1;
    }
    
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        // Only the lava state adds anything, and only for the "regeneration" effect type; unknown
        // states add nothing.
        return switch (state) {
            case NORMAL_STATE -> false;
            case LAVA_STATE -> effectType.equals("regeneration");
            default -> false;
        };
    }
    
    @Override
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        // Effect type 11 gets amplifier 1 in lava and 0 elsewhere; every other type gets 0, and
        // globalAmplifier is ignored.
        return switch (effectType) {
            case 11 ->
                state == LAVA_STATE ? 1 : 0;
            default ->
                0;
        };
    }
    
    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        // Without a server level there is nowhere to send particles, so the change passes
        // silently.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) {
            return;
        }
        
        // Entering lava gets a burst and a sound, leaving lava gets a smaller ring, and any other
        // pair of states shows nothing.
        if (newState == LAVA_STATE) {
            EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123750_, 5);
            MethodCreationFactory.playSound(player, SoundEvents.f_12030_, 0.5F, 1.2F);
        } else if (oldState == LAVA_STATE) {
            EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0.0, 0.8, 0.0), ParticleTypes.f_123762_, 0.8f, 4, 0.1f);
        }
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return; // Only run server-side player logic
        }

        // A failed ability check ends the tick before the state is touched, so state, activation
        // and particles all wait for a passing check.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "moltenSkin")) {
            return;
        }

        // Runs before the level lookup, so the state follows the player even when no server level
        // is found.
        updateLavaState(player);

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) {
            return;
        }

        UUID playerId = player.m_142081_();
        // Set membership makes the burst play once per application: the first tick adds the UUID
        // and plays it, and later ticks find the UUID and skip.
        if (!EFFECT_ACTIVATED_PLAYERS.contains(playerId)) {
            EFFECT_ACTIVATED_PLAYERS.add(playerId);
            createActivationEffects(player, level);
        }

        // Extra particles every 40 ticks while in lava
        if (getCurrentState(player) == LAVA_STATE && MethodCreationFactory.shouldProcessTick(player, CONTEXTUAL_CHECK_INTERVAL)) {
            createContextualLavaEffects(player, level);
        }

        // Scheduled environmental particles
        int currentTick = player.f_19797_;
        // Spawn first, then reschedule from the current tick; the schedule is kept per UUID and
        // cleared in the removal hook.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123756_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    /**
     * Edge-triggered: setState is called only when lava contact and the stored state disagree, so
     * NORMAL_STATE while in lava becomes LAVA_STATE, and a player already in LAVA_STATE is left
     * untouched.
     */
    private void updateLavaState(Player player) {
        boolean isInLava = player.m_20077_();
        int currentState = getCurrentState(player);

        if (isInLava && currentState == NORMAL_STATE) {
            setState(player, LAVA_STATE, 0L);
        } else if (!isInLava && currentState == LAVA_STATE) {
            setState(player, NORMAL_STATE, 0L);
        }
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    
    private void createActivationEffects(Player player, ServerLevel level) {
        MethodCreationFactory.playSound(player, SoundEvents.f_12032_, ACTIVATION_SOUND_VOLUME, ACTIVATION_SOUND_PITCH);
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0.0, ACTIVATION_RING_Y_OFFSET, 0.0), ParticleTypes.f_123756_, ACTIVATION_RING_RADIUS, ACTIVATION_RING_PARTICLES, 0.1f);
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123744_, ACTIVATION_PARTICLE_COUNT);
    }
    
    private void createContextualLavaEffects(Player player, ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123756_, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), CONTEXTUAL_PARTICLE_COUNT, 0.3, 0.2, 0.3, 0.02);
        // On about 30% of the 40-tick checks, one extra particle is added higher up.
        if (Math.random() < 0.3) {
            level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 1, 0.2, 0.1, 0.2, 0.01);
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            EFFECT_ACTIVATED_PLAYERS.remove(player.m_142081_());
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
}
