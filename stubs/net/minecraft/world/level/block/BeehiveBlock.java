// Stand-in for Minecraft (net.minecraft): a beehive or bee nest; keeps its honey level.

package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BeehiveBlock extends BaseEntityBlock {
    /** HONEY_LEVEL: 0..5. */
    public static final IntegerProperty f_49564_ = IntegerProperty.m_61631_("honey_level", 0, 5);

    public BeehiveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** newBlockEntity: the bees inside are not kept here. */
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Null here; Minecraft makes a BeehiveBlockEntity.
        return null;
    }
}
