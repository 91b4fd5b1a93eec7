/*
 * Draws the skeleton horseman familiar through GeckoLib and picks its texture per entity from the
 * owner's unlock state and chosen skin. getTextureLocation returns the shared locked texture when
 * the familiar has no owner or is not unlocked. Otherwise it returns the owner's current skin, or
 * the built-in default when no skin is set, and admin mode skips only the unlock test.
 * getRenderType passes 0.15 on all three axes to the pose stack and then defers to the base
 * class's render type. The two Entity-typed methods cast and forward to the typed ones.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSkeletonHorsemanModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSkeletonHorsemanEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSkeletonHorsemanRenderer extends GeoEntityRenderer<FamiliarSkeletonHorsemanEntity> {
    // Default texture for unlocked skeleton horseman
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_skeleton_horseman.png");
    // Red locked texture
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public static boolean ADMIN_MODE = false;
    
    public FamiliarSkeletonHorsemanRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSkeletonHorsemanModel());
        this.f_114477_ = 0.01f;
    }
    
    @Override
    public ResourceLocation getTextureLocation(FamiliarSkeletonHorsemanEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id keys both the unlock query and the skin query below, so it has to match the
        // id this familiar is registered under with the API.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_skeleton_horseman");
        
        // If there's no owner, show locked texture
        if (ownerUUID == null) {
            // Tested first, so with a null owner neither the unlock manager nor the skin registry
            // is queried, and an unowned familiar shows locked even in admin mode.
            return LOCKED_TEXTURE;
        }
        
        // Check if admin mode is enabled (bypass lock check)
        if (FamiliarAdminMode.isAdminMode()) {
            // Admin mode still needs an owner but skips the unlock check, so a familiar that is
            // not unlocked shows its skin, or DEFAULT_TEXTURE when getCurrentSkin returns null.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked
        boolean isUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId);
        
        if (!isUnlocked) {
            // Example: the owner is set, admin mode is off and the familiar is not unlocked, so
            // the result is LOCKED_TEXTURE and the skin is never looked up.
            return LOCKED_TEXTURE;
        }
        
        // If unlocked, show the current skin or default texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: the familiar is unlocked but getCurrentSkin returns null, so the result is
        // DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarSkeletonHorsemanEntity animatable, float partialTicks, com.mojang.blaze3d.vertex.PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Applied on every render-type lookup before the base class picks the type, and nothing
        // here undoes it. The render type itself comes from GeckoLib rather than being fixed here.
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    
    @Override
    public void render(FamiliarSkeletonHorsemanEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    
    // Delegates to the typed texture lookup
    public ResourceLocation m_5478_(Entity entity) {
        // The cast throws ClassCastException if an entity of any other type is passed in.
        return getTextureLocation((FamiliarSkeletonHorsemanEntity) entity);
    }
    
    // Delegates to the typed render method
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The cast throws ClassCastException for any other entity type, before the typed render is
        // reached.
        render((FamiliarSkeletonHorsemanEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
