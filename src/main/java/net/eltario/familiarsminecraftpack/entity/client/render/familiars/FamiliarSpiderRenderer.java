/*
 * Chooses the texture and drawing setup for the spider familiar on GeckoLib's entity renderer,
 * with FamiliarSpiderModel supplying geometry. Texture selection in getTextureLocation goes owner
 * check, then admin mode, then unlock state, then skin lookup with a bundled fallback.
 * getRenderType alters the supplied PoseStack with a 0.2 factor and then defers to the parent's
 * render type.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSpiderModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSpiderEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSpiderRenderer extends GeoEntityRenderer<FamiliarSpiderEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_spider.png");
    /**
     * Shared placeholder from the API namespace, used whenever no owner is known or the owner has
     * not unlocked this familiar.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarSpiderRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSpiderModel());
        this.f_114477_ = 0.01F;
    }
    
    /**
     * The result has three possible sources: the locked placeholder, the registry skin, or
     * DEFAULT_TEXTURE when the registry returns null.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSpiderEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_spider");
        
        // Must come first, since every later branch passes ownerUUID to a lookup.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode returns before the unlock check, so unlock state has no effect while it is
        // on.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSpiderEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation)
    {
        // The change stays on the caller's stack after this method returns, and a second call on
        // the same stack would apply it again.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarSpiderEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
