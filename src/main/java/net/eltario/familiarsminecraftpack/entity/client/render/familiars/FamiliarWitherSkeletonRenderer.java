/*
 * Draws the familiar wither skeleton with GeckoLib, using FamiliarWitherSkeletonModel and a
 * texture picked for each entity from its owner's unlock and skin state. getTextureLocation
 * returns the locked texture, the owner's current skin or the pack's default. getRenderType passes
 * 0.2 on each axis to the pose stack's m_85841_ and builds the render type itself through
 * RenderType.m_110458_, bypassing the parent's method. The m_5478_ and m_7392_ overloads cast an
 * Entity and delegate.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarWitherSkeletonModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWitherSkeletonEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWitherSkeletonRenderer extends GeoEntityRenderer<FamiliarWitherSkeletonEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wither_skeleton.png");
    /**
     * Locked texture shared through the API's namespace, used when there is no owner or the
     * familiar is not unlocked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");


    public FamiliarWitherSkeletonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarWitherSkeletonModel());
        // Sets the inherited f_114477_ to 0.01.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWitherSkeletonEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id is used for the unlock check and for both skin lookups.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_wither_skeleton");

        // Without an owner UUID, neither unlock nor skin data can be looked up, so the locked
        // texture is returned.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode goes straight to the skin lookup without checking unlocks, defaulting when no
        // skin is returned.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Example: owner set, admin mode off and still locked gives LOCKED_TEXTURE; unlocked with
        // a null skin gives DEFAULT_TEXTURE.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarWitherSkeletonEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Passes 0.2 on each axis to the stack's m_85841_ before the render type is built.
        stack.m_85841_(0.2f, 0.2f, 0.2f);

        // Builds the render type from the chosen texture with RenderType.m_110458_, so the
        // parent's getRenderType is never consulted.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarWitherSkeletonEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // A ClassCastException follows if the entity is not a FamiliarWitherSkeletonEntity.
        return getTextureLocation((FamiliarWitherSkeletonEntity) entity);
    }

    /**
     * Casts the generic Entity and forwards to the typed render, which only calls the parent.
     */
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarWitherSkeletonEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

}
