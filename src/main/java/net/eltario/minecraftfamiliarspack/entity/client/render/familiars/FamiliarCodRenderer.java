/*
 * Draws the cod familiar with GeckoLib and picks its texture per owner. getTextureLocation returns
 * a locked placeholder for an ownerless cod. Under the global admin flag it returns the owner's
 * current skin without checking unlocks. Otherwise it checks the unlock manager before using the
 * skin or the default. getRenderType scales the stack to 0.35 and builds the render type from the
 * texture alone; render just forwards.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarCodModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCodEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarCodRenderer extends GeoEntityRenderer<FamiliarCodEntity> {

    /**
     * Returned for an owned cod whose registry skin lookup yields null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", 
            "textures/entity/familiars/familiar_cod.png");
    /**
     * Placeholder from the API namespace, used for ownerless and still-locked cod.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", 
            "textures/entity/familiars/familiar_locked.png");

    public FamiliarCodRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarCodModel());
        // Because it follows super, this assignment wins over the base constructor's shadow size.
        this.f_114477_ = 0.01f; // Small shadow
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCodEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Both the unlock and the skin lookups use this id, so it has to match the registered key
        // exactly.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_cod");
        
        // No owner: show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check admin mode
        if (FamiliarAdminMode.isAdminMode()) {
            // The admin path returns before any unlock check, so locked cod still show their skin,
            // or the default when none is set.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: owner set, admin off, unlock check false gives LOCKED_TEXTURE. Unlocked
            // with skin S gives S.
            return LOCKED_TEXTURE;
        }
        
        // Get skin texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarCodEntity animatable, float partialTicks, PoseStack stack,
                                  MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale the model down to 0.35
        stack.m_85841_(0.35f, 0.35f, 0.35f);
        // At 0.35 a part 10 units long comes out 3.5 units. The render type comes straight from
        // textureLocation, not from the base implementation.
        return RenderType.m_110458_(textureLocation);
    }
    
    @Override
    public void render(FamiliarCodEntity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Adds nothing; the base render reaches the texture and scale through the overrides above.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
