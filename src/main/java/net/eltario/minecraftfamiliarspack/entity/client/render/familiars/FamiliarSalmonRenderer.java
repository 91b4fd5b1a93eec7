/*
 * Chooses how the salmon familiar is drawn on the client, as a GeckoLib entity renderer built on
 * FamiliarSalmonModel. getTextureLocation resolves the texture in a fixed order. A missing owner
 * gives the locked placeholder, and admin mode gives the owner's skin or the default. Otherwise
 * unlock state chooses between the placeholder and that skin-or-default result. getRenderType
 * applies 0.3 on each axis to the pose stack and defers the render type to the superclass.
 */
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarSalmonModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSalmonEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSalmonRenderer extends GeoEntityRenderer<FamiliarSalmonEntity> {
    /**
     * Default used when the salmon may be shown but FamiliarRegistryAPI reports no current skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_salmon.png");
    /**
     * Placeholder from the API's namespace for ownerless or not-yet-unlocked familiars.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSalmonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSalmonModel());
        // Assigned after the superclass constructor, so 0.01 replaces any value already held in
        // f_114477_.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSalmonEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Recreated each call and passed as the key to both the skin registry and the unlock
        // manager.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_salmon");

        // With no owner the placeholder is returned at once, even in admin mode.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode bypasses the unlock manager, so a locked salmon still shows its skin or the
        // default.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Outside admin mode, an owner who has not unlocked the salmon sees only the placeholder.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Example: owner set, admin off, unlocked, getCurrentSkin returns null, so the method
        // returns DEFAULT_TEXTURE.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSalmonEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Applies 0.3 on x, y and z to the caller's own PoseStack, so the change remains after
        // returning.
        stack.m_85841_(0.3F, 0.3F, 0.3F);
        // GeoEntityRenderer still decides the render type for the chosen texture.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarSalmonEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Pass-through override; drawing is done by the superclass.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
