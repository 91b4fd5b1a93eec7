// Stand-in for Minecraft (net.minecraft): a plant block that sits on soil.

package net.minecraft.world.level.block;

public class BushBlock extends Block {

    public BushBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
