package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSlimeModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSlimeEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.geo.render.built.GeoBone;
import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Renderer for the Slime familiar with texture locking functionality and double-layered rendering
 */
public class FamiliarSlimeRenderer extends GeoEntityRenderer<FamiliarSlimeEntity> {

    // Default texture for unlocked slime
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_slime.png");
    // Red locked texture
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    // Flag to track which layer we're rendering
    private boolean renderingOuterLayer = false;

    /**
     * Shadow field 0.3, much larger than the other familiars' 0.01.
     */
    public FamiliarSlimeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSlimeModel());
        this.f_114477_ = 0.3f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSlimeEntity entity) {
        // Same owner, then admin, then unlock resolution as the other familiar renderers.
        UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_slime");
        
        // If there's no owner, show locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check if admin mode is enabled (bypass lock check)
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked
        boolean isUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId);
        
        if (!isUnlocked) {
            return LOCKED_TEXTURE;
        }

        // If unlocked, show the current skin or default texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSlimeEntity animatable, float partialTicks, com.mojang.blaze3d.vertex.PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Always picks this render type from the resolved texture; the per-layer alpha of 0.6 and
        // 1.0 comes from renderRecursively.
        return RenderType.m_110473_(textureLocation);
    }

    @Override
    public void renderRecursively(GeoBone bone, PoseStack stack, VertexConsumer bufferIn, int packedLightIn, 
                                 int packedOverlayIn, float red, float green, float blue, float alpha) {

        // render() calls super twice and flips this flag between passes; bone skipping and alpha
        // depend on it being set first.
        if (this.renderingOuterLayer) {

            // The outer pass drops the "inner" bone and draws the rest at alpha 0.6.
            if (bone.getName().equalsIgnoreCase("inner")) {
                return;
            }

            super.renderRecursively(bone, stack, bufferIn, packedLightIn, packedOverlayIn, red, green, blue, 0.6f);
        } else {

            // The inner pass drops the "outer" bone and draws the rest fully opaque.
            if (bone.getName().equalsIgnoreCase("outer")) {
                return;
            }

            super.renderRecursively(bone, stack, bufferIn, packedLightIn, packedOverlayIn, red, green, blue, 1.0f);
        }
    }

    @Override
    public void render(FamiliarSlimeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The distance between the inner and outer layers is controlled by these values
        float outerScale = 0.4f;
        // 0.4 × 0.75 = 0.3 before breathing is applied.
        float innerScale = outerScale * 0.75f;  // 75% of outer

        float breathingSpeed = 0.3f;
        float breathingIntensity = 0.05f;
        // Uses tick count plus partial tick so the pulse is smooth between ticks; the cycle length
        // is about 2π / 0.3 ≈ 21 ticks.
        float breathCycle = (entity.f_19797_ + partialTicks) * breathingSpeed;
        // Keeps the breath factor in 0.95..1.05.
        float breathFactor = 1.0f + Mth.m_14031_(breathCycle) * breathingIntensity;

        this.renderingOuterLayer = false;
        poseStack.m_85836_();
        // Inner layer breathes slightly more than the outer one
        float innerBreathFactor = breathFactor * 1.1f;
        // Use innerScale for uniform scaling
        poseStack.m_85841_(innerScale * innerBreathFactor, innerScale * innerBreathFactor, innerScale * innerBreathFactor);
        // Move inner layer up on Y axis
        poseStack.m_85837_(0.0, 0.05, 0.0);
        // Adds 25 to the block part of the packed light and caps it at 240; packed light holds block
        // and sky parts in separate bits, so the sky part is kept as it is.
        int boostedLight = (packedLight & 0xFFFF0000) | Math.min((packedLight & 0xFFFF) + 25, 240);
        // Inner pass first; the matching pop straight after keeps its scale and offset out of the
        // outer pass.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, boostedLight);
        poseStack.m_85849_();

        // Flag set before the outer push, so renderRecursively sees the outer state for the whole
        // second pass.
        this.renderingOuterLayer = true;
        poseStack.m_85836_();
        // Use outerScale for uniform scaling
        poseStack.m_85841_(outerScale * breathFactor, outerScale * breathFactor, outerScale * breathFactor);

        float wobbleAmount = 0.015f;
        float wobbleCycle = breathCycle * 1.5f;
        // Cos and sin of the same angle move the outer layer in a circle of radius 0.015 in X/Z,
        // at 1.5 times the breath rate.
        poseStack.m_85837_(Mth.m_14089_(wobbleCycle) * wobbleAmount, 0, Mth.m_14031_(wobbleCycle) * wobbleAmount);
        // The outer pass uses the unboosted light.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
        
        // Reset flag
        this.renderingOuterLayer = false;
    }
    
    // Delegates to the typed texture lookup
    public ResourceLocation m_5478_(Entity entity) {
        // Unchecked cast to the typed lookup.
        return getTextureLocation((FamiliarSlimeEntity) entity);
    }

    // Delegates to the typed render method
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Goes through the two-pass render above.
        render((FamiliarSlimeEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
