// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block's shape: one box, or empty. */
public class VoxelShape {
    private final AABB box;

    /** The shape of the box; null is the empty shape. */
    public VoxelShape(AABB box) {
        this.box = box;
    }

    /** isEmpty: the shape holds no box */
    public boolean m_83281_() {
        return box == null;
    }

    /** bounds: the box around the shape; an empty shape has none */
    public AABB m_83215_() {
        if (box == null) {
            throw new UnsupportedOperationException("No bounds for an empty shape");
        }
        return box;
    }
}
