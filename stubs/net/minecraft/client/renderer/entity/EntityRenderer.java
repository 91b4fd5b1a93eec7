// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): the base entity renderer; nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/*
 * Note for subclasses written against erased signatures (e.g. a renderer overriding
 * m_7392_(Entity, ...)): that only compiles where the superclass names this class raw.
 */
public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** shouldRender: whether the entity's box is inside the view. */
    public boolean m_5523_(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // Only the box is tested; Minecraft also checks render distance, grows the box and honours
        // noCulling.
        return frustum.m_113029_(entity.m_142469_());
    }

    /** render: the base draws nothing. */
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** getBlockLightLevel: full light while burning, else none from blocks (no light engine). */
    protected int m_6086_(T entity, BlockPos pos) {
        return entity.m_6060_() ? 15 : 0;
    }
}
