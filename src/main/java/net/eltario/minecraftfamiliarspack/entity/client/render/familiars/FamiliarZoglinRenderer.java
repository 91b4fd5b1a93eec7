/*
 * Chooses the texture and render settings for the zoglin familiar, which GeckoLib draws with
 * FamiliarZoglinModel. Texture selection works in three steps: a missing owner gives the locked
 * texture, admin mode allows any skin, and otherwise the owner's unlock state decides between
 * locked and skinned. A null skin always falls back to the zoglin's default texture. getRenderType
 * adjusts the pose stack with a smaller factor than its siblings before deferring to the base
 * class, and render simply delegates.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarZoglinModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarZoglinEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarZoglinRenderer extends GeoEntityRenderer<FamiliarZoglinEntity> {
    /**
     * Returned in place of a null skin whenever the familiar is allowed to show one.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_zoglin.png");
    /**
     * Locked placeholder from the API namespace, shared across all familiar renderers.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarZoglinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarZoglinModel());
        // Set to 0.01 after the base constructor runs, so it replaces whatever value the base
        // class gave f_114477_.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarZoglinEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Key for both FamiliarUnlockManager and FamiliarRegistryAPI, so the unlock state and the
        // skin belong to the same familiar.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_zoglin");
        
        // An ownerless zoglin shows LOCKED_TEXTURE, and neither API is queried.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // When admin mode is on the unlock state is ignored, and the skin, or DEFAULT_TEXTURE, is
        // returned at once.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // An owner who has not unlocked the zoglin sees LOCKED_TEXTURE, even if a skin is
        // registered for it.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Final case, an owned and unlocked familiar; the result is the current skin, or
        // DEFAULT_TEXTURE when the skin is null.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarZoglinEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // Uses 0.15 on each axis, where the other renderers here use 0.2; m_85841_ runs on the
        // given stack every time this method is called.
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn,
                textureLocation);
    }

    @Override
    public void render(FamiliarZoglinEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Adds no behaviour; the base render draws with the texture and render type picked above.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
