/*
 * Chooses how the ravager familiar is drawn on the client, as a GeckoLib entity renderer over
 * FamiliarRavagerModel. getTextureLocation works through owner, admin mode and unlock state in
 * that order. It returns the locked placeholder, the owner's current skin or the default texture.
 * getRenderType applies 0.15 on all three axes to the pose stack and lets the superclass supply
 * the render type.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarRavagerModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarRavagerEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarRavagerRenderer extends GeoEntityRenderer<FamiliarRavagerEntity> {
    /**
     * Fallback for a visible ravager whose owner has no skin selected in the registry.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_ravager.png");
    /**
     * Placeholder from the API's namespace, returned for no owner or a locked familiar.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarRavagerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarRavagerModel());
        // Set after super(...) so that 0.01 overrides any value the superclass constructor
        // assigned to f_114477_.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarRavagerEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Built anew per call; the key for both getCurrentSkin and isFamiliarUnlocked.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_ravager");

        // The placeholder is returned for an ownerless ravager before any other check.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // With admin mode on, the unlock check is skipped entirely and the skin-or-default choice
        // is made directly.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Only consulted outside admin mode; locked means the placeholder, not the default.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Example: owner set, admin off, unlocked, no skin chosen, so skinTexture is null and
        // DEFAULT_TEXTURE comes back.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarRavagerEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Mutates the caller's PoseStack rather than a copy, so the 0.15 factor on each axis
        // persists past this call.
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        // Render-type choice itself stays with GeoEntityRenderer.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarRavagerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // No extra behaviour; the superclass performs the drawing.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
