// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

/**
 * Only SELF here; Minecraft's also has PLAYER, PISTON, SHULKER_BOX and SHULKER.
 */
public enum MoverType {
    SELF;
}
