/*
 * Chooses the texture and render type for the sheep familiar, drawn through GeckoLib's
 * GeoEntityRenderer with FamiliarSheepModel. getTextureLocation checks in order for a missing
 * owner, then admin mode, then unlock state, and returns the locked image, the owner's current
 * skin, or the default sheep texture. getRenderType calls m_85841_ on the pose stack with 0.2 on
 * each axis before deferring to the parent. The two Entity-typed methods cast and forward to the
 * typed ones.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarSheepModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSheepEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSheepRenderer extends GeoEntityRenderer<FamiliarSheepEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_sheep.png");
    /**
     * This texture sits in the familiarsreimaginedapi namespace, so every renderer here shares it;
     * only DEFAULT_TEXTURE is sheep specific.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSheepRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSheepModel());
        // Set after super(...), so 0.01f replaces whatever the parent constructor left in the
        // inherited f_114477_.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSheepEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id keys both the unlock lookup and the skin lookup.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_sheep");

        // No owner - show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Check if in admin mode - if so, bypass unlock check
        if (FamiliarAdminMode.isAdminMode()) {
            // In admin mode - always show the unlocked texture
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // This branch never consults FamiliarUnlockManager; a null skin falls back to
            // DEFAULT_TEXTURE.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal game mode behavior below
        // If familiar is not unlocked for this player, show the locked texture
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Get the skin texture if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: owner present, not admin, unlocked, no skin chosen gives null here and so
        // DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSheepEntity animatable, float partialTick,
                                   PoseStack poseStack, MultiBufferSource bufferSource,
                                   VertexConsumer buffer, int packedLight,
                                   ResourceLocation texture) {
        // This runs on the caller's own poseStack object before the parent picks the render type,
        // so it happens again on every call.
        poseStack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTick, poseStack, bufferSource,
                buffer, packedLight, texture);
    }

    @Override
    public void render(FamiliarSheepEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * The cast throws ClassCastException for any entity that is not a FamiliarSheepEntity.
     */
    public ResourceLocation m_5478_(Entity entity) {
        return this.getTextureLocation((FamiliarSheepEntity) entity);
    }

    /**
     * Forwards to the typed render after the same cast as m_5478_.
     */
    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.render((FamiliarSheepEntity) entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
