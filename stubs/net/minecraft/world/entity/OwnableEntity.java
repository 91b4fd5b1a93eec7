// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

import java.util.UUID;

/** Something with an owner. */
public interface OwnableEntity {
    /** getOwnerUUID */
    UUID m_142504_();

    /** getOwner */
    Entity m_142480_();
}
