/*
 * Draws the ocelot familiar with GeckoLib, choosing its texture from the owner's unlock and skin
 * state and scaling the model before drawing. getTextureLocation picks one of three textures: a
 * shared locked placeholder, the owner's current skin, or this pack's default. It consults
 * FamiliarAdminMode, FamiliarUnlockManager and FamiliarRegistryAPI in a fixed order. getRenderType
 * scales the pose stack and then defers to the parent, and render passes straight through.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarOcelotModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarOcelotEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarOcelotRenderer extends GeoEntityRenderer<FamiliarOcelotEntity> {
    /**
     * Fallback used when the owner has access but FamiliarRegistryAPI reports no current skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ocelot.png");
    /**
     * Sits under the API's namespace, not this pack's, and each renderer in this package points at
     * this same placeholder path.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarOcelotRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarOcelotModel());
        // Each renderer in this package sets f_114477_ to the same 0.01F right after the parent
        // constructor runs.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarOcelotEntity entity) {
        // An entity with no owner UUID can't be looked up in either registry, so it short-circuits
        // to the locked texture below.
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // One id serves both the unlock check and the skin lookup, so both registries are queried
        // under the same key.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_ocelot");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode is tested before the unlock check, so while it is on, a familiar the owner
        // has not unlocked still shows its skin or default texture instead of the lock.
        if (net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Example: owner set, admin mode off, familiar unlocked, no skin picked; getCurrentSkin
        // yields null and DEFAULT_TEXTURE is returned.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarOcelotEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {

        // Applies m_85841_ with 0.2F on all three axes to the caller's stack each time a render
        // type is requested, before the parent builds the type.
        stack.m_85841_(0.2F, 0.2F, 0.2F);

        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarOcelotEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Adds no behaviour beyond the parent's render.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
