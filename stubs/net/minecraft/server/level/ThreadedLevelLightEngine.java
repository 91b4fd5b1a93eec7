// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.server.level;

/** The light engine; light here is kept with the blocks, so updates finish at once. */
public class ThreadedLevelLightEngine {
    private int updates;

    /** tryScheduleUpdate */
    public void m_9409_() {
        // Only counts calls; no light work is scheduled.
        updates++;
    }
}
