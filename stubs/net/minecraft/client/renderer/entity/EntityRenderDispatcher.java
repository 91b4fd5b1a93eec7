// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): finds an entity's renderer and runs it; keeps the camera orientation and the hitbox switch.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Quaternion;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final ItemRenderer itemRenderer;
    private final EntityModelSet modelSet;
    private final Font font;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Quaternion cameraOrientation = new Quaternion(0.0F, 0.0F, 0.0F, 1.0F);
    private boolean renderHitBoxes;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, EntityModelSet modelSet, Font font) {
        this.itemRenderer = itemRenderer;
        this.modelSet = modelSet;
        this.font = font;
    }

    /** A renderer context over this dispatcher and the client's item renderer, model set and font. */
    public EntityRendererProvider.Context context() {
        return new EntityRendererProvider.Context(this, itemRenderer, modelSet, font);
    }

    /** getRenderer: the renderer for the entity's type, built once from its registered provider; null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityType<?> type = entity.m_6095_();
        EntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null) {
            renderer = EntityRenderers.create((EntityType<Entity>) type);
            if (renderer == null) {
                return null;
            }
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    /** render: places the pose at (x, y, z) relative to the camera and runs the entity's renderer. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTicks,
                                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) {
            throw new IllegalStateException("No renderer registered for " + entity.m_6095_());
        }
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        ((EntityRenderer<E>) renderer).m_7392_(entity, yaw, partialTicks, poseStack, buffers, packedLight);
        poseStack.m_85849_();
    }

    /** cameraOrientation */
    public Quaternion m_114470_() {
        return cameraOrientation;
    }

    /** Sets the camera orientation the billboarding renderers face. */
    public void setCameraOrientation(Quaternion orientation) {
        this.cameraOrientation = orientation;
    }

    /** shouldRenderHitBoxes */
    public boolean m_114377_() {
        return renderHitBoxes;
    }

    /** setRenderHitBoxes */
    public void m_114473_(boolean renderHitBoxes) {
        this.renderHitBoxes = renderHitBoxes;
    }

    /** Forgets the renderers built so far (they are rebuilt from the providers on next use). */
    public void clearRenderers() {
        renderers.clear();
    }
}
