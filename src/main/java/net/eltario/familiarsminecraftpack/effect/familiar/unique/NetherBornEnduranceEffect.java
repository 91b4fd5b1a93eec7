package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarZoglin;

/**
 * Nether Born Endurance Effect - Extends MobEffectFactory
 * States:
 * - HEALTHY (0): No regeneration when at full health
 * - INJURED (1): Gain regeneration effect when not at full health
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class NetherBornEnduranceEffect extends MobEffectFactory {
    
    // State constants
    private static final int HEALTHY_STATE = 0;
    /**
     * The state only flips on health, and each transition is set with the largest int duration, so
     * it effectively never times out on its own.
     */
    private static final int INJURED_STATE = 1;
    
    // Effect type IDs for state-based system
    private static final int REGENERATION_TYPE = 11;
    
    public NetherBornEnduranceEffect(MobEffectCategory mobEffectCategory, int color, ResourceLocation texture, int particleColor) {
        super(mobEffectCategory, color, texture, particleColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:nether_born_endurance";
    }
    
    /**
     * Default state is HEALTHY
     */
    @Override
    public int getDefaultState() {
        return HEALTHY_STATE;
    }
    
    /**
     * Define which states have which effects
     * - HEALTHY: No effects (full health)
     * - INJURED: Regeneration (< 100% health)
     */
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        // Only the injured state grants regeneration. Any other state grants nothing.
        return switch (state) {
            case INJURED_STATE -> effectType.equals("regeneration");
            
            default -> false;
        };
    }
    
    /**
     * Define effect amplifiers for each state
     */
    @Override
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        // This gives amplifier 1 (level II) whenever the state is injured. Effect types not
        // handled here fall back to the global amplifier.
        return switch (effectType) {
            // Regeneration: amplifier 1 when injured, 0 when healthy
            case REGENERATION_TYPE -> state == INJURED_STATE ? 1 : 0;
            
            default -> globalAmplifier;
        };
    }
    
    /**
     * Override the effect tick to handle dynamic state transitions
     */
    @Override
    public void m_6742_(LivingEntity livingEntity, int amplifier) {
        super.m_6742_(livingEntity, amplifier);
        
        if (livingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Simple health-based state transitions
            int currentState = getCurrentState(player);
            // The comparison is strict, so a player at exactly maximum health counts as healthy.
            boolean isInjured = player.m_21223_() < player.m_21233_();
            
            // A state is set only on an actual change, so onStateChanged's particles fire once per
            // transition rather than every tick.
            if (isInjured && currentState == HEALTHY_STATE) {
                setState(player, INJURED_STATE, Integer.MAX_VALUE);
            } else if (!isInjured && currentState == INJURED_STATE) {
                setState(player, HEALTHY_STATE, Integer.MAX_VALUE);
            }
        }
    }
    
    /**
     * Handle state transitions with particle effects
     */
    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        // Get server level for particle effects
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // Only HEALTHY to INJURED and back produce particles. Any other pair of states is ignored.
        if (oldState == HEALTHY_STATE && newState == INJURED_STATE) {
            // Entering injured state - gaining regeneration
            EffectCreationFactory.createParticleExplosion(
                serverLevel,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123746_,
                3
            );
        } else if (oldState == INJURED_STATE && newState == HEALTHY_STATE) {
            // Back to healthy - losing regeneration
            EffectCreationFactory.createParticleExplosion(
                serverLevel,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123746_,
                2
            );
        }
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    
    /**
     * Player tick handler to make nearby Hoglins passive around any player with Nether Born Endurance.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only process END phase to avoid double execution
        if (event.phase != TickEvent.Phase.END) return;
        
        Player player = event.player;
        // Client-side ticks are skipped so that targets are cleared only on the server.
        if (player.f_19853_.m_5776_()) return;
        
        // Quick check with early return
        if (!player.m_21023_(FamiliarZoglin.NETHER_BORN_ENDURANCE.get())) return;
        
        // Only check every 20 ticks (1 second)
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) return;
        
        // Find nearby Hoglins
        List<Hoglin> nearbyHoglins = MethodCreationFactory.findNearbyEntities(player, Hoglin.class, 16.0);
        // Returns before fetching the server level when there are no hoglins nearby.
        if (nearbyHoglins.isEmpty()) return;
        
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // Process each nearby Hoglin
        for (Hoglin hoglin : nearbyHoglins) {
            // Dead hoglins are skipped.
            if (hoglin.m_6084_()) {
                // Make the Hoglin forget about players
                hoglin.m_6710_(null);
                hoglin.m_6703_(null);
                hoglin.m_6274_().m_21936_(MemoryModuleType.f_26372_);
                
                // Add a tiny calming particle effect
                serverLevel.m_8767_(
                    ParticleTypes.f_123750_,
                    hoglin.m_20185_(),
                    hoglin.m_20186_() + 1.5,
                    hoglin.m_20189_(),
                    2,  // Count
                    0.5, 0.5, 0.5,  // Spread
                    0.1  // Speed
                );
            }
        }
    }
}
