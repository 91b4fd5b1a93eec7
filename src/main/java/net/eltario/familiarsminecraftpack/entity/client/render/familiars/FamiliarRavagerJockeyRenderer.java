/*
 * Determines the texture for a ravager jockey familiar and wires the GeckoLib base renderer to a
 * new FamiliarRavagerJockeyModel. getTextureLocation checks ownership, then FamiliarAdminMode,
 * then the unlock manager, and resolves to the owner's registry skin or the bundled default.
 * getRenderType calls the pose stack with 0.15 on each axis and returns the superclass render
 * type, and render passes straight through to the superclass.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarRavagerJockeyModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarRavagerJockeyEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarRavagerJockeyRenderer extends GeoEntityRenderer<FamiliarRavagerJockeyEntity> {
    /**
     * Bundled jockey texture, used only when getCurrentSkin returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ravager_jockey.png");
    
    /**
     * Locked image from the API namespace, shared with the other familiar renderers in this
     * package.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    

    // Admin mode flag to show all skins
    public static boolean ADMIN_MODE = false;
    
    public FamiliarRavagerJockeyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarRavagerJockeyModel());
        // Set once per renderer, after the superclass is constructed with its own model object.
        f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarRavagerJockeyEntity entity) {
        // Look up the owner of this familiar
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Created on each call; the unlock manager and the registry both receive this same id.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_ravager_jockey");

        // If no owner is set, show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode shows the skin regardless of unlock state
        if (FamiliarAdminMode.isAdminMode()) {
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
    public RenderType getRenderType(FamiliarRavagerJockeyEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Uses 0.15 for all three arguments, the same factor as the polar bear renderer, then
        // defers to the superclass.
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarRavagerJockeyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
