// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.level.entity;

/** Picks entities of one kind and casts them. */
public interface EntityTypeTest<B, T extends B> {
    /** tryCast: the entity as T, or null */
    T m_141992_(B entity);
}
