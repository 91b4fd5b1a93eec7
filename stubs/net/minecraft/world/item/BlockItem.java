// Stand-in for Minecraft (net.minecraft): the item form of a block; a player places it into the level.

package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /**
     * A player places one of this stack's blocks at pos (the game does this on right-click): the
     * block is set, then Forge's BlockEvent.EntityPlaceEvent is posted; if cancelled the old block
     * is put back. Uses one item unless the player is in creative mode. True when the block stayed.
     */
    public boolean placeBy(Player player, Level level, BlockPos pos, ItemStack stack) {
        BlockState old = level.m_8055_(pos);
        if (!old.m_60767_().m_76336_()) {
            return false;
        }
        level.m_7731_(pos, this.block.m_49966_(), 11);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, player))) {
            level.m_7731_(pos, old, 11);
            return false;
        }
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return true;
    }
}
