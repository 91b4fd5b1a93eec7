// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity.player;

/** A player's abilities. */
public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
    /** instabuild */
    public boolean f_35937_;
    /** mayBuild */
    public boolean f_35938_ = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    /** getFlyingSpeed */
    public float m_35942_() {
        return flyingSpeed;
    }

    /** setFlyingSpeed */
    public void m_35943_(float speed) {
        this.flyingSpeed = speed;
    }

    /** getWalkingSpeed */
    public float m_35947_() {
        return walkingSpeed;
    }

    /** setWalkingSpeed */
    public void m_35948_(float speed) {
        this.walkingSpeed = speed;
    }
}
