/*
 * Picks the texture for a piglin familiar from its owner's unlock state and chosen skin, and gives
 * the GeckoLib base renderer a new FamiliarPiglinModel. getTextureLocation checks three things in
 * order: missing owner, admin mode, then unlock state, ending at the registry's current skin or
 * the bundled default. getRenderType makes one pose-stack call with 0.2 before returning the
 * superclass result.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarPiglinModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPiglinEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPiglinRenderer extends GeoEntityRenderer<FamiliarPiglinEntity> {
    /**
     * Fallback returned only when an owner exists, the admin or unlock check passes, and the
     * registry returns null for the skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_piglin.png");

    /**
     * Points into the API's namespace, the same path the other familiar renderers in this package
     * use.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPiglinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPiglinModel());
        // Set once per instance, right after the superclass receives its own new model object.
        f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPiglinEntity entity) {
        // Look up the owner of this familiar
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The one id feeds both the unlock check and the skin lookup, so both ask about the same
        // familiar.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_piglin");

        // If no owner is set, show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode shows the skin regardless of unlock state
        if (FamiliarAdminMode.isAdminMode()) {
            // The owner check above runs first, so even in admin mode an ownerless piglin gets the
            // locked texture.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Check if the familiar is unlocked for the owner
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Get the appropriate skin for the familiar
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarPiglinEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Same factor 0.2 for all three arguments, applied on every call before delegating.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarPiglinEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
