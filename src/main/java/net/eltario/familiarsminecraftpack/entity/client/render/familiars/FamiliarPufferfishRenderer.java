/*
 * Works out which texture a pufferfish familiar shows and sets up the GeckoLib base renderer with
 * a new FamiliarPufferfishModel. getTextureLocation returns early with the locked image for a
 * missing owner, shows the registry skin in admin mode, otherwise requires the familiar to be
 * unlocked before returning the owner's skin or the bundled default. getRenderType calls the pose
 * stack with 0.3 and builds the render type directly from the texture location.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarPufferfishModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPufferfishEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPufferfishRenderer extends GeoEntityRenderer<FamiliarPufferfishEntity> {
    /**
     * Bundled pufferfish texture, chosen when getCurrentSkin yields null on either the admin path
     * or the unlocked path.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_pufferfish.png");
    
    /**
     * Locked image from the API namespace, returned without ever consulting the skin registry.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarPufferfishRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPufferfishModel());
        // Assigned once per renderer, after the superclass gets its own model instance.
        f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPufferfishEntity entity) {
        // Look up the owner of this familiar
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Built on each call; the same id goes to the unlock manager and the registry.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_pufferfish");

        // If no owner is set, show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode shows the skin regardless of unlock state
        if (FamiliarAdminMode.isAdminMode()) {
            // Only reached with a non-null owner, so an ownerless pufferfish stays locked even in
            // admin mode.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked for the owner
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Get the appropriate skin for the familiar
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarPufferfishEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Factor 0.3 on all three arguments, larger than the 0.2 and 0.15 used by sibling
        // renderers.
        stack.m_85841_(0.3f, 0.3f, 0.3f);
        // Made only from textureLocation, so the other parameters have no effect on the result.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarPufferfishEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
