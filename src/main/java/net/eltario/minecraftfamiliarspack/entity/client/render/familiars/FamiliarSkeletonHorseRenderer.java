/*
 * Chooses the texture and render type for the skeleton horse familiar, drawn by GeckoLib's
 * GeoEntityRenderer with FamiliarSkeletonHorseModel. getTextureLocation goes from the owner check
 * to admin mode to FamiliarUnlockManager. It returns the shared locked image, the owner's current
 * skin, or the default skeleton horse texture. getRenderType calls m_85841_ with 0.15 per axis and
 * then defers to the parent. The Entity-typed methods cast their argument and forward to the typed
 * methods.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarSkeletonHorseModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSkeletonHorseEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSkeletonHorseRenderer extends GeoEntityRenderer<FamiliarSkeletonHorseEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_skeleton_horse.png");
    /**
     * Not specific to this familiar: it comes from the familiarsreimaginedapi namespace and is
     * reused by the other renderers.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSkeletonHorseRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSkeletonHorseModel());
        // Overrides the parent constructor's value of f_114477_ because it runs afterwards.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSkeletonHorseEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Both lookups below use this id, so it has to match what the familiar was registered and
        // unlocked under.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton_horse");

        // No owner - show the locked texture
        if (ownerUUID == null) {
            // Checked before admin mode, so no owner always means the locked image.
            return LOCKED_TEXTURE;
        }

        // Check if in admin mode - if so, bypass unlock check
        if (FamiliarAdminMode.isAdminMode()) {
            // In admin mode - always show the unlocked texture
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin mode never reaches the unlock check below.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal game mode behavior below
        // If familiar is not unlocked for this player, show the locked texture
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: owner set, not admin, not unlocked returns LOCKED_TEXTURE even if a skin is
            // assigned.
            return LOCKED_TEXTURE;
        }

        // Get the skin texture if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // A null skin falls back to DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSkeletonHorseEntity animatable, float partialTick,
                                   PoseStack poseStack, MultiBufferSource bufferSource,
                                   VertexConsumer buffer, int packedLight,
                                   ResourceLocation texture) {
        // Apply scaling
        poseStack.m_85841_(0.15f, 0.15f, 0.15f);
        // Unlike the shulker and silverfish renderers, the parent still chooses the render type.
        return super.getRenderType(animatable, partialTick, poseStack, bufferSource,
                buffer, packedLight, texture);
    }

    @Override
    public void render(FamiliarSkeletonHorseEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Any other entity type makes this cast throw ClassCastException.
        return this.getTextureLocation((FamiliarSkeletonHorseEntity) entity);
    }

    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Same cast, then forwards to the typed render.
        this.render((FamiliarSkeletonHorseEntity) entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
