/*
 * Draws the skeleton familiar through GeckoLib and chooses its texture from the owner's unlock
 * state and selected skin. It shows the locked texture when there is no owner or the familiar is
 * not unlocked, and otherwise the owner's skin or the default, with admin mode bypassing only the
 * unlock check. getRenderType passes 0.2 on each axis to the pose stack. It always returns
 * RenderType.m_110458_ for the supplied texture, whatever buffer is offered. The Entity-typed
 * methods cast and forward to the typed versions.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSkeletonModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSkeletonEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Renderer for the Skeleton familiar with texture locking functionality
 */
public class FamiliarSkeletonRenderer extends GeoEntityRenderer<FamiliarSkeletonEntity> {

    // Default texture for unlocked skeleton
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_skeleton.png");
    // Red locked texture
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSkeletonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSkeletonModel());
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSkeletonEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // One id serves both the unlock lookup and the skin lookup, so it must match the id the
        // skeleton familiar is registered under.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_skeleton");
        
        // If there's no owner, show locked texture
        if (ownerUUID == null) {
            // A null owner short-circuits before any API call, so the texture is locked even when
            // admin mode is on.
            return LOCKED_TEXTURE;
        }
        
        // Check if admin mode is enabled (bypass lock check)
        if (FamiliarAdminMode.isAdminMode()) {
            // Admin mode ignores the unlock state: an owned but not unlocked familiar gets its
            // skin, or DEFAULT_TEXTURE if getCurrentSkin gives null.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked
        boolean isUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId);
        
        if (!isUnlocked) {
            // Owned, admin mode off and not unlocked: LOCKED_TEXTURE, and no skin lookup happens.
            return LOCKED_TEXTURE;
        }

        // If unlocked, show the current skin or default texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Unlocked with no selected skin (null) falls back to DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSkeletonEntity animatable, float partialTicks, com.mojang.blaze3d.vertex.PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // The render type is chosen here from the texture alone; renderTypeBuffer and
        // vertexBuilder are not consulted.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarSkeletonEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    
    // Delegates to the typed texture lookup
    public ResourceLocation m_5478_(Entity entity) {
        // The cast throws ClassCastException if the entity is not a FamiliarSkeletonEntity.
        return getTextureLocation((FamiliarSkeletonEntity) entity);
    }
    
    // Delegates to the typed render method
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // A non-skeleton entity makes this cast throw ClassCastException.
        render((FamiliarSkeletonEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
