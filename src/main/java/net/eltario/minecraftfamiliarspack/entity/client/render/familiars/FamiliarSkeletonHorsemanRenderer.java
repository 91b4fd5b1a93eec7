/*
 * Chooses the texture and render type for the skeleton horseman familiar, drawn by GeckoLib's
 * GeoEntityRenderer with FamiliarSkeletonHorsemanModel. Texture choice tests owner presence, then
 * FamiliarAdminMode, then unlock state. It yields the shared locked image, the owner's current
 * skin from FamiliarRegistryAPI, or the default horseman texture. getRenderType calls m_85841_
 * with 0.15 on each axis and then lets the parent pick the render type. The Entity-typed methods
 * cast and forward.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarSkeletonHorsemanModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSkeletonHorsemanEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSkeletonHorsemanRenderer extends GeoEntityRenderer<FamiliarSkeletonHorsemanEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_skeleton_horseman.png");
    /**
     * Shared with the other familiar renderers through the familiarsreimaginedapi namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    // Admin mode flag
    public static boolean ADMIN_MODE = false;

    public FamiliarSkeletonHorsemanRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSkeletonHorsemanModel());
        // Replaces, after super(...), whatever the parent constructor stored in f_114477_.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSkeletonHorsemanEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The unlock lookup and the skin lookup both use this id.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton_horseman");

        // No owner - show the locked texture
        if (ownerUUID == null) {
            // Comes before the admin check, so an ownerless horseman is locked in every mode.
            return LOCKED_TEXTURE;
        }

        // Check if in admin mode - if so, bypass unlock check
        if (FamiliarAdminMode.isAdminMode()) {
            // In admin mode - always show the unlocked texture
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Example: admin mode, owner set, skin null gives DEFAULT_TEXTURE without any unlock
            // check.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal game mode behavior below
        // If familiar is not unlocked for this player, show the locked texture
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Outside admin mode, a familiar that is not unlocked stays locked whatever skin is
            // assigned.
            return LOCKED_TEXTURE;
        }

        // Get the skin texture if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // A null skin means DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSkeletonHorsemanEntity animatable, float partialTick,
                                   PoseStack poseStack, MultiBufferSource bufferSource,
                                   VertexConsumer buffer, int packedLight,
                                   ResourceLocation texture) {
        // Apply scaling
        poseStack.m_85841_(0.15f, 0.15f, 0.15f);
        // The parent still decides the render type here, after the pose stack call.
        return super.getRenderType(animatable, partialTick, poseStack, bufferSource,
                buffer, packedLight, texture);
    }

    @Override
    public void render(FamiliarSkeletonHorsemanEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only passes through to the parent; it is the typed target of m_7392_.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // The cast throws ClassCastException for any entity that is not a
        // FamiliarSkeletonHorsemanEntity.
        return this.getTextureLocation((FamiliarSkeletonHorsemanEntity) entity);
    }

    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Casts like m_5478_ and forwards to the typed render.
        this.render((FamiliarSkeletonHorsemanEntity) entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
