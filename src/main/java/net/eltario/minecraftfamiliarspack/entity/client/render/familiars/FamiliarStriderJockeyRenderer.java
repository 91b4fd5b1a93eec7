/*
 * Decides how the strider jockey familiar is textured and draws it through GeckoLib with
 * FamiliarStriderJockeyModel. getTextureLocation applies its checks in order: a null owner or a
 * familiar the owner has not unlocked yields the shared locked texture, admin mode skips the
 * unlock check, and otherwise the owner's selected skin wins, with the pack's strider jockey
 * texture as fallback. getRenderType calls m_85841_ on the pose stack with 0.15 on each axis,
 * smaller than the 0.2 the squid, stray and strider use, before handing off to the base class.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarStriderJockeyModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarStriderJockeyEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarStriderJockeyRenderer extends GeoEntityRenderer<FamiliarStriderJockeyEntity> {
    /**
     * Fallback for an accessible familiar whose owner has no skin recorded in FamiliarRegistryAPI.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_strider_jockey.png");
    /**
     * Shared locked image from the API namespace, the same resource the sibling renderers return.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public static boolean ADMIN_MODE = false;

    public FamiliarStriderJockeyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarStriderJockeyModel());
        this.f_114477_ = 0.01f; // Set the shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarStriderJockeyEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Recreated on every call; the unlock check and the skin lookup must both see this exact
        // namespace and path, or they will answer for a different familiar.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_strider_jockey");

        // If no valid owner, show locked texture
        if (ownerUUID == null) {
            // Exits before any registry call, so those APIs never receive a null UUID from here.
            return LOCKED_TEXTURE;
        }

        // Admin mode skips the unlock check
        if (FamiliarAdminMode.isAdminMode()) {
            // Example: owner set, admin mode on, no skin chosen returns DEFAULT_TEXTURE even
            // though no unlock check was made.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Check if the familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // With admin mode off, a locked jockey is drawn with LOCKED_TEXTURE even if a skin has
            // been chosen for it.
            return LOCKED_TEXTURE;
        }

        // Get the player's current skin for this familiar, fallback to default if none set
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarStriderJockeyEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Calls m_85841_ on the stack with 0.15 on all three axes, so the jockey's value differs
        // from the 0.2 its plain strider counterpart passes.
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    /**
     * Only forwards to GeckoLib's render with the same arguments.
     */
    @Override
    public void render(FamiliarStriderJockeyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Scale is set in getRenderType()
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
