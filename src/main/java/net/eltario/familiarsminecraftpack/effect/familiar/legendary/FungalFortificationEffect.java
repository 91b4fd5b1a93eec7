/*
 * Drives a two-state mob effect through MobEffectFactory's state API: INACTIVE grants nothing, and
 * ACTIVE enables "health" and "resistance" with fixed amplifiers. On the server, every 10 player
 * ticks, m_6742_ runs checkFungalConditions and calls setState only when the result differs from
 * the stored state. While the state is ACTIVE, it also spawns ambient particles on the shared
 * per-UUID schedule in EffectCreationFactory. m_6386_ removes that schedule entry when the effect
 * ends.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.legendary;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class FungalFortificationEffect extends MobEffectFactory {

    private static final int INACTIVE_STATE = 0;
    private static final int ACTIVE_STATE = 1;
    /**
     * Half-width of the block scan, so the cube checked spans 7 positions on each axis, 343 blocks
     * in all.
     */
    private static final int PROXIMITY_RADIUS = 3;
    /**
     * Conditions are rechecked only on player ticks that are multiples of 10, which keeps the
     * 343-block scan off most ticks.
     */
    private static final int STATE_CHECK_INTERVAL = 10;

    private static final int HEALTH_BOOST_AMPLIFIER = 4;
    private static final int RESISTANCE_AMPLIFIER = 3;

    public FungalFortificationEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:fungal_fortification";
    }

    @Override
    public int getDefaultState() {
        return INACTIVE_STATE;
    }

    @Override
    public boolean hasEffectInState(int state, String effectType) {
        // Any state other than the two constants grants nothing, just like INACTIVE.
        return switch (state) {
            case INACTIVE_STATE -> false;
            case ACTIVE_STATE -> effectType.equals("health") || effectType.equals("resistance");
            default -> false;
        };
    }

    @Override
    public int getAmplifierInState(int state, int effectType, int baseAmplifier) {
        // effectType arrives as an int here but as a String in hasEffectInState, and only the
        // codes 0 and 3 give a non-zero amplifier, and only in ACTIVE.
        return switch (effectType) {
            case 0 -> state == ACTIVE_STATE ? HEALTH_BOOST_AMPLIFIER : 0; // HEALTH_BOOST
            case 3 -> state == ACTIVE_STATE ? RESISTANCE_AMPLIFIER : 0;   // DAMAGE_RESISTANCE
            default -> 0;
        };
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The base tick runs for every entity and every tick, before the player-only and interval
        // checks below.
        super.m_6742_(entity, amplifier);

        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            if (player.f_19797_ % STATE_CHECK_INTERVAL != 0) return;

            boolean conditionsMet = checkFungalConditions(player);
            int currentState = getCurrentState(player);

            // setState is called only on a real transition, so an unchanged result writes nothing.
            if (conditionsMet && currentState == INACTIVE_STATE) {
                setState(player, ACTIVE_STATE, 0);
            } else if (!conditionsMet && currentState == ACTIVE_STATE) {
                setState(player, INACTIVE_STATE, 0);
            }

            // The state is read again so particles can start on the same tick the effect became
            // ACTIVE.
            if (getCurrentState(player) == ACTIVE_STATE) {
                int currentTick = player.f_19797_;

                if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_175833_);
                    EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
                }
            }
        }
    }

    private boolean checkFungalConditions(Player player) {
        BlockPos playerPos = player.m_142538_();

        Block blockUnder = player.f_19853_.m_8055_(playerPos.m_7495_()).m_60734_();
        // All three sets are rebuilt on every call, which happens every 10 ticks per player.
        Set<Block> validGroundBlocks = Set.of(Blocks.f_50195_, Blocks.f_50690_, Blocks.f_50699_);

        Set<Block> nearbyFungalBlocks = Set.of(
                Blocks.f_50180_,
                Blocks.f_50181_,
                Blocks.f_50182_,
                Blocks.f_50072_,
                Blocks.f_50073_,
                Blocks.f_50691_,
                Blocks.f_50700_
        );

        Set<Item> validMushroomItems = Set.of(
                Items.f_42093_,
                Items.f_42541_,
                Items.f_42488_,
                Items.f_41952_,
                Items.f_41953_,
                Items.f_41955_,
                Items.f_41954_,
                Items.f_42022_,
                Items.f_42023_,
                Items.f_42024_
        );

        boolean hasMushroomInInventory = player.m_150109_().m_18949_(validMushroomItems);
        boolean standingOnValidBlock = validGroundBlocks.contains(blockUnder);
        // Visits every position from -3 to +3 on each axis around playerPos, and anyMatch stops at
        // the first block found in nearbyFungalBlocks.
        boolean nearFungalBlock = BlockPos.m_121990_(
                playerPos.m_142082_(-PROXIMITY_RADIUS, -PROXIMITY_RADIUS, -PROXIMITY_RADIUS),
                playerPos.m_142082_(PROXIMITY_RADIUS, PROXIMITY_RADIUS, PROXIMITY_RADIUS)
        ).anyMatch(pos -> nearbyFungalBlocks.contains(player.f_19853_.m_8055_(pos).m_60734_()));

        // Any one condition is enough to activate; the inventory check and the cube scan above are
        // both evaluated before this line whatever the ground block is.
        return standingOnValidBlock || nearFungalBlock || hasMushroomInInventory;
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Drops the per-UUID particle schedule before the base removal logic runs.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
