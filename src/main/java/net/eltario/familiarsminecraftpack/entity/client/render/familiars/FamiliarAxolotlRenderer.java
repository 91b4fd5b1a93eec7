/*
 * Renders the axolotl familiar through GeckoLib. The texture depends on whether the entity has an
 * owner, whether admin mode is on, whether the owner has unlocked this familiar, and which skin
 * the owner picked. The model is shrunk to a fifth of its size while the render type is being
 * chosen.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarAxolotlModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarAxolotlEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarAxolotlRenderer extends GeoEntityRenderer<FamiliarAxolotlEntity> {

    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_axolotl.png");
    /**
     * Shared locked texture from the API namespace, shown whenever there is no owner or the
     * familiar is not unlocked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarAxolotlRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarAxolotlModel());
        // Tiny shadow so the scaled-down model casts almost none.
        this.f_114477_ = 0.01F; // shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarAxolotlEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // One id is used for both the unlock check and the skin lookup, so it must match the id
        // this familiar is registered under.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_axolotl");

        // owner null - show locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // admin mode - bypass all unlock checks
        if (FamiliarAdminMode.isAdminMode()) {
            // A null skin from the registry falls back to the pack's default texture rather than
            // the locked one.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // unlocked - show selected skin or default
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarAxolotlEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {

        // Scales the pose stack handed in, so anything drawn with that stack after this call comes
        // out at 0.2 size.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // Picks the render type directly from the chosen texture instead of going through the
        // superclass.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarAxolotlEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
