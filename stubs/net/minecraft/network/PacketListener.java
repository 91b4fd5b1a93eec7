// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network;

/** The receiving end of a connection. */
public interface PacketListener {
}
