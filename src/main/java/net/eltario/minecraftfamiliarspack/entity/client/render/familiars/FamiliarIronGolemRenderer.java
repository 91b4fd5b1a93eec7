/*
 * Draws the iron golem familiar through GeckoLib with FamiliarIronGolemModel, showing the locked
 * texture or a skin depending on its owner. getTextureLocation checks for a missing owner, then
 * admin mode, then the unlock state, each in turn. When a skin is used, the registry's current
 * skin wins and DEFAULT_TEXTURE is the fallback. getRenderType calls m_85841_ on the pose stack
 * before deferring to the parent.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarIronGolemModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarIronGolemEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarIronGolemRenderer extends GeoEntityRenderer<FamiliarIronGolemEntity> {

    //depending on how you organize your resources, this may vary
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack",
            "textures/entity/familiars/familiar_iron_golem.png");
    /**
     * The locked image comes from the API's namespace rather than this pack's.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi",
            "textures/entity/familiars/familiar_locked.png");

    public FamiliarIronGolemRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarIronGolemModel());
        // f_114477_ gets the same 0.01F value the other renderers here use.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarIronGolemEntity familiar) {
        // This UUID decides every branch below, and the entity's renderer asks for it anew on each
        // call.
        UUID ownerUUID = familiar.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_iron_golem");
        
        // A familiar with no owner UUID always gets the locked texture, even in admin mode,
        // because this check comes first.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode bypasses FamiliarUnlockManager entirely.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Outside admin mode, the owner must have unlocked this id before any skin is looked up.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Example: unlocked with no chosen skin gives DEFAULT_TEXTURE; unlocked with a skin gives
        // that skin.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarIronGolemEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // scale down the entity rendering
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // The scale call changes the caller's stack in place before the parent builds the render
        // type.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarIronGolemEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

}
