/*
 * Chooses how the pufferfish familiar is drawn on the client, as a GeckoLib entity renderer built
 * on FamiliarPufferfishModel. Texture selection runs a fixed order of checks: a missing owner
 * gives the locked placeholder, and admin mode shows the owner's skin or the default. Otherwise an
 * unlock check decides between the placeholder and that skin-or-default choice. getRenderType
 * applies 0.3 on every axis to the pose stack before deferring to the superclass.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarPufferfishModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPufferfishEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPufferfishRenderer extends GeoEntityRenderer<FamiliarPufferfishEntity> {
    /**
     * Used whenever the owner may see the familiar but FamiliarRegistryAPI returns no current
     * skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_pufferfish.png");
    /**
     * Placeholder texture from the API's namespace, common to the no-owner and not-unlocked cases.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPufferfishRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPufferfishModel());
        // Set after the superclass constructor returns, so 0.01 overrides any earlier value of
        // f_114477_.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPufferfishEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Shared key for getCurrentSkin and isFamiliarUnlocked; recreated on each call.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_pufferfish");

        // Without an owner there is nobody to look up, so the placeholder is returned first.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // In admin mode the unlock manager is never asked; the owner's skin or the default is
        // shown even for a locked familiar.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Outside admin mode a locked familiar gets the placeholder rather than the default
        // texture.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Example: unlocked, admin mode off, owner picked no skin, so skinTexture is null and the
        // method returns DEFAULT_TEXTURE.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarPufferfishEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Changes the PoseStack passed in by the caller, so the 0.3 factor on all three axes stays
        // in effect after this method returns.
        stack.m_85841_(0.3F, 0.3F, 0.3F);
        // The render type itself is whatever GeoEntityRenderer chooses for this texture.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarPufferfishEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Pure pass-through; GeoEntityRenderer does all the drawing.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
