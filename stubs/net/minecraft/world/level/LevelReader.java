// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.level;

/** Reads a level's blocks. */
public interface LevelReader extends BlockGetter {
}
