/*
 * Renders the blaze familiar through GeckoLib. Texture choice follows the owner, then admin mode,
 * then the owner's unlock state, with the chosen skin falling back to a default blaze texture. The
 * model is shrunk to 0.2 while the render type is resolved, and the type itself comes from the
 * superclass.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarBlazeModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBlazeEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarBlazeRenderer extends GeoEntityRenderer<FamiliarBlazeEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_blaze.png");
    /**
     * Locked placeholder from the API namespace, shared with the other familiar renderers.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarBlazeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarBlazeModel());
        // Shadow size, kept near zero for the small model.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBlazeEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // One id for both the unlock lookup and the skin lookup below.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_blaze");

        // A missing owner means nothing to look up, so the locked texture is returned.
        if (ownerUUID == null) return LOCKED_TEXTURE;
        // Admin mode ignores unlock state and shows the owner's skin, or the default when the
        // registry has none.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        // In normal mode a familiar that is not unlocked shows the locked texture, even if a skin
        // is set.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) return LOCKED_TEXTURE;
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // A null skin for an unlocked familiar falls back to the pack's blaze texture.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarBlazeEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {

        // Scales the pose stack handed in, so the model drawn with it after this call is at 0.2
        // size.
        stack.m_85841_(0.2F, 0.2F, 0.2F);

        // The render type is left to the superclass, which gets the texture chosen above.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarBlazeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
