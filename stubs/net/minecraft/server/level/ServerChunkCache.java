// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.server.level;

/** A server level's chunk source. */
public class ServerChunkCache {
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();

    public ServerChunkCache() {
    }

    /** getLightEngine */
    public ThreadedLevelLightEngine m_7827_() {
        return lightEngine;
    }
}
