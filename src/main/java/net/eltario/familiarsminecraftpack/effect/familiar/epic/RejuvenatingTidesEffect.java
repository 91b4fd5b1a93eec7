/*
 * Gives water breathing at all times and, while the player is underwater, an underwater state that
 * the base class queries for regeneration. The server-side tick handler samples submersion every
 * 20 ticks and compares it with the last sample, kept per UUID in a static map. It calls setState
 * only when the value changed or was never recorded, and onStateChanged adds particles and a sound
 * on entering water. It also drives the shared environmental particle schedule, which removal
 * clears. No familiar ability check is made here.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.HashMap;
import java.util.Map;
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

public class RejuvenatingTidesEffect extends MobEffectFactory {
    
    private static final int LAND_STATE = 0;
    private static final int UNDERWATER_STATE = 1;
    
    /**
     * Amplifier used for effect type 11 in both states.
     */
    private static final int REGEN_AMPLIFIER = 1;

    public RejuvenatingTidesEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    /**
     * Last sampled underwater flag per player; a missing entry means no sample yet and forces a
     * setState on the next check.
     */
    private static final Map<UUID, Boolean> PREVIOUS_UNDERWATER_STATE = new HashMap<>();
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:rejuvenating_tides";
    }
    
    @Override
    public int getDefaultState() {
        return LAND_STATE;
    }
    
    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) {
            return;
        }
        
        if (newState == UNDERWATER_STATE) {
            // Only entering water has feedback; surfacing changes the state silently.
            level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 5, 0.3, 0.3, 0.3, 0.05);
            MethodCreationFactory.playSound(player, SoundEvents.f_11871_, 0.3F, 1.2F);
        }
    }
    
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        // Regeneration is offered only in the underwater state; unknown states add nothing.
        return switch (state) {
            case LAND_STATE -> false;
            case UNDERWATER_STATE -> effectType.equals("regeneration");
            default -> false;
        };
    }
    
    @Override
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        // State does not matter here: type 11 always gets REGEN_AMPLIFIER and other types keep
        // globalAmplifier, while hasEffectInState decides whether it applies.
        return switch (effectType) {
            case 11 -> REGEN_AMPLIFIER;
            default -> globalAmplifier;
        };
    }
    
    @Override
    protected boolean hasWaterBreathing() {
        return true;
    }
    
    @Override
    protected int getWaterBreathingAmplifier(int globalAmplifier) {
        // Fixed at 0 whatever the global amplifier.
        return 0;
    }
    
    @Override
    public void m_6742_(LivingEntity livingEntity, int amplifier) {
        super.m_6742_(livingEntity, amplifier);

        // Server-side player logic only from here on
        if (!(livingEntity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }

        // Underwater state transition logic
        if (livingEntity.f_19797_ % 20 == 0) {
            processUnderwaterStateTransition(player, livingEntity.f_19797_);
        }

        // Scheduled ambient particles
        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123804_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    private void processUnderwaterStateTransition(Player player, int currentTick) {
        UUID playerId = player.m_142081_();
        boolean currentlyUnderwater = MethodCreationFactory.isPlayerUnderwater(player);
        Boolean wasUnderwater = PREVIOUS_UNDERWATER_STATE.get(playerId);
        
        // The null case covers the first sample, which sets the state even when it matches
        // LAND_STATE; after that, only real changes call setState.
        if (wasUnderwater == null || wasUnderwater != currentlyUnderwater) {
            if (currentlyUnderwater) {
                setState(player, UNDERWATER_STATE, 0L);
            } else {
                setState(player, LAND_STATE, 0L);
            }
            // Recorded after setState, so the map holds the flag that was last applied.
            PREVIOUS_UNDERWATER_STATE.put(playerId, currentlyUnderwater);
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // The particle schedule is cleared before the base removal runs.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
