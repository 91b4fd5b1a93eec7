/*
 * Draws the magma cube familiar with GeckoLib, choosing a locked, skinned or default texture from
 * the owner's state. A null owner, or an owner who has not unlocked it while admin mode is off,
 * gets the shared locked texture. Otherwise the owner's current skin is used, with the magma cube
 * default as fallback. Unlike the renderers that defer to the superclass, getRenderType builds its
 * render type directly with RenderType.m_110458_ after applying m_85841_ at 0.4. m_5478_ and
 * m_7392_ cast a raw Entity and forward.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarMagmaCubeModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMagmaCubeEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Parameterised on FamiliarMagmaCubeEntity; only the raw-Entity bridges cast.
 */
public class FamiliarMagmaCubeRenderer extends GeoEntityRenderer<FamiliarMagmaCubeEntity> {

	/**
	 * Used when the owner may see the familiar but has no skin registered.
	 */
	private static final ResourceLocation DEFAULT_TEXTURE =
        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_magma_cube.png");
    /**
     * The locked image shared by all the familiar renderers in this package.
     */
    private static final ResourceLocation LOCKED_TEXTURE =
        new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarMagmaCubeRenderer(EntityRendererProvider.Context pRenderManager) {
        super(pRenderManager, new FamiliarMagmaCubeModel());
        // 0.01, the same constant every familiar renderer here sets.
        this.f_114477_ = 0.01F;
    }

    /**
     * Checked in order: null owner, admin mode, unlock state, skin. Trace: owner present, admin
     * off, unlocked, skin returned gives that skin.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarMagmaCubeEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Key for both the unlock and the skin queries.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_magma_cube");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode returns before the unlock check, so locked familiars still show their skin.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarMagmaCubeEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer,
                                    VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // m_85841_ at 0.4 per axis on the passed stack; the other inputs except the texture go
        // unused.
        stack.m_85841_(0.4F, 0.4F, 0.4F);
        // Skips the superclass and builds the type only from the texture location it was given.
        return RenderType.m_110458_(textureLocation);
    }
    
    /**
     * Delegates unchanged; m_7392_ is what calls it.
     */
    @Override
    public void render(FamiliarMagmaCubeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Casts to FamiliarMagmaCubeEntity, and throws ClassCastException for any other entity, before
     * resolving the texture.
     */
    public net.minecraft.resources.ResourceLocation m_5478_(net.minecraft.world.entity.Entity entity) {
        return this.getTextureLocation((FamiliarMagmaCubeEntity)entity);
    }

    /**
     * Turns the untyped draw call into the typed render by casting.
     */
    @Override
    public void m_7392_(net.minecraft.world.entity.Entity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight) {
        this.render((FamiliarMagmaCubeEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
