/*
 * Picks the texture a parrot familiar is drawn with and gives GeckoLib the model and render type.
 * getTextureLocation weighs the owner's UUID, the admin mode flag, the owner's unlock state and
 * the owner's chosen skin. getRenderType then calls stack.m_85841_ with 0.4 on each axis and
 * builds the type from the chosen texture.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarParrotModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarParrotEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarParrotRenderer extends GeoEntityRenderer<FamiliarParrotEntity> {
    /**
     * Used when the owner may see the familiar but getCurrentSkin returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_parrot.png");
    /**
     * The locked image comes from the API's namespace rather than this pack's.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarParrotRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarParrotModel());
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarParrotEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Rebuilt on every call and used as the key for both the unlock check and the skin lookup.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_parrot");

        // With no owner there is nobody to check unlocks against, so the familiar is drawn as
        // locked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode skips the unlock check, so a familiar that is still locked shows its skin or
        // the default.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Example: with an owner set, admin mode off and the parrot not unlocked, this returns the
        // locked texture even if a skin is selected.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarParrotEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.4F, 0.4F, 0.4F);
        // The returned type is built directly from the texture that getTextureLocation chose.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarParrotEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Passes every argument through unchanged; the drawing itself is done by GeckoLib.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
