// Stand-in for Minecraft (net.minecraft): the block entity of a mob spawner, holding its spawner logic.

package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner();

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** getSpawner */
    public BaseSpawner m_59801_() {
        return this.spawner;
    }
}
