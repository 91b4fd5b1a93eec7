// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): gives renderers their context; the camera orientation is fixed and hit boxes are never shown.
package net.minecraft.client.renderer.entity;

import com.mojang.math.Quaternion;
import net.minecraft.client.model.geom.EntityModelSet;

public class EntityRenderDispatcher {
    private final EntityModelSet modelSet;
    private final Quaternion cameraOrientation = new Quaternion(0.0F, 0.0F, 0.0F, 1.0F);

    public EntityRenderDispatcher(EntityModelSet modelSet) {
        this.modelSet = modelSet;
    }

    /** A renderer context over this dispatcher and the client's model set. */
    public EntityRendererProvider.Context context() {
        return new EntityRendererProvider.Context(this, modelSet);
    }

    /** cameraOrientation */
    public Quaternion m_114470_() {
        // Always identity here; in Minecraft it follows the camera.
        return cameraOrientation;
    }

    /** shouldRenderHitBoxes: the debug switch is never turned on here. */
    public boolean m_114377_() {
        return false;
    }
}
