// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world;

/** The local difficulty where a mob spawns. */
public class DifficultyInstance {
    private final float effective;

    /**
     * Takes the effective value directly; vanilla computes it.
     */
    public DifficultyInstance(float effective) {
        this.effective = effective;
    }
}
