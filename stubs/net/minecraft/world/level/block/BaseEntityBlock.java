// Stand-in for Minecraft (net.minecraft): a block that has a block entity.

package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends Block implements EntityBlock {

    protected BaseEntityBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
