// Stand-in for Minecraft (net.minecraft): the dye colours.

package net.minecraft.world.item;

public enum DyeColor {
    /**
     * Only RED here; Minecraft has sixteen colours.
     */
    RED
}
