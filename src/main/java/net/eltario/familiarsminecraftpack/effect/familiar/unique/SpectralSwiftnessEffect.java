/*
 * Grants a player effect with two states. The base-class hooks for step height, feather falling
 * and knockback resistance are switched on at amplifier 1 regardless of state, while the strength
 * and speed keys and effect types 2 and 9 apply only in the lightning-charged state. A lightning
 * hurt event on a player holding the effect switches it to the charged state for 200 ticks and
 * cancels that damage, and onStateChanged then shows particles and a chat message. Each
 * server-side tick checks state expiry and spawns ambient particles whose type depends on the
 * current state. Removal clears this player's particle schedule.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarSkeletonHorse;

/**
 * Spectral Swiftness Effect - always grants step height, feather falling and knockback resistance
 * States:
 * - NORMAL (0): No strength or speed boost
 * - LIGHTNING_CHARGED (1): Strength and speed boost for 200 ticks after being struck by lightning
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SpectralSwiftnessEffect extends MobEffectFactory {
    
    // State constants
    private static final int NORMAL_STATE = 0;
    private static final int LIGHTNING_CHARGED_STATE = 1;
    
    public SpectralSwiftnessEffect(MobEffectCategory mobEffectCategory, int color, ResourceLocation texture, int particleColor) {
        super(mobEffectCategory, color, texture, particleColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:spectral_swiftness";
    }
    
    @Override
    public int getDefaultState() {
        return NORMAL_STATE;
    }
    
    // Enable automatic MobEffects
    @Override
    protected boolean hasStepHeight() { return true; }
    
    @Override
    protected boolean hasFeatherFalling() { return true; }
    
    @Override
    protected boolean hasKnockbackResistance() { return true; }
    
    /**
     * Only the charged state reports the strength and speed keys; state 0 and any unknown state
     * report none.
     */
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        return switch (state) {
            case NORMAL_STATE -> false;
            case LIGHTNING_CHARGED_STATE -> effectType.equals("strength") || effectType.equals("speed");
            default -> false;
        };
    }
    
    @Override
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        // Types 2 and 9 get amplifier 4 while charged and 0 otherwise, so state 1 with type 9
        // gives 4 and state 0 with type 9 gives 0. Every other type keeps the global amplifier.
        return switch (effectType) {
            case 2 -> state == LIGHTNING_CHARGED_STATE ? 4 : 0;
            case 9 -> state == LIGHTNING_CHARGED_STATE ? 4 : 0;
            default -> globalAmplifier;
        };
    }

    
    @Override
    protected int getStepHeightAmplifier(int globalAmplifier) {
        // Fixed at 1, ignoring the global amplifier, as in the two hooks below.
        return 1;
    }
    
    @Override
    protected int getFeatherFallingAmplifier(int globalAmplifier) {
        return 1;
    }
    
    @Override
    protected int getKnockbackResistanceAmplifier(int globalAmplifier) {
        return 1;
    }
    
    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        // Entering the charged state from any old state gives the burst and the message; the
        // message is sent even when no server level is found.
        if (newState == LIGHTNING_CHARGED_STATE) {
            // Lightning charge achieved
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_175830_,
                    12
                );
            }
            MethodCreationFactory.displayPlayerMessage(
                player,
                "Lightning courses through your spectral form!",
                ChatFormatting.YELLOW
            );
            
        } else if (oldState == LIGHTNING_CHARGED_STATE && newState == NORMAL_STATE) {
            // Lightning charge ended
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // Reached only for a change from charged back to normal; any other transition shows
            // nothing.
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123746_,
                    8
                );
            }
        }
    }
    
    @SubscribeEvent
    public static void onPlayerStruckByLightning(LivingHurtEvent event) {
        // Both checks must pass: the damage source's id string must be lightningBolt and the
        // player must carry the effect, otherwise the event is left untouched.
        if (event.getEntity() instanceof Player player) {
            // Check if it's lightning damage
            if (!event.getSource().m_19385_().equals("lightningBolt")) return;
            
            // Check if player has this effect
            if (!player.m_21023_(FamiliarSkeletonHorse.SPECTRAL_SWIFTNESS.get())) return;
            
            MobEffectInstance effectInstance = player.m_21124_(FamiliarSkeletonHorse.SPECTRAL_SWIFTNESS.get());
            // Damage is cancelled only when the held instance's effect really is this class,
            // because setState is called on that instance; 200 ticks is 10 seconds at 20 ticks per
            // second.
            if (effectInstance != null && effectInstance.m_19544_() instanceof SpectralSwiftnessEffect spectralEffect) {
                // Trigger lightning charge for 10 seconds
                spectralEffect.setState(player, LIGHTNING_CHARGED_STATE, 200); // 10 seconds
                
                // Cancel the lightning damage
                event.setCanceled(true);
            }
        }
    }
    
    /**
     * Override the effect tick for custom effect logic
     */
    @Override
    public void m_6742_(LivingEntity livingEntity, int amplifier) {
        // The base tick runs first; everything after it is server-side and for players only.
        super.m_6742_(livingEntity, amplifier);
        
        if (livingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Check if lightning charge has expired and revert to normal
            checkAndHandleStateExpiry(player, amplifier);
            
            // Handle environmental particles
            int currentTick = player.f_19797_;
            // checkAndHandleStateExpiry runs before getCurrentState, so the particle type follows
            // the state left by that call. A particle spawns only when the factory reports the
            // tick is due, and the next one is scheduled right after.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                // Get current state to determine particle type
                int currentState = getCurrentState(player);
                if (currentState == LIGHTNING_CHARGED_STATE) {
                    // Lightning charged particles
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_175830_);
                } else {
                    // Normal spectral particles
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123746_);
                }
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity livingEntity, AttributeMap attributeMap, int amplifier) {
        // Runs for players on either side, and the particle schedule is cleared before the base
        // removal logic.
        if (livingEntity instanceof Player player) {
            // Clean up environmental particles
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(livingEntity, attributeMap, amplifier);
    }
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true for any duration and amplifier makes the game call the tick method every
        // tick, which the expiry check and particle timing rely on.
        return true;
    }

}
