/*
 * Runs a fire aura around server-side players who have this effect. On every call it first handles
 * the factory's per-UUID ambient particle schedule. Then, only when the player's tick counter is a
 * multiple of 20, it finds living entities within 5.0 and passes FIRE_DURATION_SECONDS to m_20254_
 * on each of them except the player. Removal of the effect clears the particle schedule before the
 * base class runs.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class MoltenAuraEffect extends MobEffectFactory {

    private static final double AURA_RADIUS = 5.0;
    /**
     * Passed straight to m_20254_ for every target on each pulse.
     */
    private static final int FIRE_DURATION_SECONDS = 5;
    private static final int AURA_CHECK_INTERVAL = 20; // Every second

    public MoltenAuraEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:molten_aura";
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player)) return;
        if (MethodCreationFactory.isClientSide(player)) return;

        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123744_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }

        // This gate comes after the particle step, so the ambient particles keep their own
        // schedule. Example: counter values 20 and 40 pulse, while 21 through 39 do not.
        if (currentTick % AURA_CHECK_INTERVAL != 0) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        List<LivingEntity> nearbyEntities = MethodCreationFactory.findNearbyEntities(player, LivingEntity.class, AURA_RADIUS);
        // The player is removed in case the search returns it, so the aura never targets its own
        // holder.
        nearbyEntities.removeIf(e -> e == player);

        for (LivingEntity target : nearbyEntities) {
            target.m_20254_(FIRE_DURATION_SECONDS);
            // The burst is placed half of m_20206_() above the target's position, with 3 particles
            // per target on each pulse.
            EffectCreationFactory.createParticleExplosion(
                serverLevel,
                target.m_20182_().m_82520_(0, target.m_20206_() / 2, 0),
                ParticleTypes.f_123744_,
                3
            );
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // The schedule is cleared before delegating, so nothing is left behind for this UUID.
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
