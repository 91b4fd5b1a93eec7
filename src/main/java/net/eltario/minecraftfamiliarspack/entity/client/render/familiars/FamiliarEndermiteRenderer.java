/*
 * Renders the endermite familiar with GeckoLib through FamiliarEndermiteModel and picks a texture
 * for each owner. getTextureLocation checks in a fixed order. No owner gives the locked texture,
 * and admin mode skips the unlock check. A familiar that is not unlocked gets the locked texture.
 * Otherwise the owner's current skin is used, falling back to DEFAULT_TEXTURE when it is null.
 * getRenderType calls m_85841_ with 0.4 on the pose stack before delegating.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarEndermiteModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarEndermiteEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarEndermiteRenderer extends GeoEntityRenderer<FamiliarEndermiteEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation(
                    "minecraftfamiliarspack",
                    "textures/entity/familiars/familiar_endermite.png"
            );
    
    /**
     * Shared placeholder from the API's namespace, used both for an ownerless entity and for an
     * owner who has not unlocked this familiar.
     */
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation(
                    "familiarsreimaginedapi",
                    "textures/entity/familiars/familiar_locked.png"
            );
    
    public FamiliarEndermiteRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarEndermiteModel());
        // Set after super() has run, so 0.01 replaces whatever value the inherited f_114477_ held.
        this.f_114477_ = 0.01f;
    }
    
    @Override
    public ResourceLocation getTextureLocation(FamiliarEndermiteEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation(
                "minecraftfamiliarspack",
                "familiar_endermite"
        );
        
        // Tested first so that neither lookup below is ever called with a null owner.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode ignores unlock state, so an owned but locked endermite still shows its skin.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: owner present, admin mode off, not unlocked → LOCKED_TEXTURE, even if a skin is
        // registered for that owner.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarEndermiteEntity animatable, float partialTicks, PoseStack stack, 
                                  MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, 
                                  int packedLightIn, ResourceLocation textureLocation) {
        // Applied to the caller's stack before super.getRenderType, so its effect is already in
        // place when the superclass builds the render type; all three axes use 0.4.
        stack.m_85841_(0.4F, 0.4F, 0.4F);
        
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, 
                                 vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarEndermiteEntity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

}
