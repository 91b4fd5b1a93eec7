/*
 * Grants strength and resistance at a fixed amplifier of 1 through base-class hooks, and adds
 * visuals on top. On the server, m_6742_ plays a one-time activation display per player, tracked
 * in EFFECT_ACTIVATED_PLAYERS. It also emits rate-limited ambient particles and, at the
 * RESILIENCE_PULSE_INTERVAL passed to shouldProcessTick, a pulse of random particles. m_6386_
 * removes the player from the set and clears the particle schedule, so the next application shows
 * activation again.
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

// Grants strength and resistance, with activation and periodic pulse visuals
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")

public class BrutalResilienceEffect extends MobEffectFactory {

    // Asset Constants - Unique visual mechanics
    private static final int ACTIVATION_PARTICLE_COUNT = 25;
    private static final float ACTIVATION_SOUND_VOLUME = 0.9f;
    private static final float ACTIVATION_SOUND_PITCH = 0.7f;
    private static final int POWER_RING_PARTICLE_COUNT = 18;
    private static final float POWER_RING_RADIUS = 1.8f;
    private static final double POWER_RING_Y_OFFSET = 1.0;
    /**
     * This value is the interval passed to MethodCreationFactory.shouldProcessTick for the pulse
     * effects.
     */
    private static final int RESILIENCE_PULSE_INTERVAL = 60;

    public BrutalResilienceEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }
    /**
     * This static set is shared by every instance and keyed by player UUID. Membership means the
     * activation visuals have already played; entries are removed only in m_6386_.
     */
    private static final Set<UUID> EFFECT_ACTIVATED_PLAYERS = new HashSet<>();

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:brutal_resilience";
    }

    @Override
    protected boolean hasStrengthBoost() {
        return true;
    }

    @Override
    protected boolean hasResistanceBoost() {
        return true;
    }

    @Override
    protected int getStrengthAmplifier(int baseAmplifier) {
        // baseAmplifier is ignored, so a stronger application still yields amplifier 1. The same
        // holds for resistance below.
        return 1; // Strength II (amplifier 1)
    }

    @Override
    protected int getResistanceAmplifier(int baseAmplifier) {
        return 1; // Resistance II (amplifier 1)
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier); // Handle base effects
        if (!(entity instanceof Player player)) {
            return;
        }
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "brutalResilience")) {
            return;
        }
        
        // Returning here when there is no server level also means the player is never added to
        // EFFECT_ACTIVATED_PLAYERS on that call.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) {
            return;
        }
        UUID playerId = player.m_142081_();
        
        // Initial activation effects
        if (!EFFECT_ACTIVATED_PLAYERS.contains(playerId)) {
            EFFECT_ACTIVATED_PLAYERS.add(playerId);
            createActivationEffects(player, level);
        }
        
        if (!MethodCreationFactory.isClientSide(player)) {
            int currentTick = player.f_19797_;
            // The per-player schedule works in three steps: check against the current counter
            // value, spawn one ambient particle, then schedule the next slot from the same value.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123808_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
            }
        }
        // Continuous resilience mechanics every interval
        if (MethodCreationFactory.shouldProcessTick(player, RESILIENCE_PULSE_INTERVAL)) {
            // Each pulse sends six single particles at random offsets, and roughly 40% of pulses
            // also add a small defensive ring.
            createResiliencePulseEffects(player, level);
        }
    }

    private void createActivationEffects(Player player, ServerLevel level) {
        // Shield activation ring
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, POWER_RING_Y_OFFSET, 0), 
                         ParticleTypes.f_123808_, POWER_RING_RADIUS, POWER_RING_PARTICLE_COUNT, 0.4f);
        
        // Activation burst
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, POWER_RING_Y_OFFSET, 0), 
                              ParticleTypes.f_123748_, ACTIVATION_PARTICLE_COUNT);
        
        // Powerful activation sound
        MethodCreationFactory.playSound(player, SoundEvents.f_12363_, 
                 ACTIVATION_SOUND_VOLUME, ACTIVATION_SOUND_PITCH);
    }

    private void createResiliencePulseEffects(Player player, ServerLevel level) {
        // Subtle resilience pulse - show the player is strong and durable
        
        // Strength emanation particles
        for (int i = 0; i < 6; i++) {
            // Horizontal offsets fall in [-0.6, 0.6) and vertical ones in [0, 2.0). For example, a
            // random value of 0.25 gives 0.3 - 0.6 = -0.3.
            double offsetX = (Math.random() * 1.2) - 0.6;
            double offsetZ = (Math.random() * 1.2) - 0.6;
            double offsetY = Math.random() * 2.0;
            
            level.m_8767_(ParticleTypes.f_123748_,
                player.m_20185_() + offsetX,
                player.m_20186_() + offsetY,
                player.m_20189_() + offsetZ,
                1, 0.0, 0.1, 0.0, 0.02
            );
        }
        
        // Occasional defensive ring
        if (Math.random() < 0.4) {
            // This smaller ring has radius 1.2 and 8 particles, half a block up, versus 1.8 and 18
            // on activation.
            EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 0.5, 0), 
                             ParticleTypes.f_123808_, 1.2f, 8, 0.2f);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Clean up tracking
            EFFECT_ACTIVATED_PLAYERS.remove(player.m_142081_());
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier); // Remove base effects
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
