/*
 * Draws the familiar zoglin with GeckoLib, using FamiliarZoglinModel and a texture decided by the
 * owner's unlock and skin state. getTextureLocation works through owner presence, admin mode and
 * FamiliarUnlockManager in order, then falls back to the owner's skin or the default.
 * getRenderType passes 0.15 on each axis to the pose stack's m_85841_, where the other familiar
 * renderers in this package pass 0.2, and then defers to the parent. The m_5478_ and m_7392_
 * overloads cast an Entity and delegate.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarZoglinModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZoglinEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarZoglinRenderer extends GeoEntityRenderer<FamiliarZoglinEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_zoglin.png");
    /**
     * Locked texture from the API's namespace, shared with the other familiars.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");


    public FamiliarZoglinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarZoglinModel());
        // Sets the inherited f_114477_ to 0.01.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarZoglinEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Used unchanged for the unlock check and for the skin lookups.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_zoglin");

        // No owner UUID means no lookup is possible, so the zoglin shows as locked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode skips unlock checking and returns the owner's skin, or DEFAULT_TEXTURE when
        // getCurrentSkin gives null.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Example: owner set, admin mode off and not unlocked gives LOCKED_TEXTURE; unlocked with
        // no chosen skin gives DEFAULT_TEXTURE.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarZoglinEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Passes 0.15 on each axis to the stack's m_85841_ before the parent picks the render
        // type.
        stack.m_85841_(0.15f, 0.15f, 0.15f);

        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarZoglinEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // A ClassCastException is thrown if anything other than a FamiliarZoglinEntity arrives
        // here.
        return getTextureLocation((FamiliarZoglinEntity) entity);
    }

    /**
     * Casts the generic Entity and routes it to the typed render, which only calls the parent.
     */
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarZoglinEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
