// Stand-in for Minecraft's client (net.minecraft.client.renderer.culling): a view volume given as a box (everything visible by default).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final AABB view;

    /** A frustum that sees what intersects the given world box (everything when null). */
    public Frustum(AABB view) {
        this.view = view;
    }

    /** isVisible */
    public boolean m_113029_(AABB box) {
        return view == null || view.m_82381_(box);
    }
}
