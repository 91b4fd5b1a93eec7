/*
 * Draws the llama familiar through GeckoLib, with a texture that depends on who owns it. With no
 * owner the shared locked texture is shown. With admin mode off and the familiar not unlocked for
 * that owner, it is shown as well. In all other cases the owner's current skin is used, or the
 * llama default if there is none. m_5478_ and m_7392_ are cast-and-forward bridges from a raw
 * Entity. getRenderType applies m_85841_ at 0.15 before the superclass chooses.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarLlamaModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarLlamaEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Every override sees a FamiliarLlamaEntity; casts are needed only in the two Entity-taking
 * bridges.
 */
public class FamiliarLlamaRenderer extends GeoEntityRenderer<FamiliarLlamaEntity> {

	/**
	 * Shown when access is allowed but no skin is registered for this owner.
	 */
	private static final ResourceLocation DEFAULT_TEXTURE =
        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_llama.png");
    /**
     * Shared locked image from the familiarsreimaginedapi namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE =
        new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarLlamaRenderer(EntityRendererProvider.Context pRenderManager) {
        super(pRenderManager, new FamiliarLlamaModel());
        // Set to 0.01 in the constructor, as in the other familiar renderers.
        this.f_114477_ = 0.01F;
    }

    /**
     * The null-owner test guards the lookups that follow. Example: owner present, admin mode off,
     * familiar not unlocked gives LOCKED_TEXTURE without any skin lookup.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarLlamaEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Both the unlock query and the skin query use this id.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_llama");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // This branch bypasses unlocking: whatever the unlock state, it returns either the skin or
        // the default.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Same null-to-default fallback as in the admin branch.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Applies m_85841_ at 0.15 per axis to the incoming stack before delegating to the superclass
     * for the render type.
     */
    @Override
    public RenderType getRenderType(FamiliarLlamaEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer,
                                    VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    
    /**
     * Just calls the superclass; m_7392_ routes here.
     */
    @Override
    public void render(FamiliarLlamaEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Throws ClassCastException unless the entity is a FamiliarLlamaEntity.
     */
    public net.minecraft.resources.ResourceLocation m_5478_(net.minecraft.world.entity.Entity entity) {
        return this.getTextureLocation((FamiliarLlamaEntity)entity);
    }

    /**
     * Bridges the untyped draw call to the typed render by casting.
     */
    @Override
    public void m_7392_(net.minecraft.world.entity.Entity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight) {
        this.render((FamiliarLlamaEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
