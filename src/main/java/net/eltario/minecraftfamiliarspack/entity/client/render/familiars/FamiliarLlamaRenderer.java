/*
 * Picks the texture a llama familiar is drawn with, based on whether it has an owner, whether
 * admin mode is on, and whether that owner has unlocked it. getTextureLocation runs its checks in
 * a fixed order. No owner gives the shared locked texture. Admin mode gives the owner's current
 * skin or the default. A familiar that is not unlocked gives the locked texture. Any other case
 * gives the skin or the default. getRenderType applies a fixed m_85841_ call to the pose stack
 * before deferring to the GeckoLib base class, and render adds nothing of its own.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarLlamaModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarLlamaEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarLlamaRenderer extends GeoEntityRenderer<FamiliarLlamaEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_llama.png");
    /**
     * The locked texture lives in the API's namespace rather than this pack's, so every familiar
     * renderer here points at the same image.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarLlamaRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarLlamaModel());
        // Sets the inherited f_114477_ to 0.01F once, when the renderer is constructed.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarLlamaEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id is the key for both the unlock lookup and the skin lookup, so it must stay in
        // step with how the llama familiar is registered.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_llama");

        // Without an owner UUID neither lookup can be made, so an unowned familiar always shows
        // the locked texture.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode is tested before the unlock state. With an owner set, admin mode on and the
        // llama not unlocked, the result is the owner's skin or DEFAULT_TEXTURE, never
        // LOCKED_TEXTURE.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // A null skin from the registry falls back to the pack's own llama texture.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarLlamaEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Calls m_85841_ with 0.15F on each axis on the given stack each time a render type is
        // requested, before the base class builds it.
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarLlamaEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only delegates; the base class drives texture and render type selection.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
