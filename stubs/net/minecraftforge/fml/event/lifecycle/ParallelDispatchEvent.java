// Stand-in for Forge (net.minecraftforge.fml.event.lifecycle): a loading event whose enqueued work runs at once (one thread here).
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    public ParallelDispatchEvent() {
    }

    /** Runs the work now, on the posting thread, which is the one main thread of this host. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // A failure propagates to the host, as Forge turns it into a loading error.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
