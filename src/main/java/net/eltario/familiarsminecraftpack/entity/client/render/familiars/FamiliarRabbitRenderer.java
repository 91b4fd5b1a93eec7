/*
 * Picks the texture for a rabbit familiar and hands the GeckoLib base renderer a new
 * FamiliarRabbitModel. getTextureLocation returns the locked image when there is no owner, lets
 * admin mode bypass the unlock check, and otherwise needs the familiar unlocked before returning
 * the registry's current skin or the bundled default. getRenderType calls the pose stack with 0.2
 * on each axis and keeps the superclass render type.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarRabbitModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarRabbitEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarRabbitRenderer extends GeoEntityRenderer<FamiliarRabbitEntity> {
    /**
     * Returned when the owner can see the rabbit but the registry reports no current skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_rabbit.png");

    /**
     * API-namespace locked image, returned when there is no owner or the familiar is not unlocked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarRabbitRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarRabbitModel());
        // Set once per instance, right after the superclass is built with a new model.
        f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarRabbitEntity entity) {
        // Look up the owner of this familiar
        UUID ownerUUID = entity.getFamOwnerUUID();
        // One id reused for the unlock check and the skin lookup, so both refer to the same
        // familiar.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_rabbit");

        // If no owner is set, show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode shows the skin regardless of unlock state
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Check if the familiar is unlocked for the owner
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Get the appropriate skin for the familiar
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarRabbitEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // 0.2 on all three arguments, applied each time a render type is requested.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    @Override
    public void render(FamiliarRabbitEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
