/*
 * Draws the ravager familiar with GeckoLib and picks a texture for each owner. It shows a shared
 * locked texture when there is no owner or the owner has not unlocked it, and otherwise the
 * owner's current skin or this familiar's default texture. getTextureLocation makes that choice,
 * and getRenderType applies m_85841_ to the pose stack before GeckoLib picks the render type. The
 * Entity-typed methods cast and forward to the typed versions, and the only state is two constant
 * texture locations.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarRavagerModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarRavagerEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarRavagerRenderer extends GeoEntityRenderer<FamiliarRavagerEntity> {
    /**
     * Fallback for an owned, visible ravager that has no current skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ravager.png");
    /**
     * Shared with the other familiars and kept under the API's namespace rather than this pack's.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarRavagerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarRavagerModel());
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarRavagerEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // The single key for both the unlock check and the skin lookup (namespace
        // familiarsminecraftpack, path familiar_ravager), built anew on each call.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_ravager");

        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode skips the unlock check, so an owned but still locked ravager shows its skin
        // or the default, never the locked texture.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // With an owner set and admin mode off, a locked familiar returns LOCKED_TEXTURE here, and
        // only an unlocked one reaches the skin lookup below.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarRavagerEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the Ravager familiar
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // m_85841_ with 0.15 on every axis has already been applied to the caller's stack before
        // GeckoLib's choice is returned.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarRavagerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // A pass-through, and m_7392_ routes here, so anything added to this method affects both
        // entry points.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // The cast throws ClassCastException for any entity that is not a FamiliarRavagerEntity.
        return getTextureLocation((FamiliarRavagerEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarRavagerEntity) entity, entityYaw, partialTicks, stack, bufferSource, packedLight);
    }
}
