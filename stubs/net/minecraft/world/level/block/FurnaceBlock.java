// Stand-in for Minecraft (net.minecraft): a furnace.

package net.minecraft.world.level.block;

public class FurnaceBlock extends BaseEntityBlock {

    public FurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
