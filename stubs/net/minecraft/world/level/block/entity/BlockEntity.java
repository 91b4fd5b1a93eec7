// Stand-in for Minecraft (net.minecraft): extra state kept at a block position (plain, in memory).

package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private BlockState blockState;
    protected boolean f_58859_;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.f_58858_ = pos;
        this.blockState = state;
    }

    /** getLevel */
    @Nullable
    public Level m_58904_() {
        return this.f_58857_;
    }

    /** setLevel */
    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return this.f_58858_;
    }

    /** getBlockState */
    public BlockState m_58900_() {
        return this.blockState;
    }

    /** setBlockState */
    public void m_155250_(BlockState state) {
        this.blockState = state;
    }

    /** setChanged */
    public void m_6596_() {
    }

    /** isRemoved */
    public boolean m_58901_() {
        return this.f_58859_;
    }

    /** setRemoved */
    public void m_7651_() {
        this.f_58859_ = true;
    }
}
