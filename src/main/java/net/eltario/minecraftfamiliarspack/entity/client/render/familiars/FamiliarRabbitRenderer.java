/*
 * Chooses how the rabbit familiar is drawn on the client, as a GeckoLib entity renderer over
 * FamiliarRabbitModel. getTextureLocation decides between a locked placeholder, the owner's
 * selected skin and a default. It tests for an owner first, then admin mode, and only then unlock
 * state. getRenderType applies a factor of 0.2 on each axis to the pose stack and leaves the
 * render type to the superclass.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarRabbitModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarRabbitEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarRabbitRenderer extends GeoEntityRenderer<FamiliarRabbitEntity> {
    /**
     * Returned when the familiar may be shown but no skin is selected for the owner.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_rabbit.png");
    /**
     * Placeholder from the API's namespace for ownerless or still-locked familiars.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarRabbitRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarRabbitModel());
        // Runs after super(...), so 0.01 wins over any value the superclass constructor put in
        // f_114477_.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarRabbitEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Rebuilt each call and used as the lookup key for both the skin registry and the unlock
        // manager.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_rabbit");
        
        // A rabbit with no owner always gets the placeholder, whatever admin mode says.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode goes straight to the skin lookup, bypassing the unlock check.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Outside admin mode, a familiar the owner has not unlocked stays hidden behind the
        // placeholder.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Example: owner present, admin off, unlocked, getCurrentSkin returns null, so the result
        // is DEFAULT_TEXTURE; a non-null skin is returned unchanged.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarRabbitEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Modifies the caller's PoseStack directly with 0.2 on x, y and z, so the change is still
        // present after this call.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // Only the pose changes here; choosing the render type is left to GeoEntityRenderer.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarRabbitEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // No added behaviour; drawing stays with the superclass.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
