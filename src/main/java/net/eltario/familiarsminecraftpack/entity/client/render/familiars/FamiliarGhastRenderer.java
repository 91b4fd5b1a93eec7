/*
 * Works out the ghast familiar's texture from its owner's unlock state and active skin, and equips
 * a GeckoLib renderer with a model and a pose-stack change made while the render type is
 * requested. getTextureLocation walks four cases in order and stops at the first: no owner gives
 * the locked image, admin mode gives skin or default, a locked familiar gives the locked image,
 * and otherwise skin or default. Each call works from the owner UUID and a fixed id, keeping no
 * state.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarGhastModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGhastEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarGhastRenderer extends GeoEntityRenderer<FamiliarGhastEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/familiars/familiar_ghast.png");
    /**
     * Taken from the API's namespace and shared by every familiar.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation(
            "familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarGhastRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarGhastModel());
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarGhastEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Used as the key for both the unlock check and the skin lookup.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_ghast");
        
        // Evaluated before admin mode, so an admin still sees an ownerless ghast as locked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // In admin mode the unlock state is never checked.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: owner set, admin off, not unlocked gives LOCKED_TEXTURE; unlocked and no skin
        // chosen makes getCurrentSkin return null, so DEFAULT_TEXTURE.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Runs m_85841_ with 0.15 per axis on the caller's pose stack, unreversed in this method, then
     * defers to the inherited render type for the given texture.
     */
    @Override
    public RenderType getRenderType(
        FamiliarGhastEntity animatable,
        float partialTicks,
        PoseStack stack,
        MultiBufferSource renderTypeBuffer,
        VertexConsumer vertexBuilder,
        int packedLightIn,
        ResourceLocation textureLocation
    ) {
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    /**
     * Delegates every argument unchanged to the inherited render.
     */
    @Override
    public void render(FamiliarGhastEntity entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
