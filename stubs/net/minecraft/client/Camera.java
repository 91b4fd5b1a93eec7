// Stand-in for Minecraft's client (net.minecraft.client): a camera position and facing, set by the host.
package net.minecraft.client;

import com.mojang.math.Quaternion;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private Quaternion rotation = new Quaternion(0.0F, 0.0F, 0.0F, 1.0F);

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation */
    public Quaternion m_90591_() {
        return rotation;
    }

    /** Host hook: places the camera. */
    public void set(Vec3 position, Quaternion rotation) {
        this.position = position;
        this.rotation = rotation;
    }
}
