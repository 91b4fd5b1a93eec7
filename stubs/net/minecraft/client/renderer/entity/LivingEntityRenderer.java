// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): poses the model for a living entity, renders it and its layers into buffers that draw nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Vector3f;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    /** layers */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // Vanilla also sets the model's attack animation time here; this stub does not.
        f_115290_.f_102609_ = entity.m_20159_();
        f_115290_.f_102610_ = entity.m_6162_();
        float bodyRot = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        float headRot = Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = headRot - bodyRot;
        float headPitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        float bob = m_6930_(entity, partialTicks);
        m_7523_(entity, poseStack, bob, bodyRot, partialTicks);
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, poseStack, partialTicks);
        poseStack.m_85837_(0.0D, -1.501F, 0.0D);
        // Vanilla interpolates the swing amount from the previous tick and keeps swing at zero for
        // passengers and dead entities; this stub does neither.
        float limbSwingAmount = Math.min(entity.f_20924_, 1.0F);
        float limbSwing = entity.f_20925_ - entity.f_20924_ * (1.0F - partialTicks);
        if (entity.m_6162_()) {
            limbSwing *= 3.0F;
        }
        f_115290_.m_6839_(entity, limbSwing, limbSwingAmount, partialTicks);
        f_115290_.m_6973_(entity, limbSwing, limbSwingAmount, bob, netHeadYaw, headPitch);
        boolean visible = !entity.m_20145_();
        boolean glowing = Minecraft.m_91087_().m_91314_(entity);
        // Translucent is always false here; vanilla passes true for an invisible body the player
        // can still see, and draws it faded.
        RenderType renderType = m_7225_(entity, visible, false, glowing);
        if (renderType != null) {
            VertexConsumer consumer = buffers.m_6299_(renderType);
            int overlay = m_115338_(entity, m_6931_(entity, partialTicks));
            f_115290_.m_7695_(poseStack, consumer, packedLight, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (!entity.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) {
                layer.m_6494_(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTicks, bob, netHeadYaw, headPitch);
            }
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    /** getRenderType: the model's type for the texture when visible, an outline when only glowing, none otherwise. */
    protected RenderType m_7225_(T entity, boolean visible, boolean translucent, boolean glowing) {
        ResourceLocation texture = m_5478_(entity);
        if (translucent) {
            return RenderType.m_110473_(texture);
        }
        if (visible) {
            return f_115290_.m_103119_(texture);
        }
        return glowing ? RenderType.m_110491_(texture) : null;
    }

    /** getOverlayCoords: white flash column and red hurt row for the entity. */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(whiteOverlayProgress),
                OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
    }

    /** setupRotations: turns the body to its yaw, or tips it over while dying. */
    protected void m_7523_(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        // Vanilla skips this turn for a sleeping entity and adds a shake while the entity is
        // frozen; this stub does neither.
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(180.0F - rotationYaw));
        if (entity.f_20919_ > 0) {
            float fall = Math.min((float) Math.sqrt((entity.f_20919_ + partialTicks - 1.0F) / 20.0F * 1.6F), 1.0F);
            poseStack.m_85845_(Vector3f.f_122227_.m_122240_(fall * m_6441_(entity)));
        }
    }

    /** getFlipDegrees */
    protected float m_6441_(T entity) {
        return 90.0F;
    }

    /** getBob: the age in ticks the model animates with. */
    protected float m_6930_(T entity, float partialTicks) {
        return entity.f_19797_ + partialTicks;
    }

    /** scale: no extra scaling by default. */
    protected void m_7546_(T entity, PoseStack poseStack, float partialTicks) {
    }

    /** getWhiteOverlayProgress */
    protected float m_6931_(T entity, float partialTicks) {
        return 0.0F;
    }
}
