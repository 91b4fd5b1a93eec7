/*
 * Chooses the enderman familiar's texture from its owner's unlock state and skin, builds a
 * GeckoLib renderer with an extra eyes layer, and supplies its own render type. The texture lookup
 * returns early: a missing owner or a locked familiar gives the shared locked image, while admin
 * mode or an unlock gives the owner's skin or this pack's default. getRenderType calls
 * getTextureLocation again instead of using the texture location it is handed, so both paths reach
 * the same answer.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarEndermanModel;
import net.eltario.familiarsminecraftpack.entity.client.render.layer.FamiliarEndermanEyesLayer;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEndermanEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarEndermanRenderer extends GeoEntityRenderer<FamiliarEndermanEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/familiars/familiar_enderman.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation(
            "familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    /**
     * Builds on a new FamiliarEndermanModel and registers a FamiliarEndermanEyesLayer bound to
     * this renderer, so the layer exists from construction onward.
     */
    public FamiliarEndermanRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarEndermanModel());
        this.f_114477_ = 0.01F;
        
        // Add eyes layer
        this.addLayer(new FamiliarEndermanEyesLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEndermanEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Keys both the unlock check and the skin lookup below.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_enderman");
        
        // A null owner wins over admin mode and always yields the locked image.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode bypasses the unlock check, giving the skin or DEFAULT_TEXTURE even when the
        // familiar is locked.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: owner set, admin off, not unlocked gives LOCKED_TEXTURE; unlocked with
        // getCurrentSkin returning null gives DEFAULT_TEXTURE.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(
        FamiliarEndermanEntity animatable,
        float partialTicks,
        PoseStack stack,
        MultiBufferSource renderTypeBuffer,
        VertexConsumer vertexBuilder,
        int packedLightIn,
        ResourceLocation textureLocation
    ) {
        // m_85841_ receives 0.2 per axis on the caller's pose stack and is not reversed in this
        // method.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // Ignores the textureLocation argument, re-runs the owner, admin and unlock lookup, and
        // builds the type with RenderType.m_110458_ rather than deferring to super.
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    /**
     * Passes all arguments straight through to the inherited render.
     */
    @Override
    public void render(FamiliarEndermanEntity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
