// Stand-in for Minecraft (net.minecraft): a kind of structure (village, monument...), known here by its key only.

package net.minecraft.world.level.levelgen.feature;

public class ConfiguredStructureFeature<FC, F> {
}
