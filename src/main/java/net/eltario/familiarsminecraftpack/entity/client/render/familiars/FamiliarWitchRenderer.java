/*
 * Draws the familiar witch with GeckoLib, combining FamiliarWitchModel with a texture chosen for
 * each entity from its owner's state. getTextureLocation checks owner presence, then admin mode,
 * then FamiliarUnlockManager, and returns the locked texture, the owner's current skin or the
 * bundled default. getRenderType passes 0.2 on each axis to the pose stack's m_85841_ and then
 * defers to the parent for the render type. The m_5478_ and m_7392_ overloads cast an Entity and
 * delegate.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarWitchModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWitchEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWitchRenderer extends GeoEntityRenderer<FamiliarWitchEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_witch.png");
    /**
     * Locked texture kept in the API's namespace, so every familiar that uses it shows the same
     * locked look.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");


    public FamiliarWitchRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarWitchModel());
        // Gives the inherited f_114477_ the value 0.01.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWitchEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Passed unchanged to both the unlock check and getCurrentSkin.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_witch");

        // No owner means no unlock record can be consulted, so the familiar is drawn as locked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // In admin mode the unlock state is ignored and the skin lookup runs directly, falling
        // back to DEFAULT_TEXTURE when it yields null.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Example: an owned witch outside admin mode that is still locked returns LOCKED_TEXTURE,
        // even if a skin is set for it.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarWitchEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // The m_85841_ call happens before the parent chooses the render type, on the stack
        // received here.
        stack.m_85841_(0.2f, 0.2f, 0.2f);

        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarWitchEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Casting means any non-witch entity passed here raises ClassCastException.
        return getTextureLocation((FamiliarWitchEntity) entity);
    }

    /**
     * Casts the generic Entity and routes it to the typed render, which adds nothing beyond the
     * parent call.
     */
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarWitchEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
