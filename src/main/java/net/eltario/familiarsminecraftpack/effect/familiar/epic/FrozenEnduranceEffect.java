/*
 * Turns on the base class health boost and cold resistance, and for players on the server side
 * that pass the "frozenEndurance" ability checks, speeds x and z motion inside Blocks.f_152499_
 * and emits particles. Ambient particles use the shared EffectCreationFactory schedule keyed by
 * player UUID, in the order check, spawn, schedule. The removal hook clears that player's schedule
 * entry before the base class removal runs.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FrozenEnduranceEffect extends MobEffectFactory {
    /**
     * Applied to the x and z motion only, with y kept as is; for example a motion of (0.2, -0.1,
     * 0.1) becomes (0.3, -0.1, 0.15).
     */
    private static final double POWDER_SNOW_SPEED_MULTIPLIER = 1.5;
    /**
     * Compared against m_165925_ of the motion read before the boost, so a trail needs that value
     * above 0.01.
     */
    private static final double MOVEMENT_THRESHOLD = 0.01;
    private static final int FROST_TRAIL_PARTICLE_COUNT = 3;
    private static final double PARTICLE_SPREAD_X = 0.3;
    private static final double PARTICLE_SPREAD_Y = 0.1;
    private static final double PARTICLE_SPREAD_Z = 0.3;
    private static final double PARTICLE_SPEED = 0.02;
    private static final double PARTICLE_Y_OFFSET = 0.1;

    public FrozenEnduranceEffect(MobEffectCategory category, int color, ResourceLocation icon, int particleColor) {
        super(category, color, icon, particleColor);
    }

    @Override
    protected String getEffectRegistryName() { return "familiarsminecraftpack:frozen_endurance"; }

    @Override
    protected boolean hasHealthBoost() {
        return true;
    }

    /**
     * Ignores globalAmplifier, so the health boost is amplifier 2 at every effect level, and the
     * cold resistance below is always 0.
     */
    @Override
    protected int getHealthAmplifier(int globalAmplifier) {
        return 2;
    }

    @Override
    protected boolean hasColdResistance() {
        return true;
    }

    @Override
    protected int getColdResistanceAmplifier(int globalAmplifier) {
        return 0;
    }

    /**
     * super runs before any check, so the base class behaviour applies to every entity. The
     * movement and particle code below runs only for server-side players that pass the ability
     * checks.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "frozenEndurance")) return;

        handlePowderSnowMovement(player);

        // The three particle calls share per-player state keyed by this UUID and use the same
        // currentTick for the check and the scheduling.
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_175821_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
        }
    }

    /**
     * Reads the block at m_142538_ of the player and returns at once unless it is
     * Blocks.f_152499_, so the reset, boost and trail all need that block.
     */
    private void handlePowderSnowMovement(Player player) {
        BlockState inBlock = player.f_19853_.m_8055_(player.m_142538_());
        if (inBlock.m_60734_() != Blocks.f_152499_) return;

        // Sets m_146888_ back to 0 whenever it is positive while the player stays in that block.
        if (player.m_146888_() > 0) {
            player.m_146917_(0);
        }
        
        // movement keeps the original motion; the boosted vector replaces the player's motion, and
        // f_19864_ is set to true with each boost.
        Vec3 movement = player.m_20184_();
        if (movement.m_165925_() > 0) {
            Vec3 boosted = new Vec3(
                movement.f_82479_ * POWDER_SNOW_SPEED_MULTIPLIER,
                movement.f_82480_,
                movement.f_82481_ * POWDER_SNOW_SPEED_MULTIPLIER
            );
            player.m_20256_(boosted);
            player.f_19864_ = true;
        }
        
        // Needs m_20096_ to be true and the pre-boost value above 0.01, so a value of 0.005 gets
        // the boost but no trail. The 3 particles are centred 0.1 above the player, with spreads
        // 0.3, 0.1, 0.3 and speed 0.02.
        if (player.m_20096_() && movement.m_165925_() > MOVEMENT_THRESHOLD) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                level.m_8767_(
                    ParticleTypes.f_175821_,
                    player.m_20185_(),
                    player.m_20186_() + PARTICLE_Y_OFFSET,
                    player.m_20189_(),
                    FROST_TRAIL_PARTICLE_COUNT,
                    PARTICLE_SPREAD_X,
                    PARTICLE_SPREAD_Y,
                    PARTICLE_SPREAD_Z,
                    PARTICLE_SPEED
                );
            }
        }
    }

    /**
     * Only players have a particle entry to clear; other entities go straight to super.
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }

        super.m_6386_(entity, attributeMap, amplifier);
    }

    /**
     * Returns true for every duration and amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
