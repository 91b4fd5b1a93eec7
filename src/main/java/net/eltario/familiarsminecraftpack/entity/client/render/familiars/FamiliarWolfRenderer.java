/*
 * Draws the familiar wolf with GeckoLib, pairing FamiliarWolfModel with a texture chosen for each
 * entity from its owner's state. getTextureLocation checks whether an owner exists, then admin
 * mode, then FamiliarUnlockManager, and returns the locked texture, the owner's current skin or
 * the default. getRenderType passes 0.2 on each axis to the pose stack's m_85841_ and leaves the
 * render type to the parent. The Entity-typed m_5478_ and m_7392_ cast and delegate.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarWolfModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWolfEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWolfRenderer extends GeoEntityRenderer<FamiliarWolfEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wolf.png");
    /**
     * Locked texture from the API's namespace, returned for an ownerless or not-yet-unlocked
     * familiar.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarWolfRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarWolfModel());
        // Assigns 0.01 to the inherited f_114477_.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWolfEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Keys both the unlock check and the skin lookups.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_wolf");

        // A wolf with no owner UUID cannot be checked for unlocks or skins, so it is drawn as
        // locked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // In admin mode the unlock state does not matter: the owner's skin is used, or
        // DEFAULT_TEXTURE if none is returned.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Example: an owned wolf outside admin mode that is still locked shows LOCKED_TEXTURE;
        // once it is unlocked with no skin set, it shows DEFAULT_TEXTURE.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarWolfEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Passes 0.2 on each axis to the stack's m_85841_ before the parent supplies the render
        // type.
        stack.m_85841_(0.2f, 0.2f, 0.2f);

        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarWolfEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // The cast throws ClassCastException for any entity that is not a FamiliarWolfEntity.
        return getTextureLocation((FamiliarWolfEntity) entity);
    }

    /**
     * Generic Entity entry point that casts and forwards to the typed render, which adds nothing
     * beyond the parent call.
     */
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarWolfEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
