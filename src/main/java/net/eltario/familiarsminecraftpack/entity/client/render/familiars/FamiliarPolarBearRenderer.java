/*
 * Selects the polar bear familiar's texture from ownership, admin mode and unlock state, and
 * builds the GeckoLib renderer around a new FamiliarPolarBearModel. getTextureLocation returns the
 * locked image for a missing owner or a locked familiar, otherwise the owner's current skin or the
 * bundled default. getRenderType differs from some sibling renderers: it calls the pose stack with
 * 0.15 and builds the render type straight from the texture location instead of asking the
 * superclass.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarPolarBearModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPolarBearEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPolarBearRenderer extends GeoEntityRenderer<FamiliarPolarBearEntity> {
    /**
     * Fallback for an owned, visible bear whose registry skin lookup returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_polar_bear.png");
    
    /**
     * Returned before any registry lookup whenever there is no owner or the unlock check fails.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarPolarBearRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPolarBearModel());
        // Set once per instance, after the superclass receives its new model.
        f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPolarBearEntity entity) {
        // Look up the owner of this familiar
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Single id shared by the unlock check and the skin lookup, built fresh on each call.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_polar_bear");

        // If no owner is set, show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode shows the skin regardless of unlock state
        if (FamiliarAdminMode.isAdminMode()) {
            // Admin mode skips the unlock check but still falls back to DEFAULT_TEXTURE when the
            // skin is null.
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
    public RenderType getRenderType(FamiliarPolarBearEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Uses 0.15 on all three arguments, on every call.
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // Built only from textureLocation; animatable, buffers and light are ignored here.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarPolarBearEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
