// Stand-in for Minecraft (net.minecraft): a mob spawner block.

package net.minecraft.world.level.block;

public class SpawnerBlock extends BaseEntityBlock {

    public SpawnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
