package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarHuskModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarHuskEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Renders the husk familiar. It is scaled to 0.2, larger than the 0.15 used by the other
 * familiars.
 */
public class FamiliarHuskRenderer extends GeoEntityRenderer<FamiliarHuskEntity> {

    //depending on how you organize your resources, this may vary
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack",
            "textures/entity/familiars/familiar_husk.png");
    /**
     * Locked texture from the API namespace, shared by every familiar renderer.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi",
            "textures/entity/familiars/familiar_locked.png");

    public FamiliarHuskRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarHuskModel());
        this.f_114477_ = 0.01F; // almost no shadow
    }

    /**
     * With no owner, nothing can be looked up, so the locked texture is returned before any
     * registry call. Admin mode bypasses the unlock check.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarHuskEntity familiar) {
        UUID ownerUUID = familiar.getFamOwnerUUID();
        // Must match the husk's registered id, or the unlock and skin lookups miss.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_husk");
        
        // first check if owner UUID is null - if so, we can't determine the skin, so show locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // in admin mode, use the current skin regardless of unlock status
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Null means no selected skin, so the husk default texture is used.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // normal mode - check if the familiar is unlocked by this player
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // player doesn't have this familiar unlocked, show the locked texture
            return LOCKED_TEXTURE;
        }
        
        // player has the familiar unlocked, show the appropriate skin texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * The scale of 0.2 is applied to the pose stack the parent then draws with. For example, a
     * 2-block husk renders about 0.4 blocks tall.
     */
    @Override
    public RenderType getRenderType(FamiliarHuskEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the entity rendering
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarHuskEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Plain pass-through to the parent.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

}
