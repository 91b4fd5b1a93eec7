/*
 * Draws the mooshroom familiar with GeckoLib, plus an extra layer added in the constructor. Its
 * texture follows the owner. No owner gives the shared locked texture, and so does an owner who
 * has not unlocked it while admin mode is off. Otherwise the owner's current skin is used, or the
 * mooshroom default. getRenderType applies m_85841_ at 0.2 and builds its type straight from
 * RenderType.m_110458_ rather than the superclass. m_5478_ and m_7392_ cast a raw Entity and
 * forward.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarMooshroomModel;
import net.eltario.familiarsminecraftpack.entity.client.render.familiars.layer.FamiliarMooshroomMushroomLayer;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMooshroomEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Typed to FamiliarMooshroomEntity; only the raw-Entity bridges below cast.
 */
public class FamiliarMooshroomRenderer extends GeoEntityRenderer<FamiliarMooshroomEntity> {

	/**
	 * Returned when the owner has access but FamiliarRegistryAPI gives no skin.
	 */
	private static final ResourceLocation DEFAULT_TEXTURE =
        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_mooshroom.png");
    /**
     * The locked image from the familiarsreimaginedapi namespace, identical across the familiar
     * renderers.
     */
    private static final ResourceLocation LOCKED_TEXTURE =
        new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarMooshroomRenderer(EntityRendererProvider.Context pRenderManager) {
        super(pRenderManager, new FamiliarMooshroomModel());
        // Same 0.01 as the other familiar renderers.
        this.f_114477_ = 0.01F;
        // The layer is handed this renderer and added once, at construction.
        this.addLayer(new FamiliarMooshroomMushroomLayer(this));
    }

    /**
     * The owner null check runs first so no lookup sees a null UUID. Example: owner present, admin
     * mode on, skin found returns that skin even if never unlocked.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarMooshroomEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // One id shared by the unlock check and both skin lookups.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_mooshroom");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Unlock state is ignored while admin mode is on.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Reached only when an owner exists and admin mode is off.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarMooshroomEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer,
                                    VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Applies m_85841_ at 0.2 on each axis to the caller's stack; only the stack and
        // textureLocation are used.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // Returns a type built from the texture alone, bypassing the superclass choice.
        return RenderType.m_110458_(textureLocation);
    }
    
    /**
     * No change from the superclass; the typed target of m_7392_.
     */
    @Override
    public void render(FamiliarMooshroomEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Casts to FamiliarMooshroomEntity, failing with ClassCastException otherwise, then resolves
     * the texture.
     */
    public net.minecraft.resources.ResourceLocation m_5478_(net.minecraft.world.entity.Entity entity) {
        return this.getTextureLocation((FamiliarMooshroomEntity)entity);
    }

    /**
     * Forwards the untyped draw call to the typed render via a cast.
     */
    @Override
    public void m_7392_(net.minecraft.world.entity.Entity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight) {
        this.render((FamiliarMooshroomEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
