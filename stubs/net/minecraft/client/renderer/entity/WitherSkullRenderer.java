// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): the vanilla wither skull renderer (one head part).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Vector3f;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.WitherSkull;

public class WitherSkullRenderer extends EntityRenderer<WitherSkull> {
    private static final ResourceLocation WITHER_LOCATION = new ResourceLocation("textures/entity/wither/wither.png");
    private final ModelPart model;

    public WitherSkullRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = context.m_174023_(ModelLayers.WITHER_SKULL);
    }

    @Override
    public void m_7392_(WitherSkull entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        // Vanilla interpolates yaw and pitch by the partial tick; current angles are used here.
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(entity.m_146908_()));
        poseStack.m_85845_(Vector3f.f_122223_.m_122240_(entity.m_146909_()));
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(m_5478_(entity)));
        model.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(WitherSkull entity) {
        // Vanilla gives a different texture for a dangerous skull; this always gives the normal
        // one.
        return WITHER_LOCATION;
    }
}
