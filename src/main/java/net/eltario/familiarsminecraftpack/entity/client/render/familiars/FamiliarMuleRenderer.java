/*
 * Draws the mule familiar through GeckoLib with a texture chosen from its owner's state. A missing
 * owner shows the shared locked texture. Outside admin mode, an owner who has not unlocked the
 * mule gets it too. Otherwise the owner's current skin is shown, with the mule default when none
 * is set. m_5478_ and m_7392_ take a raw Entity, cast it and forward to the typed methods.
 * getRenderType applies m_85841_ at 0.15 before the superclass picks the render type.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarMuleModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMuleEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Bound to FamiliarMuleEntity, so only the two raw-Entity methods need a cast.
 */
public class FamiliarMuleRenderer extends GeoEntityRenderer<FamiliarMuleEntity> {
    /**
     * The fallback when a visible familiar has no skin from FamiliarRegistryAPI.
     */
    private static final ResourceLocation DEFAULT_TEXTURE =
        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_mule.png");
    /**
     * Shared locked image from the familiarsreimaginedapi namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE =
        new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarMuleRenderer(EntityRendererProvider.Context pRenderManager) {
        super(pRenderManager, new FamiliarMuleModel());
        // Assigned 0.01, the value every familiar renderer here uses.
        this.f_114477_ = 0.01F;
    }

    /**
     * The null owner is handled before any lookup. Trace: owner present, admin off, unlocked, skin
     * lookup null gives DEFAULT_TEXTURE.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarMuleEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The unlock and skin queries both use this id.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_mule");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode goes straight to skin-or-default without asking the unlock manager.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Only a non-null owner outside admin mode is checked here.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * m_85841_ at 0.15 on each axis is applied to the given stack, then the superclass supplies
     * the render type.
     */
    @Override
    public RenderType getRenderType(FamiliarMuleEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer,
                                    VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    
    /**
     * Passes straight through; m_7392_ is its caller.
     */
    @Override
    public void render(FamiliarMuleEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Narrows to FamiliarMuleEntity, throwing ClassCastException for any other type.
     */
    public net.minecraft.resources.ResourceLocation m_5478_(net.minecraft.world.entity.Entity entity) {
        return this.getTextureLocation((FamiliarMuleEntity)entity);
    }

    /**
     * Casts the untyped draw call so it reaches the typed render.
     */
    @Override
    public void m_7392_(net.minecraft.world.entity.Entity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight) {
        this.render((FamiliarMuleEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
