/*
 * Turns blocks beneath a player into f_50449_ for a limited time and reverts them later. Each call
 * on the server scans the 5x5 layer one block below the player's block position. Every position
 * whose fluid and block checks pass is first recorded through
 * PersistentDataFactory.trackTemporaryBlock under the active familiar id, then set to f_50449_.
 * The same call hands the scanned positions to cleanupExpiredBlocks, which turns a tracked block
 * back into f_49990_ once it is outside that layer and past its stored time. Removing the effect
 * runs cleanupAllIceBlocks, which reverts every tracked block at once. The only shared state is
 * the tracked-block data in PersistentDataFactory, keyed by BLOCK_PREFIX plus coordinates.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;

/**
 * FrostWalkerEffect freezes still water around the player into
 * temporary ice that melts back to water
 */
public class FrostWalkerEffect extends BaseEmptyEffect {
    /**
     * Half-width of the scan: -2..2 on both x and z gives 25 positions, all one y below the
     * player.
     */
    private static final int ICE_RADIUS = 2;
    /**
     * Passed to trackTemporaryBlock. A block reverts only after its stored time has passed and it
     * has also left the scan area, so ice under a standing player can outlast this.
     */
    private static final int ICE_DURATION_TICKS = 60;
    /**
     * The cleanup methods rebuild keys as BLOCK_PREFIX + "x,y,z" and pass them to
     * removePersistentKeys, so this has to agree with the key format trackTemporaryBlock uses. For
     * example, position (10, 62, -3) gives block_10,62,-3.
     */
    private static final String BLOCK_PREFIX = "block_";
    private static final int SNOW_PARTICLE_COUNT = 3;
    private static final float ICE_CRACK_VOLUME = 0.1f;
    private static final float ICE_CRACK_PITCH = 1.2f;
    private static final int ICE_PARTICLE_COUNT = 3;
    private static final float WATER_DROP_VOLUME = 0.01f;
    private static final float WATER_DROP_PITCH = 1.0f;

    /**
     * Constructor for FrostWalkerEffect
     * Must match the signature expected by BaseEmptyEffect
     */
    public FrostWalkerEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor
        );
    }

    /**
     * The effect ticks every game tick
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    /**
     * Reverts all tracked ice when the effect is removed
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Only players have tracked blocks; for other entities only super runs.
        if (entity instanceof Player player) {
            cleanupAllIceBlocks(player);
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    /**
     * This effect handles freezing water in an area around the player
     * and cleans up expired ice blocks
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player player)) return;

        if (MethodCreationFactory.isClientSide(player)) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        BlockPos playerPos = player.m_142538_();
        // Holds every scanned position, frozen or not. cleanupExpiredBlocks skips these, so blocks
        // still under the player are not reverted.
        Set<BlockPos> currentIcePositions = new HashSet<>();

        // Track current ice positions for cleanup
        for (int i = -ICE_RADIUS; i <= ICE_RADIUS; i++) {
            for (int j = -ICE_RADIUS; j <= ICE_RADIUS; j++) {
                BlockPos checkPos = playerPos.m_142082_(i, -1, j);
                currentIcePositions.add(checkPos.m_7949_());

                // The freeze requires the block not to be f_50449_, so an already frozen position
                // is not tracked again and its stored time is not refreshed while the player stays
                // on it.
                if (player.f_19853_.m_6425_(checkPos).m_192917_(Fluids.f_76193_) &&
                        player.f_19853_.m_6425_(checkPos).m_76170_() &&
                        player.f_19853_.m_8055_(checkPos).m_60713_(Blocks.f_49990_) &&
                        !player.f_19853_.m_8055_(checkPos).m_60713_(Blocks.f_50449_)) {

                    // Track the block so it can revert to water later
                    ResourceLocation familiarId = FamiliarEventHandler.getActiveFamiliarId(player);
                    // Tracking happens before the block is changed, and the familiar id is looked
                    // up again for each frozen position.
                    PersistentDataFactory.trackTemporaryBlock(player, familiarId, checkPos, ICE_DURATION_TICKS);

                    // Freeze the water
                    player.f_19853_.m_46597_(checkPos, Blocks.f_50449_.m_49966_());
                    EffectCreationFactory.createParticleExplosion(
                            serverLevel,
                            new Vec3(checkPos.m_123341_() + 0.5, checkPos.m_123342_() + 1, checkPos.m_123343_() + 0.5),
                            ParticleTypes.f_175821_,
                            SNOW_PARTICLE_COUNT
                    );
                    // The sound plays once per block frozen in this call, so up to 25 times in a
                    // single tick.
                    MethodCreationFactory.playSound(player, SoundEvents.f_11986_, ICE_CRACK_VOLUME, ICE_CRACK_PITCH);
                }
            }
        }

        // Clean up ice blocks that are no longer within radius and have expired
        cleanupExpiredBlocks(player, currentIcePositions, serverLevel);
    }

    /**
     * Cleans up ice blocks that have expired and are no longer within the player's radius
     */
    private void cleanupExpiredBlocks(Player player, Set<BlockPos> currentRadius, ServerLevel level) {
        ResourceLocation familiarId = FamiliarEventHandler.getActiveFamiliarId(player);
        if (familiarId == null) return;

        // Use the factory method to get all tracked blocks
        Map<BlockPos, Long> trackedBlocks = PersistentDataFactory.getAllTrackedBlocks(
                player, familiarId, BLOCK_PREFIX);

        // Nothing tracked means nothing to revert.
        if (trackedBlocks.isEmpty()) return;

        long currentTime = level.m_46467_();
        List<BlockPos> expiredBlocks = new ArrayList<>();
        List<String> keysToRemove = new ArrayList<>();

        // Identify expired blocks
        for (Map.Entry<BlockPos, Long> entry : trackedBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            long expirationTime = entry.getValue();

            // Both conditions are needed, so an expired block still in the scan area stays frozen
            // and tracked until the player moves away. For example, a block with a stored value of
            // 1060 reverts on the first call at level time 1060 or later in which it lies outside
            // the 5x5 layer.
            if (!currentRadius.contains(pos) && expirationTime <= currentTime) {
                expiredBlocks.add(pos);
                String posKey = BLOCK_PREFIX + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
                keysToRemove.add(posKey);
            }
        }

        // Batch remove persistent keys
        if (!keysToRemove.isEmpty()) {
            // Keys are removed before the world is changed, and for every expired entry, even if
            // its block is no longer f_50449_.
            PersistentDataFactory.removePersistentKeys(player, familiarId,
                    keysToRemove.toArray(new String[0]));
        }

        // Convert expired ice to water
        boolean revertSoundPlayed = false;
        for (BlockPos pos : expiredBlocks) {
            // Only a position still holding f_50449_ is set back to f_49990_, so a block changed
            // by something else is left alone.
            if (level.m_8055_(pos).m_60713_(Blocks.f_50449_)) {
                level.m_46597_(pos, Blocks.f_49990_.m_49966_());
                EffectCreationFactory.createParticleExplosion(
                        level,
                        new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5),
                        ParticleTypes.f_123803_,
                        ICE_PARTICLE_COUNT
                );

                // The flag limits the revert sound to one per cleanup pass, however many blocks
                // revert.
                if (!revertSoundPlayed) {
                    MethodCreationFactory.playSound(player, SoundEvents.f_11983_, WATER_DROP_VOLUME, WATER_DROP_PITCH);
                    revertSoundPlayed = true;
                }
            }
        }
    }

    /**
     * Cleans up all ice blocks when effect is removed
     */
    private static void cleanupAllIceBlocks(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        ResourceLocation familiarId = FamiliarEventHandler.getActiveFamiliarId(player);
        // Without an active familiar id the tracked data cannot be looked up, so nothing is
        // reverted and no keys are removed.
        if (familiarId == null) return;

        // Use the factory method to get all tracked blocks
        Map<BlockPos, Long> allTrackedBlocks = PersistentDataFactory.getAllTrackedBlocks(
                player, familiarId, BLOCK_PREFIX);

        List<String> keysToRemove = new ArrayList<>();

        // Unlike cleanupExpiredBlocks, this ignores stored times and the scan area: it reverts
        // every tracked block still holding f_50449_ and drops all keys.
        for (BlockPos pos : allTrackedBlocks.keySet()) {
            if (serverLevel.m_8055_(pos).m_60713_(Blocks.f_50449_)) {
                serverLevel.m_46597_(pos, Blocks.f_49990_.m_49966_());
            }

            String posKey = BLOCK_PREFIX + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
            keysToRemove.add(posKey);
        }

        // Batch remove persistent keys
        if (!keysToRemove.isEmpty()) {
            PersistentDataFactory.removePersistentKeys(player, familiarId,
                    keysToRemove.toArray(new String[0]));
        }
    }
}
