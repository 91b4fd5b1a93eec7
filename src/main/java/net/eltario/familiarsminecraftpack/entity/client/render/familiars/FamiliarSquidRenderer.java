/*
 * Chooses the texture and drawing setup for the squid familiar on GeckoLib's entity renderer,
 * using FamiliarSquidModel. getTextureLocation turns the entity's owner UUID into a texture by
 * checking, in order, for a missing owner, admin mode, unlock state and a registered skin.
 * getRenderType applies a 0.2 factor to the caller's PoseStack and then returns whatever the
 * parent chooses for the texture.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSquidModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSquidEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSquidRenderer extends GeoEntityRenderer<FamiliarSquidEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_squid.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    public FamiliarSquidRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSquidModel());
        this.f_114477_ = 0.01F;
    }
    
    /**
     * Example: an owner who has unlocked the squid but picked no skin gets null from the registry
     * and so sees familiar_squid.png; the same owner before unlocking sees the locked texture
     * unless admin mode is on.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSquidEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Recreated on every call; it must name the same familiar in both the unlock check and the
        // skin lookup below.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_squid");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode skips the unlock check entirely but still respects the owner's chosen skin.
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

    @Override
    public RenderType getRenderType(FamiliarSquidEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation)
    {
        // Runs before super so the parent and later drawing use the modified stack; nothing here
        // restores it.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarSquidEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
