/*
 * Draws the iron golem familiar with GeckoLib and resolves its texture from the owner's state. A
 * missing owner shows the shared locked texture. Outside admin mode, a familiar the owner has not
 * unlocked does too. Otherwise the owner's current skin is used, falling back to the golem's
 * default. m_5478_ and m_7392_ cast a raw Entity and hand it to the typed getTextureLocation and
 * render. getRenderType adds m_85841_ at 0.15 to the stack before deferring to the superclass.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarIronGolemModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarIronGolemEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Bound to FamiliarIronGolemEntity, so only the two Entity-taking methods below need a cast.
 */
public class FamiliarIronGolemRenderer extends GeoEntityRenderer<FamiliarIronGolemEntity> {

	/**
	 * Fallback whenever a visible familiar has no skin from FamiliarRegistryAPI.
	 */
	private static final ResourceLocation DEFAULT_TEXTURE =
        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_iron_golem.png");
    /**
     * The same locked image, from the familiarsreimaginedapi namespace, is used by all the
     * familiar renderers here.
     */
    private static final ResourceLocation LOCKED_TEXTURE =
        new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarIronGolemRenderer(EntityRendererProvider.Context pRenderManager) {
        super(pRenderManager, new FamiliarIronGolemModel());
        // Fixed at 0.01 when constructed, matching the other familiar renderers.
        this.f_114477_ = 0.01F;
    }

    /**
     * Order matters: the owner is tested for null before any lookup uses the UUID. Trace: owner
     * present, admin mode on, skin lookup returns null gives DEFAULT_TEXTURE, whatever the unlock
     * state.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarIronGolemEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This one id keys both the unlock check and the skin lookups.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_iron_golem");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // With admin mode on, the unlock manager is never asked.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Only a non-null owner outside admin mode gets here; a false answer hides the skin behind
        // the locked texture.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Applies m_85841_ with 0.15 on all three axes to the given stack, then returns the
     * superclass's render type for the texture.
     */
    @Override
    public RenderType getRenderType(FamiliarIronGolemEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer,
                                    VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    
    /**
     * Pure pass-through to the superclass, reached from m_7392_.
     */
    @Override
    public void render(FamiliarIronGolemEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Narrows the raw Entity to FamiliarIronGolemEntity; a different type fails with
     * ClassCastException.
     */
    public net.minecraft.resources.ResourceLocation m_5478_(net.minecraft.world.entity.Entity entity) {
        return this.getTextureLocation((FamiliarIronGolemEntity)entity);
    }

    /**
     * Cast-and-forward so untyped draw calls reach the typed render.
     */
    @Override
    public void m_7392_(net.minecraft.world.entity.Entity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight) {
        this.render((FamiliarIronGolemEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
