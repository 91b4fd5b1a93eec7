/*
 * Chooses the texture and render type for the stray familiar, with FamiliarStrayModel supplying
 * geometry to GeckoLib's entity renderer. getTextureLocation resolves the owner's texture through
 * a missing-owner check, admin mode, the unlock manager and the skin registry, in that order.
 * getRenderType applies a 0.2 factor to the caller's PoseStack and then, instead of asking the
 * parent, builds the render type straight from the chosen texture.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarStrayModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarStrayEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarStrayRenderer extends GeoEntityRenderer<FamiliarStrayEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_stray.png");
    /**
     * Placeholder from the API namespace, returned for owner-less entities and for owners without
     * the unlock.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarStrayRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarStrayModel());
        this.f_114477_ = 0.01F;
    }
    
    /**
     * The owner check must stay first because every lookup after it takes ownerUUID; with admin
     * mode on, the unlock check is never reached.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarStrayEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_stray");
        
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
        // A null skin means the bundled familiar_stray.png is drawn, not the locked placeholder.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarStrayEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation)
    {
        // Changes the caller's stack and leaves it changed; each call applies it again.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // Skips the parent's getRenderType, so the render type comes only from
        // RenderType.m_110458_ applied to the texture passed in.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarStrayEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
