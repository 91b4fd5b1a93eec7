// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.level.biome;

/** A biome; only its key (held by the level) matters here. */
public final class Biome {
    public Biome() {
    }
}
