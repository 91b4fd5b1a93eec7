/*
 * Chooses the texture and render type for the skeleton familiar, drawn by GeckoLib's
 * GeoEntityRenderer with FamiliarSkeletonModel. getTextureLocation checks for an owner, then admin
 * mode, then the unlock state in FamiliarUnlockManager. It returns the shared locked image, the
 * owner's current skin from FamiliarRegistryAPI, or the default skeleton texture. getRenderType
 * calls m_85841_ with 0.2 on each axis before deferring to the parent, the same factor as the
 * sheep renderer. The Entity-typed methods cast and forward to the typed ones.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarSkeletonModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSkeletonEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSkeletonRenderer extends GeoEntityRenderer<FamiliarSkeletonEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_skeleton.png");
    /**
     * The familiarsreimaginedapi namespace makes this the same locked image every familiar
     * renderer here uses.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSkeletonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSkeletonModel());
        // Runs after the parent constructor, so 0.01f is the value f_114477_ keeps.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSkeletonEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id is the key for both the unlock state and the chosen skin.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton");

        // No owner - show the locked texture
        if (ownerUUID == null) {
            // An ownerless skeleton is locked even in admin mode, since this test runs first.
            return LOCKED_TEXTURE;
        }

        // Check if in admin mode - if so, bypass unlock check
        if (FamiliarAdminMode.isAdminMode()) {
            // In admin mode - always show the unlocked texture
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin mode returns the skin or DEFAULT_TEXTURE without checking unlock state.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal game mode behavior below
        // If familiar is not unlocked for this player, show the locked texture
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: owner set, not admin, not unlocked gives LOCKED_TEXTURE.
            return LOCKED_TEXTURE;
        }

        // Get the skin texture if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // When unlocked, a null skin lookup falls back to DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSkeletonEntity animatable, float partialTick,
                                   PoseStack poseStack, MultiBufferSource bufferSource,
                                   VertexConsumer buffer, int packedLight,
                                   ResourceLocation texture) {
        // Apply scaling
        poseStack.m_85841_(0.2f, 0.2f, 0.2f);
        // The parent still chooses the render type after the pose stack call.
        return super.getRenderType(animatable, partialTick, poseStack, bufferSource,
                buffer, packedLight, texture);
    }

    @Override
    public void render(FamiliarSkeletonEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Plain pass-through to the parent; m_7392_ reaches it after its cast.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException for any entity that is not a FamiliarSkeletonEntity.
        return this.getTextureLocation((FamiliarSkeletonEntity) entity);
    }

    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Casts as m_5478_ does, then calls the typed render.
        this.render((FamiliarSkeletonEntity) entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
