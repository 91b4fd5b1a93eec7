// Stand-in for Minecraft (net.minecraft): the kinds of height map a level answers (no world generation here).

package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING
    }
}
