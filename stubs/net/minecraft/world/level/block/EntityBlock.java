// Stand-in for Minecraft (net.minecraft): a block that keeps a block entity at its position.

package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** newBlockEntity: the block entity a freshly set block of this kind gets (null for none). */
    @Nullable
    BlockEntity m_142194_(BlockPos pos, BlockState state);
}
