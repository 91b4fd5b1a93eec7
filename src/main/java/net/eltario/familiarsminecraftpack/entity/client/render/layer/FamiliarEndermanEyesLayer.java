/*
 * Draws an eyes pass with constant light over the familiar enderman's geckolib model. It only does
 * so for a familiar that has an owner and is either unlocked for that owner or shown while the
 * global admin flag is on. Unlike the drowned layer, which swaps in a locked texture, a locked or
 * ownerless enderman gets no eyes pass at all. When it does draw, it reuses the parent geckolib
 * renderer with a buffer for RenderType.m_110488_ on the eyes texture.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEndermanEntity;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;
import software.bernie.geckolib3.renderers.geo.GeoLayerRenderer;
import software.bernie.geckolib3.renderers.geo.IGeoRenderer;

public class FamiliarEndermanEyesLayer extends GeoLayerRenderer<FamiliarEndermanEntity> {
    
    private static final ResourceLocation EYES_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/familiars/familiar_enderman/enderman_eyes.png");
    
    public FamiliarEndermanEyesLayer(GeoEntityRenderer<FamiliarEndermanEntity> renderer) {
        super(renderer);
    }
    
    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                      FamiliarEndermanEntity entity, float limbSwing, float limbSwingAmount,
                      float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation(
                "familiarsminecraftpack", "familiar_enderman");
        
        // An ownerless familiar returns here before the unlock manager is queried, even when admin
        // mode is on.
        if (ownerUUID == null) {
            return;
        }

        // Admin mode is checked first, so the unlock manager is only consulted when that flag is
        // off.
        boolean isUnlocked = FamiliarAdminMode.isAdminMode() || 
                FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId);

        if (!isUnlocked) {
            return;
        }

        int fullBrightness = 0xF000F0;
        
        RenderType eyesRenderType = RenderType.m_110488_(EYES_TEXTURE);
        VertexConsumer eyesBuffer = bufferSource.m_6299_(eyesRenderType);
        
        IGeoRenderer<FamiliarEndermanEntity> renderer = this.getRenderer();

        // The overlay is the fixed OverlayTexture.f_118083_ rather than a value derived from the
        // entity, unlike the drowned layer's m_115338_ call.
        renderer.render(
            renderer.getGeoModelProvider().getModel(renderer.getGeoModelProvider().getModelLocation(entity)),
            entity, 
            partialTicks, 
            eyesRenderType,
            poseStack, 
            bufferSource, 
            eyesBuffer, 
            fullBrightness, // Use full brightness instead of packedLight
            OverlayTexture.f_118083_,
            1.0F, 1.0F, 1.0F, 1.0F // Full opacity
        );
    }
}
