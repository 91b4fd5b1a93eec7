/*
 * Chooses how the polar bear familiar is drawn on the client, as a GeckoLib entity renderer built
 * on FamiliarPolarBearModel. getTextureLocation checks the owner, then admin mode, then unlock
 * state, in that order, and returns the locked placeholder, the owner's current skin or the
 * built-in default. getRenderType applies 0.15 on each axis to the pose stack. It then builds its
 * render type straight from that texture instead of asking the superclass.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarPolarBearModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPolarBearEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPolarBearRenderer extends GeoEntityRenderer<FamiliarPolarBearEntity> {
    /**
     * Fallback used when the owner may see this familiar but the registry gives no current skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_polar_bear.png");
    /**
     * Placeholder from the API's namespace, shown when there is no owner or the familiar is still
     * locked for that owner.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPolarBearRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPolarBearModel());
        // Assigned after super(...) has run, so 0.01 replaces any value the superclass constructor
        // gave f_114477_.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPolarBearEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Built again on every call; it is the single key for both the skin lookup and the unlock
        // check below.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_polar_bear");
        
        // An ownerless familiar gets the placeholder before admin mode is even consulted.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode skips the unlock check, so an owner who has not unlocked the bear still sees
        // their skin or the default.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Reached only outside admin mode; a locked familiar shows the placeholder, never the
        // default.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Example: owner set, admin mode off, familiar unlocked, no skin chosen, so getCurrentSkin
        // yields null and DEFAULT_TEXTURE is returned.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarPolarBearEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Acts on the caller's own PoseStack, not a copy, so the 0.15 factor on x, y and z
        // outlives this call.
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        // The render type comes from RenderType.m_110458_ on the chosen texture, not from
        // super.getRenderType.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarPolarBearEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Adds nothing; all drawing is left to GeoEntityRenderer.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
