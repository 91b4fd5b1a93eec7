/*
 * Chooses the texture a panda familiar uses, based on its owner, an admin-mode flag and whether
 * the owner has unlocked it. getTextureLocation gives the locked texture when there is no owner,
 * or when the panda is not unlocked and admin mode is off. In every other case it gives the
 * owner's current skin, or this pack's default panda texture if the skin is null. getRenderType
 * applies a fixed m_85841_ call to the pose stack and returns whatever the GeckoLib base class
 * picks. render is a plain delegation.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarPandaModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPandaEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPandaRenderer extends GeoEntityRenderer<FamiliarPandaEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_panda.png");
    /**
     * Shared locked image from the API's namespace rather than this pack's.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPandaRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPandaModel());
        // Sets the inherited f_114477_ to 0.01F for this renderer.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPandaEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The one id both registries are queried with for this familiar.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_panda");

        // Without an owner UUID no lookups are possible, so the locked texture is shown.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode is tested before the unlock state. Owned, admin mode on and not unlocked
        // still yields the skin or DEFAULT_TEXTURE.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Outside admin mode, a familiar not unlocked for its owner shows the locked texture.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Normal case: owned, unlocked, admin mode off; a null skin gives the default texture.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarPandaEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Calls m_85841_ with 0.15F on each axis on the given stack on every render type request,
        // then asks the base class for the render type.
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarPandaEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only delegates to the base class.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
