/*
 * Supplies the GeckoLib renderer for the trader llama familiar and picks a texture for each entity
 * from its owner's unlock state and chosen skin. getTextureLocation returns the shared locked
 * texture when there is no owner or the familiar is not unlocked. Otherwise it returns the owner's
 * current skin, or the bundled default when no skin is set. Admin mode skips the unlock check.
 * getRenderType calls m_85841_ on the pose stack with 0.15 before deferring to the base class.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarTraderLlamaModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarTraderLlamaEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarTraderLlamaRenderer extends GeoEntityRenderer<FamiliarTraderLlamaEntity> {

    /**
     * Used when the owner may see the familiar but getCurrentSkin returns null; because it is a
     * constant, getTextureLocation never returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/familiars/familiar_trader_llama.png");
    /**
     * Kept in the API namespace rather than this pack's, so every renderer in this package names
     * the same locked image.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation(
            "familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarTraderLlamaRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarTraderLlamaModel());
        // Sets the inherited f_114477_ field to 0.01 once, and that value holds for every llama
        // drawn by this instance.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarTraderLlamaEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id drives both the unlock lookup and the skin lookup below, so changing it
        // changes both results together.
        ResourceLocation familiarId = new ResourceLocation(
                "familiarsminecraftpack", "familiar_trader_llama");

        // Check if no owner
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode check - admins can see unlocked textures on locked familiars
        if (net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode.isAdminMode()) {
            // Runs only for a non-null owner. Example: the owner is present, has not unlocked the
            // llama and has no skin set; with admin on this gives DEFAULT_TEXTURE, but with admin
            // off it gives LOCKED_TEXTURE.
            ResourceLocation skinTexture = net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Check if familiar is unlocked for normal players
        net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager unlockManager =
                net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager.getInstance();

        // The unlock manager is asked only after the admin check, so its answer matters only
        // outside admin mode.
        if (!unlockManager.isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Try to get skin, fall back to default (never null)
        ResourceLocation skinTexture = net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarTraderLlamaEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Changes the passed pose stack before the base class builds the render type, with 0.15 on
        // all three axes; the change stays on that stack until the caller pops it.
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarTraderLlamaEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Forwards every argument unchanged and adds no behavior of its own.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
