/*
 * Chooses the texture and drawing setup for the strider jockey familiar on GeckoLib's entity
 * renderer, with FamiliarStriderJockeyModel as geometry. getTextureLocation goes from the entity's
 * owner UUID through admin mode, unlock state and the skin registry to a texture, with a locked
 * placeholder and a bundled default as fallbacks. getRenderType applies a 0.15 factor to the
 * caller's PoseStack and then uses the parent's render type, so that factor reaches anything drawn
 * with the stack afterwards.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarStriderJockeyModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarStriderJockeyEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarStriderJockeyRenderer extends GeoEntityRenderer<FamiliarStriderJockeyEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_strider_jockey.png");
    /**
     * Comes from the API namespace rather than this pack; returned whenever the owner is unknown
     * or the familiar is still locked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarStriderJockeyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarStriderJockeyModel());
        this.f_114477_ = 0.01F;
    }
    
    /**
     * Example: with admin mode off, an owner who has unlocked the familiar and picked a skin gets
     * that skin; if they have not unlocked it, they get the locked texture whatever skin is set.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarStriderJockeyEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_strider_jockey");
        
        // Checked before anything else so that no lookup receives a null UUID.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Returning here means admin mode overrides the unlock state, but an owner UUID is still
        // required.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    public static boolean ADMIN_MODE = false;

    @Override
    public RenderType getRenderType(FamiliarStriderJockeyEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation)
    {
        // Applied to the stack the caller passed in and not reverted here, so a repeated call
        // compounds on the same stack.
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarStriderJockeyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
