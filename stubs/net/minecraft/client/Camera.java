// Stand-in for Minecraft's client (net.minecraft.client): a camera position and facing (at the origin, unrotated).
package net.minecraft.client;

import com.mojang.math.Quaternion;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /**
     * Fixed at the origin and unrotated, unlike the game's camera, which follows the view entity
     * each frame.
     */
    private final Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private final Quaternion rotation = new Quaternion(0.0F, 0.0F, 0.0F, 1.0F);

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation */
    public Quaternion m_90591_() {
        return rotation;
    }
}
