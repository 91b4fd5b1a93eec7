package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Tunnel Rush Effect - Epic Tier Familiar
 * Provides Speed II and Haste II while the effect is active.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class TunnelRushEffect extends MobEffectFactory {

    public TunnelRushEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:tunnel_rush";
    }

    @Override
    protected boolean hasSpeedBoost() {
        return true;
    }

    @Override
    protected int getSpeedAmplifier(int globalAmplifier) {
        // Amplifiers are zero-based, so 1 means level II; the global amplifier is ignored, so the
        // level never scales.
        return 1; // Speed II
    }

    @Override
    protected boolean hasHasteBoost() {
        return true;
    }

    @Override
    protected int getHasteAmplifier(int globalAmplifier) {
        return 1; // Haste II
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        // Only players get the ability check and particles; other entities still receive whatever
        // the superclass tick applies.
        if (entity instanceof Player player) {
            // PREEMPTIVE ABILITY CHECK: Only process if the tunnelRush ability is active
            if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "tunnelRush")) {
                return; // Early exit - no familiar means no processing
            }
            
            // Add subtle ambient particles
            if (!MethodCreationFactory.isClientSide(player)) {
                UUID playerUUID = player.m_142081_();
                int currentTick = player.f_19797_;
                
                // The per-player schedule is keyed by UUID and rescheduled only after a spawn, so
                // the ambient rate stays set by the factory rather than by the tick rate.
                if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerUUID, currentTick)) {
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123762_);
                    EffectCreationFactory.scheduleNextEnvironmentalParticle(playerUUID, currentTick);
                }
            }
        }
    }

    /**
     * Particle schedule entries are dropped before the superclass removes attributes, so no stale
     * per-UUID state outlives the effect.
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up when effect is removed
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Apply effect every tick to maintain it
        return true;
    }
}
