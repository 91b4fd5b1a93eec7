/*
 * Renders the parrot familiar with GeckoLib, choosing between a locked placeholder, the owner's
 * selected skin and a default texture. getTextureLocation checks for an owner first, then admin
 * mode, then the unlock state, and only then asks FamiliarRegistryAPI for a skin. getRenderType
 * scales the pose stack by 0.4F, the largest factor among these renderers. Unlike some of its
 * siblings, it builds the render type itself from the texture instead of calling the parent.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarParrotModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarParrotEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarParrotRenderer extends GeoEntityRenderer<FamiliarParrotEntity> {
    /**
     * Default used when the owner has access and FamiliarRegistryAPI has no skin for them.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_parrot.png");
    /**
     * Placeholder shared with every other renderer here, stored under the API's namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarParrotRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarParrotModel());
        // Same 0.01F value for f_114477_ as the other renderers in this package.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarParrotEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_parrot");
        
        // Without an owner neither registry can be asked, so the lock is shown.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode returns skin-or-default before unlock state is ever checked.
        if (net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // An owned but not-yet-unlocked parrot with admin mode off ends here with the lock
        // texture.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Example: an unlocked parrot whose owner picked a skin gets that skin; with no pick the
        // call returns null and DEFAULT_TEXTURE is used.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarParrotEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {

        // Scales the caller's stack by 0.4F on every axis each time this is called.
        stack.m_85841_(0.4F, 0.4F, 0.4F);
        // Built from the texture alone with RenderType.m_110458_, so renderTypeBuffer,
        // vertexBuilder and packedLightIn go unused and the parent's choice is skipped.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarParrotEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // No changes to the parent's render.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
