/*
 * Chooses the texture and render type for the strider familiar, using FamiliarStriderModel for
 * geometry on GeckoLib's entity renderer. getTextureLocation runs the owner's UUID through a null
 * check, admin mode, the unlock manager and the skin registry, falling back to a locked
 * placeholder or the bundled texture. getRenderType applies a 0.2 factor to the caller's
 * PoseStack, then builds the render type directly from the texture rather than asking the parent.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarStriderModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarStriderEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarStriderRenderer extends GeoEntityRenderer<FamiliarStriderEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_strider.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarStriderRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarStriderModel());
        this.f_114477_ = 0.01F;
    }
    
    /**
     * The same familiar id serves both the unlock and skin lookups; a null owner leads to the
     * locked texture, and admin mode bypasses the unlock check.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarStriderEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_strider");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // If no skin is registered, the bundled familiar_strider.png is used instead of the locked
        // texture.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarStriderEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation)
    {
        // The change persists on the caller's stack after return, so later drawing in the same
        // pass sees it.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // The parent's getRenderType is not called; the result depends only on
        // RenderType.m_110458_ and the chosen texture.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarStriderEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
