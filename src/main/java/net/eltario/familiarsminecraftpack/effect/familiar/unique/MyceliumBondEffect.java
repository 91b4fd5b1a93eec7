package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.factory.PersistentDataFactory;

/**
 * Mycelium Bond familiar effect.
 * Temporarily turns the ground around the player into mushroom blocks, which revert once they expire.
 */
public class MyceliumBondEffect extends MobEffectFactory {
    
    /**
     * Scans x and z from -2 to +2, which is a 5x5 square, over two layers (feet and below), so
     * each pass can touch up to 50 positions.
     */
    private static final int TRANSFORMATION_RADIUS = 2; // 5x5 area
    /**
     * Transformation runs only on ticks where the player's tick count is a multiple of this value.
     * At 20 ticks per second, that is twice a second.
     */
    private static final int TRANSFORMATION_INTERVAL = 10; // Every 10 ticks
    /**
     * Each visit re-tracks a block for 60 ticks, so blocks under a standing player keep getting
     * refreshed. A block is only reverted once it is both outside the square and past its expiry.
     */
    private static final int MUSHROOM_DURATION_TICKS = 60; // 60 ticks = 3 seconds (used in trackTemporaryBlock)
    /**
     * The key prefix must match the format used to build removal keys ("block_x,y,z"). If the two
     * differ, reverted blocks stay tracked.
     */
    private static final String BLOCK_PREFIX = "block_";

    public MyceliumBondEffect(MobEffectCategory mobEffectCategory, int color, ResourceLocation texture, int particleColor) {
        super(mobEffectCategory, color, texture, particleColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:mycelium_bond";
    }

    @Override
    protected boolean hasSpeedBoost() {
        return true;
    }

    @Override
    protected int getSpeedAmplifier(int globalAmplifier) {
        return 0;
    }

    // Random source for picking mushroom blocks
    private static final Random MUSHROOM_RANDOM = new Random();

    // Ground states replaced by this effect, keyed by position, used when restoring them
    private static final Map<BlockPos, BlockState> ORIGINAL_BLOCKS = new HashMap<>();

    // Blocks that can be transformed
    private static final Set<Block> TRANSFORMABLE_BLOCKS = Set.of(
        Blocks.f_50440_,
        Blocks.f_50493_,
        Blocks.f_50546_,
        Blocks.f_50599_,
        Blocks.f_152549_,
        Blocks.f_50093_
    );

    // Block pool for weighted random selection
    private static final List<BlockState> MUSHROOM_BLOCKS = List.of(
        // Index 0: picked 40% of the time
        Blocks.f_50195_.m_49966_(),

        // Indices 1-5: mushroom block variants, picked 30% of the time
        Blocks.f_50181_.m_49966_()
            .m_61124_(HugeMushroomBlock.f_54127_, true)
            .m_61124_(HugeMushroomBlock.f_54129_, true)
            .m_61124_(HugeMushroomBlock.f_54130_, true)
            .m_61124_(HugeMushroomBlock.f_54128_, true)
            .m_61124_(HugeMushroomBlock.f_54131_, false)
            .m_61124_(HugeMushroomBlock.f_54132_, false),
        Blocks.f_50181_.m_49966_()
            .m_61124_(HugeMushroomBlock.f_54131_, true)
            .m_61124_(HugeMushroomBlock.f_54132_, false),
        Blocks.f_50180_.m_49966_()
            .m_61124_(HugeMushroomBlock.f_54127_, true)
            .m_61124_(HugeMushroomBlock.f_54129_, true)
            .m_61124_(HugeMushroomBlock.f_54130_, true)
            .m_61124_(HugeMushroomBlock.f_54128_, true)
            .m_61124_(HugeMushroomBlock.f_54131_, false)
            .m_61124_(HugeMushroomBlock.f_54132_, false),
        Blocks.f_50180_.m_49966_()
            .m_61124_(HugeMushroomBlock.f_54131_, true)
            .m_61124_(HugeMushroomBlock.f_54132_, false),
        Blocks.f_50182_.m_49966_()
            .m_61124_(HugeMushroomBlock.f_54131_, false)
            .m_61124_(HugeMushroomBlock.f_54132_, false),

        // Indices 6-7: picked 30% of the time
        Blocks.f_50699_.m_49966_(),
        Blocks.f_50690_.m_49966_()
    );

    /**
     * Runs every tick because the tick-check override further down always returns true. All block
     * work is limited to the server side.
     */
    @Override
    public void m_6742_(LivingEntity livingEntity, int amplifier) {
        super.m_6742_(livingEntity, amplifier);
        
        // Additional custom logic specific to this effect
        if (livingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Handle simple environmental particles via EffectCreationFactory
            int currentTick = player.f_19797_;
            // The base factory decides when the next environmental particle is due, so spawning
            // and rescheduling have to stay together.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123757_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
            
            // Periodic block transformation around player
            // Note: Mushroom transformations include their own particles from the transformation system
            if (currentTick % TRANSFORMATION_INTERVAL == 0) {
                // The tick is the player's own counter, so players who joined at different times
                // transform on different ticks.
                transformBlocksAroundPlayer(player);
            }
        }
    }

    /**
     * Clean up particles and mushroom blocks when effect is removed.
     */
    @Override
    public void m_6386_(LivingEntity livingEntity, AttributeMap attributeMap, int amplifier) {
        // Reverts every tracked block when the effect ends. An empty radius skips the expiry check
        // in checkExpiredMushroomBlocks, so blocks that have not expired are reverted too.
        if (livingEntity instanceof Player player) {
            // Clean up environmental particles
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
            
            // Clean up mushroom blocks
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // This familiar id must be identical to the one used when tracking blocks.
                // Otherwise the lookup finds nothing to revert.
                ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom");
                checkExpiredMushroomBlocks(player, serverLevel, familiarId, new HashSet<>());
            }
        }
        // The subclass cleanup runs before the base removal logic.
        super.m_6386_(livingEntity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    /**
     * Transform ground blocks around the player into random mushroom blocks.
     */
    private void transformBlocksAroundPlayer(Player player) {
        // Returns with no effect when the helper gives no server level, so no blocks are tracked
        // or changed.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        BlockPos playerPos = player.m_142538_();
        // Holds every scanned position, not only the ones that changed. Blocks still under the
        // player are therefore never cleaned up this pass.
        Set<BlockPos> currentMushroomPositions = new HashSet<>();
        
        // Check blocks in a small radius around the player
        for (int x = -TRANSFORMATION_RADIUS; x <= TRANSFORMATION_RADIUS; x++) {
            for (int z = -TRANSFORMATION_RADIUS; z <= TRANSFORMATION_RADIUS; z++) {
                // y = -1 is the block under the player and y = 0 is the block at foot level.
                for (int y = -1; y <= 0; y++) { // Check below and at the player's feet
                    BlockPos targetPos = playerPos.m_142082_(x, y, z);
                    // Stores an immutable copy because the position is used as a set key and
                    // compared later.
                    BlockPos immutablePos = targetPos.m_7949_();
                    currentMushroomPositions.add(immutablePos);
                    
                    BlockState currentState = serverLevel.m_8055_(targetPos);
                    Block currentBlock = currentState.m_60734_();
                    
                    // Check if this block can be transformed
                    if (TRANSFORMABLE_BLOCKS.contains(currentBlock)) {
                        // Check if already a mushroom
                        if (!isMushroomBlock(currentBlock)) {
                            // First-time transformation (or re-transformation after expiry)
                            // Track the block position with its expiry time
                            PersistentDataFactory.trackTemporaryBlock(
                                player,
                                new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom"),
                                targetPos,
                                MUSHROOM_DURATION_TICKS
                            );
                            
                            // Get random mushroom with weighted distribution
                            BlockState randomMushroomBlock = getRandomMushroomBlock();
                            
                            // Transform the block to a random mushroom type
                            ORIGINAL_BLOCKS.put(immutablePos, currentState);
                            serverLevel.m_46597_(targetPos, randomMushroomBlock);
                            
                            // Add particle effect for transformation (40% chance)
                            if (Math.random() < 0.4) {
                                ParticleOptions particleType = getParticleForBlock(randomMushroomBlock);
                                EffectCreationFactory.createParticleExplosion(
                                    serverLevel,
                                    Vec3.m_82512_(targetPos),
                                    particleType,
                                    3
                                );
                            }
                        }
                        // If already a mushroom, we just refresh its expiry time
                        // No new particle spam for already-transformed blocks
                        else {
                            // Refresh the expiry time for existing mushroom blocks
                            PersistentDataFactory.trackTemporaryBlock(
                                player,
                                new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom"),
                                targetPos,
                                MUSHROOM_DURATION_TICKS
                            );
                        }
                    }
                }
            }
        }
        
        // Cleanup expired blocks
        cleanupExpiredMushroomBlocks(player, currentMushroomPositions, serverLevel);
    }
    /**
     * Get a random block from the pool using weighted selection.
     */
    private BlockState getRandomMushroomBlock() {
        double random = MUSHROOM_RANDOM.nextDouble();
        // The weights are 0.4 for index 0, then 0.3 spread across five variants (6% each), then
        // 0.3 across two (15% each).
        if (random < 0.4) {
            // 40% of the time: the base block at index 0
            return MUSHROOM_BLOCKS.get(0);
        } else if (random < 0.7) {
            // 30% of the time: pick from indices 1-5
            return MUSHROOM_BLOCKS.get(1 + MUSHROOM_RANDOM.nextInt(5));
        } else {
            // 30% of the time: pick from indices 6-7
            return MUSHROOM_BLOCKS.get(6 + MUSHROOM_RANDOM.nextInt(2));
        }
    }

    /**
     * Get appropriate particle type for a mushroom block.
     */
    private net.minecraft.core.particles.ParticleOptions getParticleForBlock(BlockState blockState) {
        // Only the block type matters here, not its face properties, so all variants of the same
        // block share one particle.
        Block block = blockState.m_60734_();
        if (block == Blocks.f_50699_) {
            return ParticleTypes.f_123784_;
        } else if (block == Blocks.f_50690_) {
            return ParticleTypes.f_123785_;
        } else if (block == Blocks.f_50181_) {
            return ParticleTypes.f_123809_;
        } else if (block == Blocks.f_50180_) {
            return ParticleTypes.f_123797_;
        } else if (block == Blocks.f_50182_) {
            return ParticleTypes.f_123796_;
        } else {
            return ParticleTypes.f_123757_; // Default particles
        }
    }


    /**
     * Clean up mushroom blocks that are outside the current radius and have expired.
     */
    private void cleanupExpiredMushroomBlocks(Player player, Set<BlockPos> currentRadius, ServerLevel serverLevel) {
        // Same familiar id used for tracking. Both paths must agree on it.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom");
        
        // Get all tracked blocks for this effect
        Map<BlockPos, Long> trackedBlocks = PersistentDataFactory.getAllTrackedBlocks(player, familiarId, "block_");
        
        // Nothing is tracked, so there is nothing to revert and no keys to remove.
        if (trackedBlocks.isEmpty()) {
            return;
        }
        
        long currentTime = serverLevel.m_46467_();
        List<BlockPos> expiredBlocks = new ArrayList<>();
        List<String> keysToRemove = new ArrayList<>();
        
        // Find blocks that have expired AND are outside current radius
        for (var entry : trackedBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            long expirationTime = entry.getValue();
            
            // Skip if block is still in radius or hasn't expired
            if (currentRadius.contains(pos) || expirationTime > currentTime) {
                continue;
            }
            
            // Block has expired and is out of radius - mark for cleanup
            expiredBlocks.add(pos);
            // Rebuilds the storage key from the coordinates. The format must match the one the
            // tracking call writes.
            String posKey = BLOCK_PREFIX + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
            keysToRemove.add(posKey);
        }
        
        // Remove expired keys
        if (!keysToRemove.isEmpty()) {
            // Keys are removed before any blocks are reverted, so a block is dropped from tracking
            // even if it is no longer a mushroom.
            PersistentDataFactory.removePersistentKeys(player, familiarId, keysToRemove.toArray(new String[0]));
                }
        
        // Track if we've played the sound
        boolean revertSoundPlayed = false;
                
        // Revert expired blocks
        for (BlockPos posToRemove : expiredBlocks) {
            // Double-check it's still a mushroom block before reverting
            BlockState currentState = serverLevel.m_8055_(posToRemove);
            Block currentBlock = currentState.m_60734_();
            // Skips positions that something else has since changed, so blocks that are not
            // mushrooms are never overwritten.
            if (isMushroomBlock(currentBlock)) {
                // Revert to original state
                BlockState originalState = ORIGINAL_BLOCKS.remove(posToRemove);
                if (originalState == null) originalState = getOriginalBlockForRestoration(currentBlock);
                serverLevel.m_46597_(posToRemove, originalState);
                
                // Add restoration particle effect (30% chance)
                if (Math.random() < 0.3) {
                    ParticleOptions restorationParticle = getRestorationParticle(originalState);
                    EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        net.minecraft.world.phys.Vec3.m_82512_(posToRemove),
                        restorationParticle,
                        2
                    );
                }
                
                // Play sound effect for first reverted block only
                if (!revertSoundPlayed) {
                    // One quiet sound per pass, however many blocks were reverted.
                    MethodCreationFactory.playSound(
                        player,
                        SoundEvents.f_11988_,  // Revert sound
                        0.1f,                  // Quiet volume
                        1.0f                   // Normal pitch
                    );
                    revertSoundPlayed = true;
                }
            }
        }
    }
    
    /**
     * Get the block a mushroom block is restored to.
     */
    private static BlockState getOriginalBlockForRestoration(Block mushroomBlock) {
        // Two of the pooled block types restore to one fixed block, and every other mushroom type
        // restores to a different fixed block.
        if (mushroomBlock != Blocks.f_50699_ && mushroomBlock != Blocks.f_50690_) {
            return Blocks.f_50440_.m_49966_();
        } else {
            return Blocks.f_50546_.m_49966_();
        }
    }
    
    /**
     * Check if a block is one of the mushroom blocks this effect creates.
     */
    private static boolean isMushroomBlock(Block block) {
        // This must list every block type in the pool. A type left out would never be refreshed or
        // reverted.
        return block == Blocks.f_50195_ ||
               block == Blocks.f_50181_ ||
               block == Blocks.f_50180_ ||
               block == Blocks.f_50182_ ||
               block == Blocks.f_50699_ ||
               block == Blocks.f_50690_;
    }
    
    /**
     * Get the appropriate particle effect for the original block restoration.
     */
    private static ParticleOptions getRestorationParticle(BlockState originalState) {
        Block originalBlock = originalState.m_60734_();
        if (originalBlock == Blocks.f_50440_) {
            return ParticleTypes.f_123748_;
        } else if (originalBlock == Blocks.f_50546_) {
            return ParticleTypes.f_123762_;
        } else {
            return ParticleTypes.f_123750_;
        }
    }
    
    /**
     * Revert tracked mushroom blocks that have expired and are outside the given radius.
     * An empty radius reverts all tracked blocks regardless of expiry time.
     */
    private static void checkExpiredMushroomBlocks(Player player, ServerLevel serverLevel, ResourceLocation familiarId, Set<BlockPos> currentRadius) {
        
        // Get ALL tracked blocks for this effect (regardless of current radius)
        Map<BlockPos, Long> allTrackedBlocks = PersistentDataFactory.getAllTrackedBlocks(
            player,
            familiarId,
            BLOCK_PREFIX
        );
        
        long currentTime = serverLevel.m_46467_();
        List<String> keysToRemove = new ArrayList<>();
        Set<BlockPos> expiredBlocks = new HashSet<>();
        
        // Find blocks that have expired AND are outside the current radius
        // (blocks within radius are being continuously refreshed and should not be cleaned up)
        for (Map.Entry<BlockPos, Long> entry : allTrackedBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            long expirationTime = entry.getValue();
            
            // Skip if block is in current radius, or (with a non-empty radius) hasn't expired
            if (currentRadius.contains(pos) || !currentRadius.isEmpty() && expirationTime > currentTime) {
                continue;
            }
            
            // Block has expired AND is outside radius - mark for removal
            expiredBlocks.add(pos);
            String posKey = BLOCK_PREFIX + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
            keysToRemove.add(posKey);
        }
        
        // Remove expired keys from persistent data
        if (!keysToRemove.isEmpty()) {
            PersistentDataFactory.removePersistentKeys(player, familiarId, keysToRemove.toArray(new String[0]));
        }
        
        // Revert expired blocks
        boolean revertSoundPlayed = false;
        for (BlockPos posToRemove : expiredBlocks) {
            // Check if it's still a mushroom block before reverting
            BlockState currentState = serverLevel.m_8055_(posToRemove);
            Block currentBlock = currentState.m_60734_();
            if (isMushroomBlock(currentBlock)) {
                BlockState originalState = ORIGINAL_BLOCKS.remove(posToRemove);
                if (originalState == null) originalState = getOriginalBlockForRestoration(currentBlock);
                serverLevel.m_46597_(posToRemove, originalState);
                
                // Add restoration particle effect (30% chance)
                if (Math.random() < 0.3) {
                    ParticleOptions restorationParticle = getRestorationParticle(originalState);
                    EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        net.minecraft.world.phys.Vec3.m_82512_(posToRemove),
                        restorationParticle,
                        2
                    );
                }
                
                // Play sound effect for first reverted block only
                if (!revertSoundPlayed) {
                    MethodCreationFactory.playSound(
                        player,
                        SoundEvents.f_11988_,  // Revert sound
                        0.1f,                  // Quiet volume
                        1.0f                   // Normal pitch
                    );
                    revertSoundPlayed = true;
                }
            }
        }
    }
    
    /**
     * Force-cleanup ALL mushroom blocks for this player's familiar,
     * regardless of expiry time.
     */
    public static void forceCleanupAllBlocks(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }
        
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom");
        
        // Call checkExpiredMushroomBlocks with empty radius to force cleanup all blocks
        Set<BlockPos> emptyRadius = new HashSet<>();
        // Unlike the tick path, this clears blocks that have not expired yet.
        checkExpiredMushroomBlocks(player, serverLevel, familiarId, emptyRadius);
    }
}
