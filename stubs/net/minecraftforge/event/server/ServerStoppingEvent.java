// Stand-in for Forge (net.minecraftforge.event.server): posted when the server begins to stop.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's, this event carries no server to read.
 */
public class ServerStoppingEvent extends Event {
}
