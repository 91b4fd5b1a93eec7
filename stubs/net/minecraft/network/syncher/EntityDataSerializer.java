// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network.syncher;

/** Copies a synched value. */
public interface EntityDataSerializer<T> {
}
