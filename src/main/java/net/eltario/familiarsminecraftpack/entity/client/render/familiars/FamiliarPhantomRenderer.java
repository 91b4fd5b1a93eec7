/*
 * Renders the phantom familiar through GeckoLib with an owner-dependent texture and a uniform
 * scale. The texture comes from a fixed decision order: no owner shows the lock, admin mode shows
 * skin-or-default, an unlocked familiar shows skin-or-default, and any other case shows the lock.
 * getRenderType scales the pose stack and returns RenderType.m_110458_ for the chosen texture
 * rather than the parent's render type.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarPhantomModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPhantomEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPhantomRenderer extends GeoEntityRenderer<FamiliarPhantomEntity> {
    /**
     * Used when access is allowed but no current skin is registered for the owner.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_phantom.png");
    /**
     * Points to the API namespace's placeholder, the same path the other renderers use.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPhantomRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPhantomModel());
        // Keeps f_114477_ at the 0.01F shared by all renderers in this package.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPhantomEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_phantom");
        
        // The owner UUID keys both lookups below, so a missing owner can only fall back to the
        // lock.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Checked ahead of unlocking, so an admin sees the phantom's skin even when it is still
        // locked for that owner.
        if (net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Only non-admin owners get here; failing the unlock check returns the placeholder.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // If getCurrentSkin returns null, DEFAULT_TEXTURE stands in.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarPhantomEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {

        // Applies 0.2F to all axes of the caller's stack before the render type is built.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // The parent's getRenderType is not consulted here; the type depends only on
        // textureLocation.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarPhantomEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Delegates without change.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
