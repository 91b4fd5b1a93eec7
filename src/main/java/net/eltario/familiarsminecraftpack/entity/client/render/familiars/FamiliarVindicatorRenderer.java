/*
 * Supplies the GeckoLib renderer for the vindicator familiar and picks each entity's texture from
 * its owner's unlock state and chosen skin. Texture selection follows the same order as the
 * sibling renderers: locked with no owner, skin or default in admin mode, locked when not
 * unlocked, otherwise skin or default. Unlike them, getRenderType applies m_85841_ with 0.2 and
 * then returns RenderType.m_110458_ built from the texture, instead of asking the base class.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarVindicatorModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarVindicatorEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarVindicatorRenderer extends GeoEntityRenderer<FamiliarVindicatorEntity> {

    /**
     * Fallback when getCurrentSkin returns null for a visible vindicator, which keeps the texture
     * result non-null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/familiars/familiar_vindicator.png");
    /**
     * Same API-namespace locked image used by the other renderers here.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation(
            "familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarVindicatorRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarVindicatorModel());
        // Sets the inherited f_114477_ field to 0.01 for this renderer instance.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarVindicatorEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Used as the key for both the unlock and the skin lookup.
        ResourceLocation familiarId = new ResourceLocation(
                "familiarsminecraftpack", "familiar_vindicator");

        // Check if no owner
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode check - admins can see unlocked textures on locked familiars
        if (net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode.isAdminMode()) {
            // Example: with admin on, an owner who has not unlocked the vindicator and has no skin
            // set gets DEFAULT_TEXTURE; the same owner with admin off gets LOCKED_TEXTURE.
            ResourceLocation skinTexture = net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Check if familiar is unlocked for normal players
        net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager unlockManager =
                net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager.getInstance();

        // Only reached when admin mode is off.
        if (!unlockManager.isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Try to get skin, fall back to default (never null)
        ResourceLocation skinTexture = net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarVindicatorEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scales the passed pose stack by 0.2 on each axis before the render type is chosen; the
        // change stays until the caller pops the stack.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // Skips super.getRenderType, so whatever render type the base class would pick is never
        // used for this familiar. The result depends only on the texture returned by
        // getTextureLocation.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarVindicatorEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Forwards to the base class unchanged.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
