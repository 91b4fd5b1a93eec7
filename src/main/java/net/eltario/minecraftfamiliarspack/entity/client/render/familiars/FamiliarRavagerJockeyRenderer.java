/*
 * Chooses how the ravager jockey familiar is drawn on the client, as a GeckoLib entity renderer
 * built on FamiliarRavagerJockeyModel. getTextureLocation takes one of three results in a set
 * order. With no owner it returns the locked placeholder. In admin mode it returns the owner's
 * skin or the default without an unlock check, and otherwise unlock state decides between the
 * placeholder and skin-or-default. getRenderType applies 0.15 on every axis to the pose stack,
 * then defers to the superclass.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarRavagerJockeyModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarRavagerJockeyEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarRavagerJockeyRenderer extends GeoEntityRenderer<FamiliarRavagerJockeyEntity> {
    /**
     * Fallback when the jockey may be shown but the registry has no current skin for the owner.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_ravager_jockey.png");
    /**
     * Placeholder from the API's namespace, shared by the no-owner and locked outcomes.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    /**
     * Public, mutable and static, so one value is shared by every instance; getTextureLocation
     * consults FamiliarAdminMode.isAdminMode() rather than this field.
     */
    public static boolean ADMIN_MODE = false;

    public FamiliarRavagerJockeyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarRavagerJockeyModel());
        // Assigned once super(...) has finished, so 0.01 replaces any value the superclass gave
        // f_114477_.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarRavagerJockeyEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Recreated on each call; the same id keys both the skin lookup and the unlock check.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_ravager_jockey");

        // No owner means the placeholder, decided before admin mode is checked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode shows the owner's skin or the default even if the jockey is still locked for
        // them.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Reached only with admin mode off; a locked jockey returns the placeholder.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Example: owner known, admin off, unlocked, skin unset, so getCurrentSkin gives null and
        // DEFAULT_TEXTURE is used.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarRavagerJockeyEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Works on the caller's PoseStack itself, so 0.15 on each axis remains applied after the
        // method returns.
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        // The render type is whatever GeoEntityRenderer picks for the texture.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarRavagerJockeyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Passes straight through to GeoEntityRenderer.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
