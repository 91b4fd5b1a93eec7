// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

/** An entity's width and height. */
public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    /** scalable */
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    /** makeBoundingBox: centred on x, z, standing on y */
    public net.minecraft.world.phys.AABB m_20393_(double x, double y, double z) {
        double hw = f_20377_ / 2.0;
        return new net.minecraft.world.phys.AABB(x - hw, y, z - hw, x + hw, y + f_20378_, z + hw);
    }
}
