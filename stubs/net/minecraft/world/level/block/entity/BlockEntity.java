// Stand-in for Minecraft (net.minecraft): extra state kept at a block position (plain, in memory).

package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * setChanged does nothing in this stub; in Minecraft it marks the chunk unsaved.
 */
public abstract class BlockEntity {
    protected final BlockPos f_58858_;
    private BlockState blockState;
    protected boolean f_58859_;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.f_58858_ = pos;
        this.blockState = state;
    }

    /** setChanged */
    public void m_6596_() {
    }

    /** setRemoved */
    public void m_7651_() {
        this.f_58859_ = true;
    }
}
