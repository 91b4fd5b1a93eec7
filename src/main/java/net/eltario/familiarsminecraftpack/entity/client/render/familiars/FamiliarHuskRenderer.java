/*
 * Draws the husk familiar with GeckoLib and picks its texture for each owner. An entity with no
 * owner gets the shared locked texture. Outside admin mode, so does an owner who has not unlocked
 * the familiar. Everyone else gets their chosen skin, or the default when none is set. m_5478_ and
 * m_7392_ take a raw Entity, cast it and forward to the typed methods. The texture is read each
 * time from FamiliarAdminMode, FamiliarUnlockManager and FamiliarRegistryAPI, so it can change
 * while the entity stays the same.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarHuskModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHuskEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * The generic type means each override gets a FamiliarHuskEntity directly; only the two methods
 * that take a raw Entity need a cast.
 */
public class FamiliarHuskRenderer extends GeoEntityRenderer<FamiliarHuskEntity> {

	/**
	 * Used when the owner may see the familiar but FamiliarRegistryAPI returns no skin for it.
	 */
	private static final ResourceLocation DEFAULT_TEXTURE =
        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_husk.png");
    /**
     * Comes from the familiarsreimaginedapi namespace, and every renderer in this package points
     * at the same path.
     */
    private static final ResourceLocation LOCKED_TEXTURE =
        new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarHuskRenderer(EntityRendererProvider.Context pRenderManager) {
        super(pRenderManager, new FamiliarHuskModel());
        // Sets f_114477_ once, at construction, to 0.01; each familiar renderer here uses that
        // same value.
        this.f_114477_ = 0.01F;
    }

    /**
     * The null-owner test comes first, so neither the registry nor the unlock manager is ever
     * asked about a null UUID. Example: owner set, admin mode off, familiar unlocked, no skin
     * stored gives DEFAULT_TEXTURE.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarHuskEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id is passed to the unlock check and to both skin lookups.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_husk");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode skips the unlock check, so even a locked familiar shows its skin or the
        // default.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Reached only with a non-null owner while admin mode is off.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Applies m_85841_ with 0.2 on every axis to the caller's stack, then lets the superclass
     * choose the render type from the same texture.
     */
    @Override
    public RenderType getRenderType(FamiliarHuskEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer,
                                    VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    
    /**
     * Adds nothing to the superclass; it is the typed target that m_7392_ forwards to.
     */
    @Override
    public void render(FamiliarHuskEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Casts and returns getTextureLocation's answer; any entity that is not a FamiliarHuskEntity
     * throws ClassCastException here.
     */
    public net.minecraft.resources.ResourceLocation m_5478_(net.minecraft.world.entity.Entity entity) {
        return this.getTextureLocation((FamiliarHuskEntity)entity);
    }

    /**
     * The untyped draw call is cast the same way and lands in the typed render above.
     */
    @Override
    public void m_7392_(net.minecraft.world.entity.Entity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight) {
        this.render((FamiliarHuskEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
