/*
 * Gives players wither-on-hit and slowness-on-hit through base class hooks with fixed amplifiers
 * and durations. On the server side it also keeps MobEffects.f_19615_ off the player. The tick
 * path removes that effect on ticks where the tick count is a multiple of 5, and spawns ambient
 * particles on a per-UUID schedule. Between those ticks, the static onWitherDamage handler catches
 * hurt events. If the player holds this effect and f_19615_, and the source is
 * DamageSource.f_19320_, it cancels the damage and removes f_19615_ at once. Unlike the other
 * effects here, neither path runs an ability check.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Withering Aura Effect - Epic Tier Familiar
 * Wither immunity, plus wither and slowness when attacking enemies.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class WitheringAuraEffect extends MobEffectFactory {

    /**
     * Read as player.f_19797_ % 5: tick 15 gives 0 and strips the effect, while tick 12 gives 2
     * and skips it.
     */
    private static final int WITHER_REMOVAL_INTERVAL = 5;

    public WitheringAuraEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:withering_aura";
    }

    @Override
    protected boolean hasWitherOnHit() {
        return true;
    }

    @Override
    protected boolean hasSlownessOnHit() {
        return true;
    }

    /**
     * The value is fixed and ignores globalAmplifier; the same holds for the slowness amplifier
     * and both durations below.
     */
    @Override
    protected int getWitherOnHitAmplifier(int globalAmplifier) {
        return 1; // Apply Wither II (amplifier 1) - level 2
    }

    @Override
    protected int getSlownessOnHitAmplifier(int globalAmplifier) {
        return 1; // Apply Slowness II (amplifier 1) - level 2
    }

    @Override
    protected int getWitherOnHitDuration(int globalAmplifier) {
        return 100; // 5 seconds for wither
    }

    @Override
    protected int getSlownessOnHitDuration(int globalAmplifier) {
        // 60 ticks is 3 seconds at the standard 20 ticks per second.
        return 60; // 3 seconds for slowness
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Client-side calls do nothing at all here, including the particle scheduling.
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Periodically strip any wither effect from the player
            if (player.f_19797_ % WITHER_REMOVAL_INTERVAL == 0) {
                if (player.m_21023_(MobEffects.f_19615_)) {
                    player.m_21195_(MobEffects.f_19615_);
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        // Sends 3 particles around a point one block above the player's feet, with
                        // 0.2 spread on each axis and speed 0.02.
                        serverLevel.m_8767_(
                                ParticleTypes.f_123762_,
                                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                                3, 0.2, 0.2, 0.2, 0.02
                        );
                    }
                }
            }
            
            // Add subtle ambient particles
            UUID playerUUID = player.m_142081_();
            int currentTick = player.f_19797_;
            
            // Spawning happens only when the schedule says it is due, and each spawn books the
            // next slot for this UUID.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerUUID, currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123762_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(playerUUID, currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up when effect is removed
        if (entity instanceof Player player) {
            // Drops the per-UUID schedule so the particle state does not outlive the effect.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }

    /**
     * HIGHEST priority lets the cancellation happen before lower-priority hurt handlers see the
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onWitherDamage(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Check if player has withering aura effect first
            boolean hasWitheringAura = false;
            // An instanceof test means any subclass of WitheringAuraEffect also counts as having
            // the aura.
            for (MobEffectInstance effectInstance : player.m_21220_()) {
                if (effectInstance.m_19544_() instanceof WitheringAuraEffect) {
                    hasWitheringAura = true;
                    break;
                }
            }
            
            if (!hasWitheringAura) {
                return; // Early exit - no aura means no processing
            }
            
            // Check if taking wither damage - cancel it if player has wither AND effect
            boolean isWitherDamage = player.m_21023_(MobEffects.f_19615_) && event.getSource() == DamageSource.f_19320_;
            
            // Both conditions are needed, and the source is compared by reference, so any other
            // damage source passes through unchanged.
            if (isWitherDamage) {
                // Cancel the damage completely (no damage applied)
                event.setCanceled(true);
                
                // Remove the wither effect
                player.m_21195_(MobEffects.f_19615_);
                
                // Create visual effect
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                // With a null level, the damage is still cancelled and the effect removed, but no
                // particles or sound are produced.
                if (serverLevel != null) {
                    serverLevel.m_8767_(
                            ParticleTypes.f_123762_,
                            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                            8, 0.3, 0.3, 0.3, 0.05
                    );
                // Sits inside the null check, so the sound plays only together with the 8-particle
                // burst.
                MethodCreationFactory.playSound(
                        player,
                        SoundEvents.f_12557_,

                        0.3F,
                        1.5F
                    );
                }
            }
        }
        // No else clause - if not a player, just return without doing anything
    }

    /**
     * True for any input, so the tick-based stripping and particles run every tick.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Apply effect every tick to maintain it
        return true;
    }
}
