/*
 * Chooses the texture and render setup for the ender dragon familiar, drawn by GeckoLib with a
 * FamiliarEnderDragonModel. getTextureLocation checks the owner, the global admin-mode flag,
 * unlock state and chosen skin in that order. A null owner or a missing unlock yields the shared
 * locked texture, and a null skin yields DEFAULT_TEXTURE. getRenderType changes the pose stack
 * with the smallest factor among these renderers, then leaves the render type to GeckoLib.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarEnderDragonModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarEnderDragonEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarEnderDragonRenderer extends GeoEntityRenderer<FamiliarEnderDragonEntity> {

    // Fallback texture when the owner has no skin selected
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_ender_dragon.png");

    // Locked texture from reimaginedapi when player lacks an unlock
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarEnderDragonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarEnderDragonModel());
        // Sets the inherited f_114477_ to 0.3F, the same value the elder guardian renderer uses.
        this.f_114477_ = 0.3F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEnderDragonEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Created fresh per call and used as the key for both lookups, so unlock state and skin
        // stay consistent.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_ender_dragon");

        // If ownerUUID is null, show locked texture
        if (ownerUUID == null) {
            // Returning early keeps a null owner out of the admin, unlock and skin logic.
            return LOCKED_TEXTURE;
        }

        // Admin mode override: always show the equipped/default skin
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // The admin path never checks unlocks: an owner who has not unlocked the dragon still
            // sees their skin, or DEFAULT_TEXTURE when getCurrentSkin returns null.
            return (skinTexture != null ? skinTexture : DEFAULT_TEXTURE);
        }

        // Check if this familiar is unlocked for this player
        boolean isUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId);
        if (!isUnlocked) {
            // Example: the owner is set, admin mode is off and isFamiliarUnlocked returns false,
            // so the result is LOCKED_TEXTURE and getCurrentSkin is not consulted.
            return LOCKED_TEXTURE;
        }

        // Familiar is unlocked: fetch the player's chosen skin (or default if none selected)
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // A non-null skin wins; otherwise the result is DEFAULT_TEXTURE, so no null is returned
        // past the owner check.
        return (skinTexture != null ? skinTexture : DEFAULT_TEXTURE);
    }

    @Override
    public RenderType getRenderType(FamiliarEnderDragonEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder,
                                    int packedLightIn, ResourceLocation textureLocation) {
        // Uses 0.03F on each axis of the caller's stack, against 0.15F to 0.2F in the sibling
        // renderers; the render type itself is super's.
        stack.m_85841_(0.03F, 0.03F, 0.03F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder,
                packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarEnderDragonEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Passes all arguments straight to GeckoLib.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
