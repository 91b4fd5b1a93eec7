// Stand-in for Forge (net.minecraftforge.fml): the logical side an event or packet runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER
}
