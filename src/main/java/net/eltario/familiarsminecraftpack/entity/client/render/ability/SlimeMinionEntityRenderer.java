/*
 * Draws the slime minion with the slime model and its outer layer, with body and shadow both
 * growing with the entity's size value. Each frame the render method resizes the shadow before
 * delegating, and the scale hook stretches the model vertically while narrowing it horizontally
 * from the entity's squish fields.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.SlimeOuterLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SlimeMinionEntity;

public class SlimeMinionEntityRenderer extends MobRenderer<SlimeMinionEntity, SlimeModel<SlimeMinionEntity>> {
    private static final ResourceLocation SLIME_LOCATION = new ResourceLocation("textures/entity/slime/slime.png");

    public SlimeMinionEntityRenderer(EntityRendererProvider.Context pContext) {
        super(pContext, new SlimeModel<>(pContext.m_174023_(ModelLayers.f_171241_)), 0.25F);
        this.m_115326_(new SlimeOuterLayer<>(this, pContext.m_174027_()));
    }

    @Override
    public void m_7392_(SlimeMinionEntity pEntity, float pEntityYaw, float pPartialTicks, PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight) {
        // Scale shadow according to slime size
        this.f_114477_ = 0.25F * pEntity.m_33632_();
        super.m_7392_(pEntity, pEntityYaw, pPartialTicks, pPoseStack, pBuffer, pPackedLight);
    }

    @Override
    protected void m_7546_(SlimeMinionEntity pEntitylivingbaseIn, PoseStack pMatrixStackIn, float pPartialTickTime) {
        float f = 0.999F;
        // The slight shrink and lift come before the size-based scale, so they are multiplied by
        // it too.
        pMatrixStackIn.m_85841_(0.999F, 0.999F, 0.999F);
        pMatrixStackIn.m_85837_(0.0D, (double)0.001F, 0.0D);
        
        float slimeSize = pEntitylivingbaseIn.m_33632_();
        
        // Calculate squish effect based on slime's current state
        float f2 = Mth.m_14179_(pPartialTickTime, pEntitylivingbaseIn.f_33585_, pEntitylivingbaseIn.f_33584_) / (slimeSize * 0.5F + 1.0F);
        float f3 = 1.0F / (f2 + 1.0F);
        
        // Continuing the example, x and z scale by 0.8 × 2 = 1.6 and y by 1.25 × 2 = 2.5, so a
        // squish makes the slime taller and narrower.
        pMatrixStackIn.m_85841_(f3 * slimeSize, 1.0F / f3 * slimeSize, f3 * slimeSize);
    }

    @Override
    public ResourceLocation m_5478_(SlimeMinionEntity pEntity) {
        return SLIME_LOCATION;
    }
}
