/*
 * Chooses the texture and drawing setup for the spider jockey familiar, building on GeckoLib's
 * entity renderer with FamiliarSpiderJockeyModel as geometry. getTextureLocation reads the
 * entity's owner UUID, then checks the admin-mode flag, the unlock manager and the skin registry
 * in that order. getRenderType changes the caller's PoseStack before handing off to the parent, so
 * the 0.15 factor carries into anything later drawn with that stack.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSpiderJockeyModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSpiderJockeyEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSpiderJockeyRenderer extends GeoEntityRenderer<FamiliarSpiderJockeyEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_spider_jockey.png");
    /**
     * Returned both when there is no owner and when the familiar is not unlocked; it lives under
     * the API's namespace, not this pack's.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarSpiderJockeyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSpiderJockeyModel());
        this.f_114477_ = 0.01F;
    }
    
    /**
     * A null owner returns early, before any lookup receives the UUID. Admin mode is tested before
     * the unlock check, so it bypasses it: a locked owner sees the locked texture normally, but
     * their skin or the default when admin mode is on.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSpiderJockeyEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Both the unlock lookup and the skin lookup use this one id, so they always refer to the
        // same familiar.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_spider_jockey");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // A missing skin falls back to this pack's own texture, never to the locked one.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    public static boolean ADMIN_MODE = false;

    @Override
    public RenderType getRenderType(FamiliarSpiderJockeyEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation)
    {
        // Each call applies m_85841_ to the caller's stack again and does not undo it here; it
        // runs before super so the parent sees the changed stack.
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarSpiderJockeyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
