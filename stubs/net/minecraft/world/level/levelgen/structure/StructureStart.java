// Stand-in for Minecraft (net.minecraft): a placed structure: its kind and the box it covers.

package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.feature.ConfiguredStructureFeature;

public class StructureStart {
    /** INVALID_START: what a lookup answers where there is no structure. */
    public static final StructureStart f_73561_ = new StructureStart(null, new BoundingBox(0, 0, 0, 0, 0, 0));

    @Nullable
    private final ResourceKey<ConfiguredStructureFeature<?, ?>> feature;
    private final BoundingBox box;

    /** A structure of that kind covering that box. */
    public StructureStart(@Nullable ResourceKey<ConfiguredStructureFeature<?, ?>> feature, BoundingBox box) {
        this.feature = feature;
        this.box = box;
    }

    /** isValid */
    public boolean m_73603_() {
        return this.feature != null;
    }

    /** getBoundingBox */
    public BoundingBox m_73601_() {
        return this.box;
    }

    /** The structure's kind (null for the invalid start). */
    @Nullable
    public ResourceKey<ConfiguredStructureFeature<?, ?>> getFeature() {
        return this.feature;
    }
}
