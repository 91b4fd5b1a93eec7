// Stand-in for Forge (net.minecraftforge.common.util): the block state at a position, captured before a change.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState replacedBlock;

    private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.replacedBlock = state;
    }

    /** Captures the block at {@code pos} as it is now (call before placing). */
    public static BlockSnapshot create(LevelAccessor level, BlockPos pos) {
        return new BlockSnapshot(level, pos, level.m_8055_(pos));
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The block that was there when the snapshot was taken. */
    public BlockState getReplacedBlock() {
        return replacedBlock;
    }

    /** The block there now. */
    public BlockState getCurrentBlock() {
        return level.m_8055_(pos);
    }

    /** Puts the captured block back; returns false if the level refused. */
    public boolean restore() {
        return level.m_7731_(pos, replacedBlock, 3);
    }
}
