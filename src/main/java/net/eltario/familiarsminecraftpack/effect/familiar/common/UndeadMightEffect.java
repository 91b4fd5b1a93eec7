package net.eltario.familiarsminecraftpack.effect.familiar.common;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarZombie;

/**
 * FAMILIAR EFFECT: Undead Might
 * Used by: FamiliarZombie
 * <p>
 * ABILITY DESCRIPTION:
 * - Simple permanent strength buff
 * - Provides Strength I when toggled on
 * - Shows particles on targets hit while the effect is active
 * <p>
 * STATE SYSTEM: None - Simple toggle effect with no state management
 * PARTICLES: Utilizes environmental particle system (particle_soul with low chance)
 * All particle management is delegated to EffectCreationFactory methods
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class UndeadMightEffect extends MobEffectFactory {

    public UndeadMightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:undead_might";
    }

    @Override
    protected boolean hasStrengthBoost() {
        return true;
    }

    @Override
    protected int getStrengthAmplifier(int globalAmplifier) {
        return 0; // Permanent strength boost
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player)) return;

        // Don't process environmental particles on client side
        if (MethodCreationFactory.isClientSide(player)) return;

        // Handle environmental particles using standardized system
        int currentTick = player.f_19797_;
        // Particle timing is stored per player UUID in the factory and is cleared when the effect
        // is removed.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            // Delegate environmental particle spawning to EffectCreationFactory based on particle set type
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123746_); // particle_soul
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up environmental particle timers for this player
        if (entity instanceof Player player) {
            // Removal drops this player's particle timer so the shared map does not grow.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true makes the tick hook run every tick for the particle scheduler.
        return true; // Run every tick for environmental particle effects
    }

    // ===== Combat Particle Effects =====
    /**
     * Only show Undead Might particles during actual combat
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Only attacks whose causing entity is a player count. Arrows and other projectiles count
        // too when their source reports the shooter.
        if (event.getSource().m_7639_() instanceof Player player) {

            // Only show particles during active combat
            if (player.m_21023_(FamiliarZombie.UNDEAD_MIGHT.get()) && !event.getEntity().f_19853_.f_46443_) {
                ServerLevel level = (ServerLevel) player.f_19853_;
                // Three particles at half the target's height, with a small spread, for each
                // attack event.
                level.m_8767_(
                        ParticleTypes.f_123746_, // particle_soul
                        event.getEntity().m_20185_(),
                        event.getEntity().m_20186_() + (event.getEntity().m_20206_() * 0.5),
                        event.getEntity().m_20189_(),
                        3, 0.1, 0.1, 0.1, 0.05 // Quick burst for each hit
                );
            }
        }
    }
}
