// Stand-in for Minecraft (net.minecraft): a small mushroom.

package net.minecraft.world.level.block;

public class MushroomBlock extends BushBlock {

    public MushroomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
