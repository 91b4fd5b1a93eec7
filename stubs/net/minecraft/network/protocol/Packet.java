// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network.protocol;

/** A network message. */
public interface Packet<T> {
}
