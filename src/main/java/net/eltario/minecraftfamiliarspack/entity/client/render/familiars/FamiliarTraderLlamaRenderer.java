/*
 * Works out which texture the trader llama familiar is drawn with and renders it through GeckoLib
 * using FamiliarTraderLlamaModel. The checks run in order: a missing owner gives the shared locked
 * texture, admin mode skips the unlock lookup, an owner without the unlock also gets the locked
 * texture, and an unlocked familiar uses the owner's skin or the pack's trader llama texture.
 * getRenderType calls m_85841_ on the pose stack with 0.15 on each axis, the same value as the
 * strider jockey renderer, before deferring to the base class.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarTraderLlamaModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarTraderLlamaEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarTraderLlamaRenderer extends GeoEntityRenderer<FamiliarTraderLlamaEntity> {
    /**
     * Returned when the owner may see the llama but the skin registry gives back null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_trader_llama.png");
    /**
     * Same API-namespace locked image the other renderers in this package return.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarTraderLlamaRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarTraderLlamaModel());
        this.f_114477_ = 0.01f; // Set the shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarTraderLlamaEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Built on each call; the unlock manager and skin registry are both keyed by this id, so
        // both must use the same namespace and path.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_trader_llama");

        // If no valid owner, show locked texture
        if (ownerUUID == null) {
            // Ends the lookup before the admin flag or either registry is consulted.
            return LOCKED_TEXTURE;
        }

        // Admin mode skips the unlock check
        if (FamiliarAdminMode.isAdminMode()) {
            // Example: owner present, admin mode on, llama locked and no skin set gives
            // DEFAULT_TEXTURE.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Check if the familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // With admin mode off, an owner who has not unlocked the llama sees LOCKED_TEXTURE
            // regardless of any stored skin.
            return LOCKED_TEXTURE;
        }

        // Get the player's current skin for this familiar, fallback to default if none set
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarTraderLlamaEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Calls m_85841_ on the incoming stack with 0.15 on all three axes, then asks GeckoLib for
        // the render type.
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    /**
     * Forwards all arguments to the base renderer without change.
     */
    @Override
    public void render(FamiliarTraderLlamaEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Scale is set in getRenderType()
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
