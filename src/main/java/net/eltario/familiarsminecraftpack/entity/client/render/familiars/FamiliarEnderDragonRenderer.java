/*
 * Picks the ender dragon familiar's texture from its owner's unlock state and chosen skin, and
 * wraps a GeckoLib model whose pose stack is adjusted when a render type is requested.
 * getTextureLocation is a chain of early returns: no owner or a locked familiar gives the shared
 * locked image, while admin mode or an unlock gives the owner's skin or this pack's default. No
 * per-entity state is kept; every lookup goes through the owner UUID and a fixed familiar id.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarEnderDragonModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEnderDragonEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarEnderDragonRenderer extends GeoEntityRenderer<FamiliarEnderDragonEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/familiars/familiar_ender_dragon.png");
    /**
     * Sits in the API's namespace rather than this pack's, so every familiar renderer can point at
     * the same locked image.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation(
            "familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarEnderDragonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarEnderDragonModel());
        this.f_114477_ = 0.3F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEnderDragonEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This one id is the key for both the unlock check and the skin lookup below, so the two
        // stay in step.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_ender_dragon");
        
        // Checked before admin mode, so an ownerless familiar looks locked even to an admin.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode skips the unlock check entirely, so a locked familiar with an owner still
        // shows a skin or the default.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: owner set, admin off and not unlocked gives LOCKED_TEXTURE; once unlocked with
        // no skin chosen, getCurrentSkin returns null and DEFAULT_TEXTURE is used.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Runs m_85841_ with 0.03 on each axis on the caller's pose stack, which nothing here undoes,
     * then defers to the inherited choice for the texture it was given.
     */
    @Override
    public RenderType getRenderType(
        FamiliarEnderDragonEntity animatable,
        float partialTicks,
        PoseStack stack,
        MultiBufferSource renderTypeBuffer,
        VertexConsumer vertexBuilder,
        int packedLightIn,
        ResourceLocation textureLocation
    ) {
        // Much smaller for the ender dragon
        stack.m_85841_(0.03F, 0.03F, 0.03F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    /**
     * Forwards every argument unchanged to the inherited render.
     */
    @Override
    public void render(FamiliarEnderDragonEntity entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
