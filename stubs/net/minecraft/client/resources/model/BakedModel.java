// Stand-in for Minecraft's client (net.minecraft.client.resources.model): a baked model; here it only knows which block state it shows.
package net.minecraft.client.resources.model;

import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    /** useAmbientOcclusion */
    default boolean m_7541_() {
        return true;
    }

    /** isGui3d */
    default boolean m_7539_() {
        return true;
    }

    /** The block state this model was baked for (null for none). */
    BlockState blockState();
}
