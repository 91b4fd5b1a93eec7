/*
 * Switches the holder between a normal and a swelled state based on health: at or below half of
 * max health the player is swelled, which grants the "resistance" and "speed" effect types,
 * swelled-state particles and transition effects. m_6742_ runs the superclass, then on the server
 * and after FamiliarDataFactory's "swellshield" checks re-evaluates health through
 * updateSwellState, which calls setState only when the state must change. onStateChanged receives
 * the old and new state and plays the matching entry or exit effects. The health boost is
 * configured with a fixed amplifier, independent of state.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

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
public class SwellshieldEffect extends MobEffectFactory {
    
    // State constants
    private static final int NORMAL_STATE = 0;
    private static final int SWELLED_STATE = 1;
    
    // Configuration
    private static final float HEALTH_THRESHOLD = 0.5f;
    /**
     * ACTIVATION_PARTICLE_COUNT feeds the burst on entering the swelled state;
     * TRANSITION_PARTICLE_COUNT feeds the ring on leaving it.
     */
    private static final int ACTIVATION_PARTICLE_COUNT = 8;
    private static final int TRANSITION_PARTICLE_COUNT = 5;
    
    public SwellshieldEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:swellshield";
    }
    
    // Enable state machine
    @Override
    public int getDefaultState() {
        return NORMAL_STATE;
    }
    
    // Override configuration methods
    @Override
    protected boolean hasHealthBoost() {
        return true; // Use base class health boost capability
    }
    
    @Override
    protected int getHealthAmplifier(int globalAmplifier) {
        // Returns 1 for any globalAmplifier, and neither this nor hasHealthBoost checks the
        // current state.
        return 1; // Health Boost II when active (extra 4 hearts)
    }
    
    // Override state-based effects
    @Override
    public boolean hasEffectInState(int currentState, String effectType) {
        // Only SWELLED_STATE grants anything, and there effectType must be non-null because equals
        // is called on it.
        switch (currentState) {
            case NORMAL_STATE:
                return false; // No effects in normal state
            case SWELLED_STATE:
                return effectType.equals("resistance") || effectType.equals("speed");
            default:
                return false;
        }
    }
    
    @Override
    public int getAmplifierInState(int currentState, int effectType, int globalAmplifier) {
        // Both known types give amplifier 1 when swelled and 0 otherwise; any other type gives 0
        // in every state.
        switch (effectType) {
            // Same effectType numbering as hasEffectInState: 3 is resistance, 9 is speed.
            case 3: // resistance
                return currentState == SWELLED_STATE ? 1 : 0; // Level II resistance (amplifier 1)
            case 9: // speed
                return currentState == SWELLED_STATE ? 1 : 0; // Level II speed (amplifier 1)
            default:
                return 0;
        }
    }
    
    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Returning here skips both transition effects; only NORMAL to SWELLED and SWELLED to
        // NORMAL play anything.
        if (level == null) return;
        
        // Create state transition effects
        if (oldState == NORMAL_STATE && newState == SWELLED_STATE) {
            // Entering swelled state
            createSwellActivationEffects(player, level);
        } else if (oldState == SWELLED_STATE && newState == NORMAL_STATE) {
            // Leaving swelled state
            createSwellDeactivationEffects(player, level);
        }
    }

    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;
        
        // Only process if preemptive checks pass
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "swellshield")) {
            return;
        }
        
        // Check health and update state
        updateSwellState(player);
        
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        
        // Handle swelled state environmental effects
        if (getCurrentState(player) == SWELLED_STATE) {
            // Environmental particles when swelled
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
                // Particles run only while swelled and use the same per-UUID schedule that m_6386_
                // clears.
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123795_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
            }
        }

    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Effect needs to run every tick to monitor health changes
        return true;
    }
    
    /**
     * Check player's health and set effect state accordingly
     */
    private void updateSwellState(Player player) {
        float currentHealth = player.m_21223_();
        float maxHealth = player.m_21233_();
        // A maxHealth of 0 gives Infinity or NaN here; both compare false against the threshold,
        // so such a player is never swelled.
        float healthPercentage = currentHealth / maxHealth;
        int currentState = getCurrentState(player);
        
        // The <= makes exactly half count: 10 of 20 health is 0.5 and swells, while 10.5 of 20 is
        // 0.525 and does not.
        boolean shouldBeSwelled = healthPercentage <= HEALTH_THRESHOLD;
        
        // Debug logging
        System.out.println("[SwellshieldEffect] Health: " + currentHealth + "/" + maxHealth + 
                          " (" + (healthPercentage * 100) + "%) | Threshold: " + (HEALTH_THRESHOLD * 100) + 
                          "% | ShouldSwell: " + shouldBeSwelled + " | CurrentState: " + currentState);
        
        // Each branch also requires the opposite current state, so setState runs only on an actual
        // change, and any state other than these two is left alone.
        if (shouldBeSwelled && currentState == NORMAL_STATE) {
            System.out.println("[SwellshieldEffect] TRIGGERING STATE CHANGE TO SWELLED_STATE");
            setState(player, SWELLED_STATE, 0);
            System.out.println("[SwellshieldEffect] After setState, new state: " + getCurrentState(player));
        } else if (!shouldBeSwelled && currentState == SWELLED_STATE) {
            System.out.println("[SwellshieldEffect] TRIGGERING STATE CHANGE TO NORMAL_STATE");
            setState(player, NORMAL_STATE, 0);
        }
    }
    
    /**
     * Create effects when entering swelled state
     */
    private void createSwellActivationEffects(Player player, ServerLevel level) {
        // Create defensive ring effect
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 0.5, 0),
                          ParticleTypes.f_123795_, 1.0f, 6, 0.2f);
        
        // Create swelling burst effect
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1, 0),
                              ParticleTypes.f_123784_, ACTIVATION_PARTICLE_COUNT);
        
        // Play swelling sound
        MethodCreationFactory.playSound(player, SoundEvents.f_12291_, 1.0f, 0.8f);
    }
    
    /**
     * Create effects when leaving swelled state
     */
    private void createSwellDeactivationEffects(Player player, ServerLevel level) {
        // Create deflation effect
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 0.5, 0),
                         ParticleTypes.f_123762_, 0.8f, TRANSITION_PARTICLE_COUNT, 0.1f);
        
        // Play deflation sound
        MethodCreationFactory.playSound(player, SoundEvents.f_12290_, 0.8f, 1.2f);
    }
    
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Clean up environmental particles
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        // Only the particle schedule keyed by the player's UUID is cleared before the superclass
        // runs.
        super.m_6386_(entity, attributeMap, amplifier);
    }
}
