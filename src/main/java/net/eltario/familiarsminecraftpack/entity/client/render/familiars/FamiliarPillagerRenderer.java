/*
 * Chooses the texture for a pillager familiar and pairs the GeckoLib base renderer with a new
 * FamiliarPillagerModel. getTextureLocation tests, in order, whether an owner exists, whether
 * admin mode is on, and whether the owner has unlocked this familiar, then asks the registry for
 * the owner's current skin and falls back to the bundled texture. getRenderType makes a pose-stack
 * call with 0.2 on each axis and returns the superclass render type.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarPillagerModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPillagerEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPillagerRenderer extends GeoEntityRenderer<FamiliarPillagerEntity> {
    /**
     * Used only when the registry hands back null for the owner's current skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_pillager.png");

    /**
     * Shared locked image from the API namespace, returned for an ownerless or still-locked
     * pillager.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPillagerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPillagerModel());
        // Assigned once per renderer, after the superclass is built with a fresh model.
        f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPillagerEntity entity) {
        // Look up the owner of this familiar
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Rebuilt on every call and passed to both lookups below, keeping the unlock check and
        // skin query keyed to the same familiar.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_pillager");

        // If no owner is set, show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode shows the skin regardless of unlock state
        if (FamiliarAdminMode.isAdminMode()) {
            // Reached only with a non-null owner, since the null check returns first; the unlock
            // manager is never consulted here.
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
    public RenderType getRenderType(FamiliarPillagerEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Passes 0.2 for all three arguments on each call, then defers to the superclass for the
        // render type itself.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarPillagerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
