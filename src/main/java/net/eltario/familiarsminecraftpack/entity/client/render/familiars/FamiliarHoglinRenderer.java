/*
 * Renders the hoglin familiar via a GeckoLib model, with a texture chosen from owner, admin mode
 * and unlock state. getTextureLocation returns the locked texture for an unowned or, outside admin
 * mode, not-unlocked hoglin, and otherwise the owner's current skin or the hoglin default.
 * getRenderType applies the 0.15 factor to the stack it is given before returning the base render
 * type, so the size change depends on the base render calling it. m_5478_ and m_7392_ cast a plain
 * Entity and route it to the typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarHoglinModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHoglinEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarHoglinRenderer extends GeoEntityRenderer<FamiliarHoglinEntity> {
    /**
     * Falls in when getCurrentSkin gives null for an owned hoglin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_hoglin.png");
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarHoglinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarHoglinModel());
        // Set once for the renderer and so shared by all hoglin familiars it draws.
        this.f_114477_ = 0.01F;  // Reduce shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarHoglinEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id drives the unlock check and the skin lookup; the two lookups agree only
        // while they share it.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_hoglin");

        // Returns before any lookup, so the registry never sees a null owner.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // In admin mode, bypass unlock check to show the equipped skin
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin mode ignores the unlock state: the skin is used if one is set, otherwise
            // DEFAULT_TEXTURE.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: owner set, admin mode off and the unlock check false gives LOCKED_TEXTURE.
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Only an owned, unlocked hoglin outside admin mode gets here.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarHoglinEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // Scale to 0.15
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // The scaling is left on the caller's stack when this returns, since nothing here reverts
        // it.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarHoglinEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Render normally - scaling handled in getRenderType
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // The cast fails with ClassCastException for any other entity type.
        return getTextureLocation((FamiliarHoglinEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Forwards to the typed render, whose base path applies the scaling through getRenderType.
        render((FamiliarHoglinEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
