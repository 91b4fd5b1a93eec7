// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): the vanilla evoker fangs renderer (jaws turned to the fangs' yaw).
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
import net.minecraft.world.entity.projectile.EvokerFangs;

public class EvokerFangsRenderer extends EntityRenderer<EvokerFangs> {
    private static final ResourceLocation TEXTURE_LOCATION = new ResourceLocation("textures/entity/illager/evoker_fangs.png");
    private final ModelPart model;

    public EvokerFangsRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = context.m_174023_(ModelLayers.EVOKER_FANGS);
    }

    @Override
    public void m_7392_(EvokerFangs entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // This always draws, at a fixed scale; vanilla reads the fangs' animation progress, draws
        // nothing while it is zero, shrinks the jaws near the end and animates the model.
        poseStack.m_85836_();
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(90.0F - entity.m_146908_()));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_85837_(0.0D, -1.501F, 0.0D);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(TEXTURE_LOCATION));
        model.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EvokerFangs entity) {
        return TEXTURE_LOCATION;
    }
}
