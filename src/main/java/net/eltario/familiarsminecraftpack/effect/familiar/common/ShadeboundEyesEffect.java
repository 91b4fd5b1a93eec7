package net.eltario.familiarsminecraftpack.effect.familiar.common;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * FAMILIAR EFFECT: Shadebound Eyes
 * <p>
 * ABILITY DESCRIPTION:
 * - Grants permanent nightvision when selected
 * - Provides native Minecraft nightvision effect for visibility in dark environments
 * <p>
 * STATE SYSTEM: None - Simple toggle effect with no state management
 * PARTICLES: Utilizes environmental particle system
 * All particle management is delegated to EffectCreationFactory methods
 */
public class ShadeboundEyesEffect extends MobEffectFactory {

    public ShadeboundEyesEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:shadebound_eyes";
    }

    @Override
    protected boolean hasNightVision() {
        return true;
    }

    @Override
    protected int getNightVisionAmplifier(int globalAmplifier) {
        return 0; // Permanent nightvision, no amplifier needed
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The parent tick runs first so it applies the night vision before the server-side
        // particle handling.
        super.m_6742_(entity, amplifier);

        // Only players get particles; other entities still get the parent's behaviour.
        if (!(entity instanceof Player player)) return;

        // Don't process environmental particles on client side
        if (MethodCreationFactory.isClientSide(player)) return;

        // Handle environmental particles using standardized system
        int currentTick = player.f_19797_;
        // Particles fire only when the factory says this player's next scheduled tick has come,
        // and each spawn books the following one.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            // Delegate environmental particle spawning to EffectCreationFactory based on particle set type
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123810_);
            // Rescheduling only after a spawn keeps one pending particle per player at a time.
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    /**
     * Timers are keyed by player UUID, so removal has to clear them or the map keeps an entry for
     * every player who ever had the effect.
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up environmental particle timers for this player
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        // Local cleanup runs before the parent's removal logic.
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true makes the tick hook run every tick at any duration and amplifier, which
        // the particle schedule depends on.
        return true; // Run every tick for environmental particle effects
    }


}
