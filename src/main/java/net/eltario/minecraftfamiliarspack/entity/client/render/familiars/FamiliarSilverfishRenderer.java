/*
 * Chooses the texture and render type for the silverfish familiar, drawn by GeckoLib's
 * GeoEntityRenderer with FamiliarSilverfishModel. Texture choice runs owner check, then admin
 * mode, then FamiliarUnlockManager. The result is the shared locked image, the owner's current
 * skin from FamiliarRegistryAPI, or the default silverfish texture. getRenderType calls m_85841_
 * with 0.3 per axis, then returns RenderType.m_110458_ for the texture without involving the
 * parent. Entity-typed methods cast and delegate.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarSilverfishModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSilverfishEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSilverfishRenderer extends GeoEntityRenderer<FamiliarSilverfishEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_silverfish.png");
    /**
     * Same locked image as every other renderer here, from the familiarsreimaginedapi namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSilverfishRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSilverfishModel());
        // Assigned after super(...), so this value wins over the parent's.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSilverfishEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // A new id is built on each call; it must match the id used when unlocking and assigning
        // skins.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_silverfish");

        // No owner - show the locked texture
        if (ownerUUID == null) {
            // An ownerless familiar shows the locked image even in admin mode, because this check
            // comes first.
            return LOCKED_TEXTURE;
        }

        // Check if in admin mode - if so, bypass unlock check
        if (FamiliarAdminMode.isAdminMode()) {
            // In admin mode - always show the unlocked texture
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin mode returns here, so the unlock lookup below never runs for it.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal game mode behavior below
        // If familiar is not unlocked for this player, show the locked texture
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Get the skin texture if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: owner set, unlocked, skin present returns that skin; skin null returns
        // DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSilverfishEntity animatable, float partialTick,
                                   PoseStack poseStack, MultiBufferSource bufferSource,
                                   VertexConsumer buffer, int packedLight,
                                   ResourceLocation texture) {
        // Of the renderers here this factor is the largest, 0.3, applied to the caller's poseStack
        // before the render type is built.
        poseStack.m_85841_(0.3f, 0.3f, 0.3f);
        // Bypasses the parent's getRenderType; the result depends on texture alone.
        return RenderType.m_110458_(texture);
    }

    @Override
    public void render(FamiliarSilverfishEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException if handed anything other than a FamiliarSilverfishEntity.
        return this.getTextureLocation((FamiliarSilverfishEntity) entity);
    }

    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Casts as m_5478_ does and forwards to the typed render.
        this.render((FamiliarSilverfishEntity) entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
