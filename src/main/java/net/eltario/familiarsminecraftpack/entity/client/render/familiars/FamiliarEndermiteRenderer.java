/*
 * Resolves the endermite familiar's texture from its owner's unlock state and selected skin, and
 * hands GeckoLib a model plus a pose-stack change applied while the render type is fetched.
 * Texture selection is a sequence of early returns keyed on the owner UUID and a fixed familiar
 * id: no owner or no unlock means the shared locked image, and admin mode or an unlock means the
 * owner's skin, falling back to this pack's default. The class keeps no per-entity state.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarEndermiteModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEndermiteEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarEndermiteRenderer extends GeoEntityRenderer<FamiliarEndermiteEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/familiars/familiar_endermite.png");
    /**
     * Uses the API's namespace, so the locked image is the one shared across familiars.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation(
            "familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarEndermiteRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarEndermiteModel());
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEndermiteEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The unlock check and the skin lookup both use this id.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_endermite");
        
        // Tested ahead of admin mode, so even an admin sees an ownerless familiar as locked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // With admin mode on, the unlock state is never consulted.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: owner set, admin off, locked returns LOCKED_TEXTURE; after unlocking with no
        // skin picked, getCurrentSkin gives null and DEFAULT_TEXTURE is returned.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Applies m_85841_ at 0.4 per axis to the passed pose stack, left unreverted here, then
     * returns the inherited render type for the given texture.
     */
    @Override
    public RenderType getRenderType(
        FamiliarEndermiteEntity animatable,
        float partialTicks,
        PoseStack stack,
        MultiBufferSource renderTypeBuffer,
        VertexConsumer vertexBuilder,
        int packedLightIn,
        ResourceLocation textureLocation
    ) {
        // Scale down the Endermite model
        stack.m_85841_(0.4F, 0.4F, 0.4F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    /**
     * Delegates unchanged to the inherited render.
     */
    @Override
    public void render(FamiliarEndermiteEntity entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
