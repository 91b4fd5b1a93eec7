/*
 * Renders the spider familiar with GeckoLib, choosing its texture from the owner, admin mode and
 * unlock state. It shrinks the model to 20% when getRenderType is asked for the type. render only
 * delegates, so sizing lives entirely in getRenderType and the texture choice entirely in
 * getTextureLocation. The two Entity-typed methods cast and forward into these typed overrides.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarSpiderModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSpiderEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSpiderRenderer extends GeoEntityRenderer<FamiliarSpiderEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_spider.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSpiderRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSpiderModel());
        // Same f_114477_ value as the snow golem and spider jockey renderers.
        this.f_114477_ = 0.01F;
    }

    /**
     * Returns the locked texture when there is no owner. Under admin mode it returns the selected
     * skin whether or not the familiar is unlocked. Otherwise a not-unlocked familiar gets the
     * locked texture and an unlocked one gets its skin. Example: owner set, admin off, unlocked,
     * and no skin selected (null) gives DEFAULT_TEXTURE.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSpiderEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_spider");
        
        // Unowned familiars always render as locked
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode check - admins can see all skins
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked for this player
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Get the player's selected skin
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSpiderEntity animatable, float partialTicks, PoseStack stack,
            MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
            ResourceLocation textureLocation) {
        // Uses 0.2 rather than the jockey's 0.15, making the spider larger. The scale stays on the
        // caller's stack, so repeated calls on one stack compound, for example to 0.04 after two.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn,
                textureLocation);
    }

    @Override
    public void render(FamiliarSpiderEntity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        // Delegates with no change to pose, light or buffer.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Casts and forwards to getTextureLocation; an entity of another class throws
     * ClassCastException.
     */
    public ResourceLocation m_5478_(Entity entity) {
        return this.getTextureLocation((FamiliarSpiderEntity) entity);
    }

    /**
     * Casts and forwards to the typed render override, which in turn delegates to GeckoLib.
     */
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        this.render((FamiliarSpiderEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
