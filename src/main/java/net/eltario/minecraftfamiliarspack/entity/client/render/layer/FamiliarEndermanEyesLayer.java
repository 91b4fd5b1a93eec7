/*
 * Adds a glowing eyes pass to the enderman familiar: each frame it redraws the GeckoLib model that
 * the parent renderer resolves for this entity, using a dedicated eyes texture and a fixed light
 * value instead of the world light passed in. It makes no unlock check, so the eyes show whatever
 * the familiar's unlock state.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarEndermanEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;
import software.bernie.geckolib3.renderers.geo.GeoLayerRenderer;
import software.bernie.geckolib3.renderers.geo.IGeoRenderer;

public class FamiliarEndermanEyesLayer extends GeoLayerRenderer<FamiliarEndermanEntity> {
    
    /**
     * Drawn over the whole model each frame, so this texture alone decides which parts of the body
     * glow.
     */
    private static final ResourceLocation EYES_TEXTURE = new ResourceLocation(
            "minecraftfamiliarspack",
            "textures/entity/familiars/familiar_enderman/enderman_eyes.png"
    );

    public FamiliarEndermanEyesLayer(GeoEntityRenderer<FamiliarEndermanEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       FamiliarEndermanEntity entity, float limbSwing, float limbSwingAmount,
                       float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Always render at full brightness for glowing effect
        int fullBrightness = 15728880;
        
        // Emissive eyes render type
        RenderType eyesRenderType = RenderType.m_110488_(EYES_TEXTURE);
        // The buffer is fetched for the eyes render type, so these vertices go to a separate
        // buffer from the one the body's own render type uses.
        VertexConsumer eyesBuffer = bufferSource.m_6299_(eyesRenderType);
        
        // Render the model with the eyes texture at full brightness
        IGeoRenderer<FamiliarEndermanEntity> renderer = this.getRenderer();
        // The packedLight argument is ignored here; the fixed brightness and untinted colour
        // multipliers of 1.0 keep the eyes looking the same in dark and lit surroundings.
        renderer.render(
                renderer.getGeoModelProvider().getModel(
                        renderer.getGeoModelProvider().getModelLocation(entity)),
                entity,
                partialTicks,
                eyesRenderType,
                poseStack,
                bufferSource,
                eyesBuffer,
                fullBrightness,
                OverlayTexture.f_118083_,
                1.0F, 1.0F, 1.0F, 1.0F
        );
    }
}
