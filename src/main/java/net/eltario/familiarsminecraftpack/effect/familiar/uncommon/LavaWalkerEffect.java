/*
 * Makes walkable blocks under a player who has this effect, and reverts them later. On the server,
 * m_6742_ sometimes spawns an ambient particle on a per-player schedule and then calls
 * processLavaWalking. processLavaWalking turns each matching fluid cell in the 5x5 layer below the
 * player into Blocks.f_50080_ and records it with an expiry in persistent player data under
 * LAVA_WALKER_GLOBAL_ID. checkExpiredObsidianBlocks then turns tracked cells that are outside the
 * current square and past their expiry back into Blocks.f_49991_. m_6386_ reverts and forgets
 * every tracked cell at once, with no regard to expiry.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.uncommon;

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
import net.eltario.factory.MobEffectFactory;
import net.eltario.factory.PersistentDataFactory;

public class LavaWalkerEffect extends MobEffectFactory {
    public LavaWalkerEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    /**
     * All three block methods read and write tracked positions under this ID, so changing it
     * orphans positions that are already recorded.
     */
    private static final ResourceLocation LAVA_WALKER_GLOBAL_ID = new ResourceLocation("familiarsminecraftpack", "lava_walker_global");
    /**
     * x and z each run from -2 to 2, which covers a 5x5 square of 25 cells one block below the
     * player's position.
     */
    private static final int OBSIDIAN_RADIUS = 2;
    /**
     * Passed to trackTemporaryBlock with each cell. The stored value is later compared with the
     * level's m_46467_(), and a cell can only revert once that value is reached.
     */
    private static final int OBSIDIAN_DURATION_TICKS = 20;
    /**
     * Keys are rebuilt here as prefix plus "x,y,z", for example "block_10,63,-4". Removal only
     * matches if this format agrees with the keys the tracker writes.
     */
    private static final String BLOCK_PREFIX = "block_";
    private static final int SMOKE_PARTICLE_COUNT = 3;
    private static final float LAVA_EXTINGUISH_VOLUME = 0.1f;
    private static final float LAVA_EXTINGUISH_PITCH = 0.1f;
    private static final int LAVA_PARTICLE_COUNT = 3;
    /**
     * Used only for the single sound that plays when blocks revert.
     */
    private static final float LAVA_POP_VOLUME = 0.01f;
    private static final float LAVA_POP_PITCH = 0.8f;
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:lava_walker";
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Non-players and the client side return early, so world edits and tracking happen only on
        // the server.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        int currentTick = player.f_19797_;
        
        // The check, spawn and reschedule run in that order, keyed by m_142081_(), so one spawn
        // pushes the next one forward instead of firing every call.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123756_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
        
        // Runs on every call, whether or not a particle was spawned.
        processLavaWalking(player);
    }    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // The particle schedule and all tracked blocks are cleared before super runs.
            // cleanupAllObsidianBlocks returns without doing anything when no server level is
            // available.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
            cleanupAllObsidianBlocks(player);
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
      /**
       * Scans the 25 cells below the player, converts matching fluid cells, and then expires cells
       * that the player has left.
       */
      private void processLavaWalking(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // With no server level, nothing is placed and no expiry check runs on this call.
        if (serverLevel == null) return;
        
        BlockPos playerPos = player.m_142538_();
        // Holds all 25 scanned positions, not only the converted ones, so any cell still under the
        // player is kept from reverting.
        Set<BlockPos> currentObsidianPositions = new HashSet<>();
        
        for (int x = -OBSIDIAN_RADIUS; x <= OBSIDIAN_RADIUS; x++) {
            for (int z = -OBSIDIAN_RADIUS; z <= OBSIDIAN_RADIUS; z++) {
                BlockPos checkPos = playerPos.m_142082_(x, -1, z);
                currentObsidianPositions.add(checkPos.m_7949_());
                
                // A converted cell no longer holds this fluid, so later scans skip it and its
                // expiry is not refreshed. It is held only by staying inside
                // currentObsidianPositions.
                if (player.f_19853_.m_6425_(checkPos).m_192917_(Fluids.f_76195_) && player.f_19853_.m_6425_(checkPos).m_76170_()) {
                    if (!player.f_19853_.m_8055_(checkPos).m_60713_(Blocks.f_50080_)) {
                        // The cell is tracked before the block is set, so the record exists as
                        // soon as the world changes.
                        PersistentDataFactory.trackTemporaryBlock(player, LAVA_WALKER_GLOBAL_ID, checkPos, OBSIDIAN_DURATION_TICKS);
                        player.f_19853_.m_46597_(checkPos, Blocks.f_50080_.m_49966_());
                        // Smoke is centred on top of the cell. For example, cell (10,63,-4) gives
                        // (10.5, 64, -3.5).
                        EffectCreationFactory.createParticleExplosion(serverLevel, 
                            new Vec3(checkPos.m_123341_() + 0.5, checkPos.m_123342_() + 1, checkPos.m_123343_() + 0.5), 
                            ParticleTypes.f_123755_, SMOKE_PARTICLE_COUNT);
                    } else {
                        // A matching cell that already holds the block only has its tracking
                        // refreshed.
                        PersistentDataFactory.trackTemporaryBlock(player, LAVA_WALKER_GLOBAL_ID, checkPos, OBSIDIAN_DURATION_TICKS);
                    }
                }
            }
        }
        
        // Runs after the scan so that it uses this call's set of positions.
        checkExpiredObsidianBlocks(player, serverLevel, currentObsidianPositions);
    }    
    /**
     * Reverts tracked cells that are both outside currentRadius and past their stored expiry,
     * removing their keys first.
     */
    private static void checkExpiredObsidianBlocks(Player player, ServerLevel level, Set<BlockPos> currentRadius) {
        Map<BlockPos, Long> allTrackedBlocks = PersistentDataFactory.getAllTrackedBlocks(player, LAVA_WALKER_GLOBAL_ID, BLOCK_PREFIX);
        long currentTime = level.m_46467_();
        List<String> keysToRemove = new ArrayList<>();
        Set<BlockPos> expiredBlocks = new HashSet<>();
        
        for (Map.Entry<BlockPos, Long> entry : allTrackedBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            long expirationTime = entry.getValue();
            
            // For example, with expiry 1020 and time 1025, a cell still under the player stays.
            // After the player moves away, it reverts on the next call.
            if (!currentRadius.contains(pos) && expirationTime <= currentTime) {
                expiredBlocks.add(pos);
                String posKey = BLOCK_PREFIX + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
                keysToRemove.add(posKey);
            }
        }
        
        // Keys are removed even for cells whose block has since been changed, so those cells are
        // forgotten without being reverted.
        if (!keysToRemove.isEmpty()) {
            PersistentDataFactory.removePersistentKeys(player, LAVA_WALKER_GLOBAL_ID, keysToRemove.toArray(new String[0]));
        }
        
        // Many cells can revert in one call, but the sound plays at most once.
        boolean revertSoundPlayed = false;
        for (BlockPos pos : expiredBlocks) {
            // Only a cell that still holds Blocks.f_50080_ is reverted, so a block placed there
            // since is not overwritten.
            if (level.m_8055_(pos).m_60713_(Blocks.f_50080_)) {
                level.m_46597_(pos, Blocks.f_49991_.m_49966_());
                EffectCreationFactory.createParticleExplosion(level, 
                    new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), 
                    ParticleTypes.f_123756_, SMOKE_PARTICLE_COUNT);
                if (!revertSoundPlayed) {
                    MethodCreationFactory.playSound(player, SoundEvents.f_12032_, LAVA_POP_VOLUME, LAVA_POP_PITCH);
                    revertSoundPlayed = true;
                }            }
        }
    }
    
    /**
     * Ignores both expiry and radius: every tracked cell is reverted if it still holds the block,
     * and all keys are dropped.
     */
    private static void cleanupAllObsidianBlocks(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // With no server level, nothing is reverted and the tracked keys remain.
        if (serverLevel == null) return;
        
        Map<BlockPos, Long> allTrackedBlocks = PersistentDataFactory.getAllTrackedBlocks(player, LAVA_WALKER_GLOBAL_ID, BLOCK_PREFIX);
        List<String> keysToRemove = new ArrayList<>();
        
        for (BlockPos pos : allTrackedBlocks.keySet()) {
            if (serverLevel.m_8055_(pos).m_60713_(Blocks.f_50080_)) {
                serverLevel.m_46597_(pos, Blocks.f_49991_.m_49966_());
            }
            
            String posKey = BLOCK_PREFIX + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
            keysToRemove.add(posKey);
        }
        
        if (!keysToRemove.isEmpty()) {
            PersistentDataFactory.removePersistentKeys(player, LAVA_WALKER_GLOBAL_ID, keysToRemove.toArray(new String[0]));
        }
    }
}
