// Stand-in for Minecraft (net.minecraft): a block that keeps a block entity at its position.

package net.minecraft.world.level.block;

public interface EntityBlock {
}
