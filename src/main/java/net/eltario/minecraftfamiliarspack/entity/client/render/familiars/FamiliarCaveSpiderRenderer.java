/*
 * Draws the cave spider familiar with GeckoLib, choosing a texture for each owner and shrinking
 * the model. When rendering, the renderer asks getTextureLocation for a texture. It checks the
 * owner UUID, then the global admin flag, then the unlock manager, then the registry's current
 * skin, in that order. getRenderType then scales the pose stack before the base renderer draws.
 * The only state is the two constant textures.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarCaveSpiderModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCaveSpiderEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarCaveSpiderRenderer extends GeoEntityRenderer<FamiliarCaveSpiderEntity> {

    /**
     * Fallback for an owned familiar whose registry lookup returns no skin; it sits in this pack's
     * namespace.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", 
            "textures/entity/familiars/familiar_cave_spider.png");
    /**
     * Placeholder from the API namespace, returned for familiars with no owner or that are still
     * locked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", 
            "textures/entity/familiars/familiar_locked.png");

    public FamiliarCaveSpiderRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarCaveSpiderModel());
        // Assigned after super, so it replaces whatever shadow size the base constructor set.
        this.f_114477_ = 0.01f; // Small shadow
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCaveSpiderEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The unlock manager and the skin registry are both queried with this id, so it must match
        // the key they store. It is rebuilt on every call.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_cave_spider");
        
        // No owner: show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check admin mode
        if (FamiliarAdminMode.isAdminMode()) {
            // Admin mode returns before the unlock check, so even a locked familiar shows its
            // skin. A null skin falls back to DEFAULT_TEXTURE.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: the owner is set, admin mode is off and the familiar is not unlocked, so
            // LOCKED_TEXTURE is returned. Once it is unlocked with no skin chosen, getCurrentSkin
            // returns null and DEFAULT_TEXTURE is used.
            return LOCKED_TEXTURE;
        }
        
        // Get skin texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarCaveSpiderEntity animatable, float partialTicks, PoseStack stack,
                                  MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale the model down to 0.2
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // The scale is multiplied onto the pose stack that was passed in, so geometry drawn with
        // that stack afterwards shrinks. A part 10 units tall comes out 2 units tall.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    
    @Override
    public void render(FamiliarCaveSpiderEntity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Adds no behaviour of its own; the base render is what uses the texture and scaled render
        // type from the overrides above.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
