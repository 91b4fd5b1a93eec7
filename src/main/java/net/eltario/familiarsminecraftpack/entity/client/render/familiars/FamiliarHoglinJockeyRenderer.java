/*
 * Renders the hoglin jockey familiar with a GeckoLib model and an owner-dependent texture.
 * getTextureLocation returns the locked texture for no owner, or for a non-admin owner who has not
 * unlocked it; otherwise it returns the owner's current skin or the hoglin jockey default.
 * getRenderType applies a 0.15 factor to the pose stack and then defers to the base render type.
 * The Entity-typed m_5478_ and m_7392_ cast and forward, so the typed overrides are the single
 * path for texture choice and drawing.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarHoglinJockeyModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHoglinJockeyEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarHoglinJockeyRenderer extends GeoEntityRenderer<FamiliarHoglinJockeyEntity> {
    /**
     * Default used when the skin registry returns null for an owned hoglin jockey.
     */
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_hoglin_jockey.png");
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    public static boolean ADMIN_MODE = false;

    public FamiliarHoglinJockeyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarHoglinJockeyModel());
        // Fixed per renderer instance, shared by every hoglin jockey familiar it draws.
        this.f_114477_ = 0.01F;  // Reduce shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarHoglinJockeyEntity entity) {
        // Read once per call and passed unchanged to both registry calls.
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Both lookups key on this id; it has to match the id under which the familiar is unlocked
        // and skinned.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_hoglin_jockey");

        // An unowned entity is treated as locked before any registry access.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // In admin mode, bypass unlock check to show the equipped skin
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Example: admin mode on, owner present and skin lookup null gives DEFAULT_TEXTURE
            // without consulting the unlock manager.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Outside admin mode, a missing unlock wins over any equipped skin.
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Final case: owned and unlocked, so the skin is shown, or the default when it is null.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarHoglinJockeyEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // Scale to 0.15
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // The factor stays on the passed stack after this returns, because nothing in this method
        // reverts it.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarHoglinJockeyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Render normally - scaling handled in getRenderType
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException for any entity other than a FamiliarHoglinJockeyEntity.
        return getTextureLocation((FamiliarHoglinJockeyEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Delegates to the typed render, which relies on getRenderType for the size change.
        render((FamiliarHoglinJockeyEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
