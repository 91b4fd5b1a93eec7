/*
 * Renders the bat familiar through GeckoLib. Its texture is chosen in this order: no owner gives
 * the locked texture; admin mode gives the owner's skin without an unlock check; otherwise a
 * familiar that is not unlocked stays locked and an unlocked one shows its skin. The model is
 * scaled to 0.3 while the render type is resolved, and the superclass then picks the type.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarBatModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBatEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarBatRenderer extends GeoEntityRenderer<FamiliarBatEntity> {

    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_bat.png");
    /**
     * Same locked texture the other familiar renderers use, taken from the API namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public static boolean ADMIN_MODE = false;

    public FamiliarBatRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarBatModel());
        // Near-zero shadow for the small model.
        this.f_114477_ = 0.01F; // shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBatEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // Key for both the unlock lookup and the skin lookup; both must use this same id.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_bat");

        // owner null - show locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // admin mode - bypass all unlock checks
        if (FamiliarAdminMode.isAdminMode()) {
            // Admin mode skips the unlock check entirely, so even a familiar that is not unlocked
            // shows the owner's skin, or the default if none is set.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // unlocked - show selected skin or default
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // An unlocked familiar with no skin chosen falls back to the pack's own bat texture.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarBatEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {

        // Scales the pose stack passed in; this changes the size of whatever is drawn with it
        // after this call, here to 0.3.
        stack.m_85841_(0.3F, 0.3F, 0.3F);

        // The superclass chooses the render type, unlike the axolotl and bee renderers, which
        // build one themselves.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarBatEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
