package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.LavaSlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LavaSlimeMinionEntity;

/**
 * Draws the lava slime minion with the vanilla magma cube model and texture, tying both the 0.01F
 * constructor value and the per-axis factors to the integer from m_33632_. The render override
 * refreshes f_114477_ before delegating, and m_7546_ derives a squash from two entity fields.
 */
public class LavaSlimeMinionEntityRenderer extends MobRenderer<LavaSlimeMinionEntity, LavaSlimeModel<LavaSlimeMinionEntity>> {
    private static final ResourceLocation MAGMA_CUBE_LOCATION = new ResourceLocation("textures/entity/slime/magmacube.png");

    public LavaSlimeMinionEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new LavaSlimeModel<>(context.m_174023_(ModelLayers.f_171197_)), 0.01F);
    }

    @Override
    public void m_7392_(LavaSlimeMinionEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Recomputed on every frame before super, so the constructor's 0.01F is always
        // overwritten: m_33632_ = 4 gives 0.25 * 4 = 1.0.
        this.f_114477_ = 0.25F * (float)entity.m_33632_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected void m_7546_(LavaSlimeMinionEntity entity, PoseStack poseStack, float partialTickTime) {
        float f = 0.999F;
        poseStack.m_85841_(0.999F, 0.999F, 0.999F);
        poseStack.m_85837_(0.0D, (double)0.001F, 0.0D);
        float f1 = (float)entity.m_33632_();
        // Example: f1 = 2 and an interpolated value of 0.5 give f2 = 0.5 / 2 = 0.25 and f3 = 0.8,
        // so the factors are 1.6, 2.5 and 1.6. When that value is 0, f3 = 1 and all three equal
        // f1.
        float f2 = Mth.m_14179_(partialTickTime, entity.f_33585_, entity.f_33584_) / (f1 * 0.5F + 1.0F);
        float f3 = 1.0F / (f2 + 1.0F);
        poseStack.m_85841_(f3 * f1, 1.0F / f3 * f1, f3 * f1);
    }

    @Override
    public ResourceLocation m_5478_(LavaSlimeMinionEntity entity) {
        return MAGMA_CUBE_LOCATION;
    }
}
