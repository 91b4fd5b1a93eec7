// Stand-in for Forge (net.minecraftforge.server): the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private ServerLifecycleHooks() {
    }

    /** The server most recently created in this JVM, or null before any. */
    public static MinecraftServer getCurrentServer() {
        return MinecraftServer.current();
    }
}
