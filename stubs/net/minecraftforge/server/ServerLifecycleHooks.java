// Stand-in for Forge (net.minecraftforge.server): the running server, and the lifecycle events Forge posts for it.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class ServerLifecycleHooks {
    private ServerLifecycleHooks() {
    }

    /** The server most recently created in this JVM, or null before any. */
    public static MinecraftServer getCurrentServer() {
        return MinecraftServer.current();
    }

    /** Called by the server when it begins to stop, before its levels are unloaded. */
    public static void handleServerStopping(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }
}
