// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world;

public enum InteractionHand {
    /**
     * No OFF_HAND, unlike vanilla.
     */
    MAIN_HAND;
}
