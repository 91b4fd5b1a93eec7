/*
 * Renders the 1-Up familiar through GeckoLib. The texture is chosen from the owner UUID, admin
 * mode, unlock state and the registry's current skin, in that order. getRenderType applies a
 * factor of 0.25 to the pose stack and builds the render type directly from the texture. render
 * adds nothing beyond the superclass.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars.classic;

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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.classic.OneUpModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.classic.OneUpEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class OneUpRenderer extends GeoEntityRenderer<OneUpEntity> {
    /**
     * Used when access is granted but the registry returns no skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/classic/one_up.png");
    /**
     * Shared locked placeholder in the API's namespace, shown for a missing owner or a locked
     * familiar.
     */
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public OneUpRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new OneUpModel());
        // Sets the inherited field f_114477_ to 0.01f, as the other familiar renderers do.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(OneUpEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Both the unlock manager and the skin registry are looked up with this id. A mismatch
        // would mean the familiar always shows as locked.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "one_up");

        // If we don't have an owner UUID, return locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode bypasses unlock checks
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin mode returns before the unlock check, so it shows the skin even when the
            // familiar is locked.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Get current skin from registry
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: the owner is set, admin mode is off, the familiar is unlocked and a skin is
        // registered, so that skin is returned unchanged.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(OneUpEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Uses 0.25 on each axis where the other renderers use 0.2. The change is applied to the
        // passed stack each time this method runs.
        stack.m_85841_(0.25F, 0.25F, 0.25F);
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(OneUpEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only calls the superclass, so the model is drawn with no extra passes.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
