/*
 * Gives players an armor boost and clears a specific effect from them while this effect is active.
 * The armor boost is declared through the base class hooks (hasArmorBoost, getArmorAmplifier). The
 * per-tick work runs in m_6742_, and only for players who pass the "voidCarapace" ability check.
 * For those players, processLevitationProtection removes MobEffects.f_19620_ with a particle burst
 * and a sound, throttled to an interval of 5. The same players also get ambient particles,
 * scheduled per player UUID. When the effect ends, m_6386_ drops that UUID's particle schedule
 * before the base cleanup runs.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Void Carapace Effect - Epic Tier Familiar
 * Provides an armor boost while the effect is active.
 * Negates levitation effect.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class VoidCarapaceEffect extends MobEffectFactory {

    // Levitation protection feedback constants
    private static final float LEVITATION_BLOCK_VOLUME = 0.3F;
    /**
     * Pitch above 1.0 raises the sound's tone, so it plays higher than normal.
     */
    private static final float LEVITATION_BLOCK_PITCH = 1.2F;
    /**
     * Number of particles in the burst each time the effect is stripped.
     */
    private static final int PROTECTION_PARTICLE_COUNT = 5;

    public VoidCarapaceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:void_carapace";
    }

    @Override
    protected boolean hasArmorBoost() {
        return true;
    }

    /**
     * Ignores globalAmplifier, so the armor level stays the same whatever amplifier the effect was
     * applied with.
     */
    @Override
    protected int getArmorAmplifier(int globalAmplifier) {
        return 2;
    }

    /**
     * Returns true for any duration and amplifier, so m_6742_ is driven on every tick.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Apply effect every tick to maintain it
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The base class runs first, so the armor boost still applies to players who fail the
        // ability check below.
        super.m_6742_(entity, amplifier);

        if (entity instanceof Player player) {
            // PREEMPTIVE ABILITY CHECK: Only process if the voidCarapace ability is active
            if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "voidCarapace")) {
                // Returning here skips both the effect stripping and the ambient particles.
                return; // Early exit - no familiar means no processing
            }

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // A null level skips the protection but not the particle block below.
            if (serverLevel != null) {
                processLevitationProtection(player, serverLevel);
            }
            
            // Add subtle ambient particles
            if (!MethodCreationFactory.isClientSide(player)) {
                UUID playerUUID = player.m_142081_();
                int currentTick = player.f_19797_;
                
                // Ask, spawn, then reschedule, all keyed by UUID and tick count, so the spacing
                // between particles is tracked per player.
                if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerUUID, currentTick)) {
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123810_);
                    EffectCreationFactory.scheduleNextEnvironmentalParticle(playerUUID, currentTick);
                }
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up when effect is removed
        if (entity instanceof Player player) {
            // Removes this player's particle schedule so it does not outlive the effect.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }

    private void processLevitationProtection(Player player, ServerLevel serverLevel) {
        // Both the removal and its feedback are throttled, so an effect applied between checks can
        // last up to the interval.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return; // Throttle levitation check to every 5th tick
        
        // Feedback plays only when something was actually removed, not on every throttled tick.
        if (player.m_21023_(MobEffects.f_19620_)) {
            // Remove levitation effect
            player.m_21195_(MobEffects.f_19620_);

            // Create particle explosion
            EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    player.m_20182_().m_82520_(0, 1, 0), // One block above the player's position
                    ParticleTypes.f_123760_,
                    PROTECTION_PARTICLE_COUNT
            );

            // Play protection sound
            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_12412_,
                    LEVITATION_BLOCK_VOLUME,
                    LEVITATION_BLOCK_PITCH
            );
        }
    }
}
