// Stand-in for Minecraft (net.minecraft): the item form of a block; a player places it into the level.

package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.world.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_() {
        return this.block;
    }

    /**
     * A player places one of this stack's blocks at pos, against the block below (the game does
     * this on right-click): the block is set, then Forge's BlockEvent.EntityPlaceEvent is posted;
     * if cancelled the old block is put back. Uses one item unless the player is in creative mode.
     * True when the block stayed.
     */
    public boolean placeBy(Player player, Level level, BlockPos pos, ItemStack stack) {
        if (!level.m_8055_(pos).m_60767_().m_76336_()) {
            return false;
        }
        BlockSnapshot snapshot = BlockSnapshot.create(level, pos);
        BlockState state = this.block.m_49966_();
        level.m_7731_(pos, state, 11);
        if (this.block instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
            if (blockEntity != null) {
                level.m_151523_(blockEntity);
            }
        }
        BlockState against = level.m_8055_(pos.m_7495_());
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, player))) {
            snapshot.restore();
            return false;
        }
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return true;
    }
}
