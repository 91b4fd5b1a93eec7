/*
 * Renders the bee familiar through GeckoLib. It picks the locked texture, the owner's skin or the
 * default, based on the owner, admin mode and unlock state, and shrinks the model to a quarter of
 * its size while the render type is chosen.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarBeeModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBeeEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarBeeRenderer extends GeoEntityRenderer<FamiliarBeeEntity> {

    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_bee.png");
    /**
     * Locked placeholder texture from the API namespace, shared with the other familiars.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarBeeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarBeeModel());
        // Shadow kept almost invisible to suit the quarter-size model.
        this.f_114477_ = 0.01F; // shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBeeEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // Registry key for the bee; the unlock lookup and the skin lookup both use it.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_bee");

        // Without an owner there is no unlock record or skin to look up, so the locked texture is
        // returned straight away.
        if (ownerUUID == null) return LOCKED_TEXTURE;
        if (FamiliarAdminMode.isAdminMode()) {
            // In admin mode the owner's chosen skin is shown without checking unlock state; a null
            // skin falls back to the default.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode hides a familiar that is not unlocked behind the locked texture.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Unlocked: a chosen skin wins, otherwise the pack's bee texture is used.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarBeeEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scales the pose stack passed in to 0.25, which affects the model drawn with it after
        // this call.
        stack.m_85841_(0.25F, 0.25F, 0.25F);
        // Builds the render type directly from the resolved texture.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarBeeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
