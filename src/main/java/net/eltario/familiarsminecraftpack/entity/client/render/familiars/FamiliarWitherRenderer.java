/*
 * Draws the familiar wither with GeckoLib, using FamiliarWitherModel and a texture that depends on
 * the owner's unlock and skin state. getTextureLocation resolves the texture in a fixed order of
 * checks: owner present, admin mode, unlocked. getRenderType passes 0.2 on each axis to the pose
 * stack's m_85841_ before asking the parent for the render type. The m_5478_ and m_7392_ overloads
 * cast an Entity and delegate to the typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarWitherModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWitherEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWitherRenderer extends GeoEntityRenderer<FamiliarWitherEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wither.png");
    /**
     * Locked texture loaded from the API's namespace rather than this pack's.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarWitherRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarWitherModel());
        // Sets the inherited f_114477_ to 0.3, where the other familiar renderers in this package
        // use 0.01.
        this.f_114477_ = 0.3f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWitherEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // One id serves both the unlock check and the skin lookup.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_wither");

        // Ownerless withers are drawn as locked, because no owner UUID is available for the
        // lookups.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode bypasses unlocking entirely: the owner's current skin is used, or
        // DEFAULT_TEXTURE if getCurrentSkin returns null.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Example: owner present, admin mode off and the familiar not unlocked gives
        // LOCKED_TEXTURE; after unlocking, a null skin yields DEFAULT_TEXTURE.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarWitherEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Passes 0.2 on each axis to the stack's m_85841_ before the parent picks the render type.
        stack.m_85841_(0.2f, 0.2f, 0.2f);

        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarWitherEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException if called with anything but a FamiliarWitherEntity.
        return getTextureLocation((FamiliarWitherEntity) entity);
    }

    /**
     * Entity-typed entry point that casts and forwards to the typed render, which only calls the
     * parent.
     */
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarWitherEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
