// Stand-in for Minecraft (net.minecraft): what every block shares (its material), plain.

package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Material;
import net.minecraftforge.registries.ForgeRegistryEntry;

public abstract class BlockBehaviour extends ForgeRegistryEntry<Block> {
    protected final Material f_60534_;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.f_60534_ = properties.material;
    }

    /** The block's material (read by BlockState.getMaterial). */
    public Material getMaterial() {
        return this.f_60534_;
    }

    /** A block's settings. */
    public static class Properties {
        /**
         * Only the material is kept, unlike Minecraft's Properties.
         */
        final Material material;

        private Properties(Material material) {
            this.material = material;
        }

        /** of(material) */
        public static BlockBehaviour.Properties m_60939_(Material material) {
            return new BlockBehaviour.Properties(material);
        }
    }
}
