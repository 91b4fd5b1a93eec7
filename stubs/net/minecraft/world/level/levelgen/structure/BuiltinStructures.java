// Stand-in for Minecraft (net.minecraft): the keys of the game's structures the program looks for.

package net.minecraft.world.level.levelgen.structure;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredStructureFeature;

public final class BuiltinStructures {
    /** OCEAN_MONUMENT */
    public static final ResourceKey<ConfiguredStructureFeature<?, ?>> f_209856_ = key("monument");
    /** BASTION_REMNANT */
    public static final ResourceKey<ConfiguredStructureFeature<?, ?>> f_209863_ = key("bastion_remnant");
    /** VILLAGE_PLAINS */
    public static final ResourceKey<ConfiguredStructureFeature<?, ?>> f_209864_ = key("village_plains");
    /** VILLAGE_DESERT */
    public static final ResourceKey<ConfiguredStructureFeature<?, ?>> f_209865_ = key("village_desert");
    /** VILLAGE_SAVANNA */
    public static final ResourceKey<ConfiguredStructureFeature<?, ?>> f_209866_ = key("village_savanna");
    /** VILLAGE_SNOWY */
    public static final ResourceKey<ConfiguredStructureFeature<?, ?>> f_209867_ = key("village_snowy");
    /** VILLAGE_TAIGA */
    public static final ResourceKey<ConfiguredStructureFeature<?, ?>> f_209868_ = key("village_taiga");

    private static ResourceKey<ConfiguredStructureFeature<?, ?>> key(String name) {
        return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("worldgen/configured_structure_feature")),
                new ResourceLocation(name));
    }
}
