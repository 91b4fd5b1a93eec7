/*
 * Chooses the texture and render type for the shulker familiar, drawn by GeckoLib's
 * GeoEntityRenderer with FamiliarShulkerModel. getTextureLocation returns the shared locked image
 * when there is no owner or the familiar is not unlocked, and otherwise the owner's skin or the
 * default shulker texture. In admin mode it skips the unlock check. getRenderType builds its
 * render type straight from the texture with RenderType.m_110458_ instead of asking the parent.
 * The Entity-typed methods cast and forward.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarShulkerModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarShulkerEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarShulkerRenderer extends GeoEntityRenderer<FamiliarShulkerEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_shulker.png");
    /**
     * Shared with the other familiar renderers through the familiarsreimaginedapi namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarShulkerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarShulkerModel());
        // Overwrites the value the parent constructor left in f_114477_.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarShulkerEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Passed to both FamiliarUnlockManager and FamiliarRegistryAPI, so both must know the
        // familiar under this exact id.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_shulker");

        // No owner - show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Check if in admin mode - if so, bypass unlock check
        if (FamiliarAdminMode.isAdminMode()) {
            // In admin mode - always show the unlocked texture
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Example: admin mode, owner set, skin lookup returns null gives DEFAULT_TEXTURE even
            // if the familiar was never unlocked.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal game mode behavior below
        // If familiar is not unlocked for this player, show the locked texture
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Get the skin texture if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Reached only with an owner, outside admin mode and once unlocked.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarShulkerEntity animatable, float partialTick,
                                   PoseStack poseStack, MultiBufferSource bufferSource,
                                   VertexConsumer buffer, int packedLight,
                                   ResourceLocation texture) {
        // Apply scaling
        poseStack.m_85841_(0.15f, 0.15f, 0.15f);
        // Unlike the sheep renderer, the parent's getRenderType is not called; only the texture
        // argument decides the result, and the other parameters are ignored.
        return RenderType.m_110458_(texture);
    }

    @Override
    public void render(FamiliarShulkerEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Any entity that is not a FamiliarShulkerEntity makes this cast throw ClassCastException.
        return this.getTextureLocation((FamiliarShulkerEntity) entity);
    }

    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Typed forwarder for render, cast as in m_5478_.
        this.render((FamiliarShulkerEntity) entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
