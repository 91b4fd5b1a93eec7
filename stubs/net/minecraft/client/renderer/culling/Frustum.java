// Stand-in for Minecraft's client (net.minecraft.client.renderer.culling): a view volume given as a box (everything visible by default).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final AABB view;
    private double camX;
    private double camY;
    private double camZ;

    /** A frustum that sees everything. */
    public Frustum() {
        this(null);
    }

    /** A frustum that sees what intersects the given world box. */
    public Frustum(AABB view) {
        this.view = view;
    }

    /** prepare: the camera position. */
    public void m_113002_(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    /** isVisible */
    public boolean m_113029_(AABB box) {
        return view == null || view.m_82381_(box);
    }
}
