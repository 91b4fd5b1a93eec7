/*
 * Draws the chicken familiar with GeckoLib and picks a texture from ownership, the admin flag, the
 * unlock state and the chosen skin. getTextureLocation resolves the texture with early returns,
 * checking a null owner first, then admin mode, then the unlock state. getRenderType scales the
 * pose stack to a quarter and builds its render type directly from the resolved texture instead of
 * asking the base class. render only delegates.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarChickenModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarChickenEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarChickenRenderer extends GeoEntityRenderer<FamiliarChickenEntity> {

    /**
     * Used whenever an owned chicken has no skin registered as current.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", 
            "textures/entity/familiars/familiar_chicken.png");
    /**
     * Placeholder from the API namespace, shared with the other familiars for the no-owner and
     * locked cases.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", 
            "textures/entity/familiars/familiar_locked.png");

    public FamiliarChickenRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarChickenModel());
        // Set after super so it replaces the shadow size chosen by the base constructor.
        this.f_114477_ = 0.01f; // Small shadow
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarChickenEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This key must be the same one the unlock manager and skin registry store, or the chicken
        // reads as locked and skinless.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_chicken");
        
        // No owner: show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check admin mode
        if (FamiliarAdminMode.isAdminMode()) {
            // Admin mode returns here without the unlock check; a null skin resolves to
            // DEFAULT_TEXTURE.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: owner present, admin off, not unlocked gives LOCKED_TEXTURE. After
            // unlocking with no skin, DEFAULT_TEXTURE is returned.
            return LOCKED_TEXTURE;
        }
        
        // Get skin texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarChickenEntity animatable, float partialTicks, PoseStack stack,
                                  MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale the model down to 0.25
        stack.m_85841_(0.25f, 0.25f, 0.25f);
        // Scaling by 0.25 turns an 8-unit part into 2 units. Unlike the 0.2 familiars, the render
        // type here is built only from textureLocation, so the animatable, buffer and light
        // arguments do not affect it.
        return RenderType.m_110458_(textureLocation);
    }
    
    @Override
    public void render(FamiliarChickenEntity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only forwards to the base render, which then calls the texture and render-type overrides
        // above.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
