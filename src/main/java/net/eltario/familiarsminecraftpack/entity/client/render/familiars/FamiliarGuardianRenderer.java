/*
 * Draws the guardian familiar with a GeckoLib model, choosing the locked texture, the owner's skin
 * or the guardian default by owner, admin mode and unlock state. Unlike renderers that scale
 * inside getRenderType, it scales in render between the m_85836_ and m_85849_ calls, while
 * getRenderType only builds a render type from the chosen texture. The untyped m_5478_ and m_7392_
 * cast their Entity argument and delegate to the typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarGuardianModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGuardianEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarGuardianRenderer extends GeoEntityRenderer<FamiliarGuardianEntity> {
    /**
     * Returned when an owned guardian has no current skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_guardian.png");
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarGuardianRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarGuardianModel());
        // Set once in the constructor, so all guardian familiars share it.
        this.f_114477_ = 0.01F;  // Reduce shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarGuardianEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Used as the key for both the unlock and the skin lookups, so the two stay consistent
        // only while they share this id.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_guardian");

        // No owner means no lookup at all: the locked texture is returned immediately.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // In admin mode, bypass unlock check to show the equipped skin
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // In admin mode the unlock state is never checked, so the result is the skin or
            // DEFAULT_TEXTURE.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: admin mode off and the owner has not unlocked the guardian gives
            // LOCKED_TEXTURE, even if a skin is registered.
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Only owned, unlocked guardians outside admin mode reach this point.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarGuardianEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // Ignores every argument but textureLocation and skips the base implementation, so this
        // method never touches the stack; scaling is done in render instead.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarGuardianEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // m_85836_ and m_85849_ bracket the m_85841_ call and super.render; they must stay paired
        // so the 0.15 factor does not leak into the caller's later use of poseStack.
        poseStack.m_85836_();
        // Scale to 0.15
        poseStack.m_85841_(0.15f, 0.15f, 0.15f);

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        // Runs only if super.render returns normally; an exception thrown there would skip it.
        poseStack.m_85849_();
    }

    public ResourceLocation m_5478_(Entity entity) {
        // A non-guardian entity here causes a ClassCastException.
        return getTextureLocation((FamiliarGuardianEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Goes through the typed render, so the bracketed scaling always applies.
        render((FamiliarGuardianEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
