// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.server;

/** A task the server runs after the given number of ticks (its callers pass delays: "60 ticks later"). */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    /** Host reading: how many server ticks the task waits before it runs. */
    public int delay() {
        return tick;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
