/*
 * Draws a second pass of the familiar drowned's geckolib model. It uses the outer-layer texture,
 * or a shared locked texture when the familiar is not available to its owner. Lock state is worked
 * out on every call from the owner UUID, the global admin flag and the unlock manager. The chosen
 * texture decides the render type, the vertex buffer and the call back into the parent geckolib
 * renderer.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarDrownedEntity;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoLayerRenderer;
import software.bernie.geckolib3.renderers.geo.IGeoRenderer;

public class FamiliarDrownedOuterLayer extends GeoLayerRenderer<FamiliarDrownedEntity> {
    
    private static final ResourceLocation DROWNED_OUTER_LAYER_LOCATION = new ResourceLocation("textures/entity/zombie/drowned_outer_layer.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarDrownedOuterLayer(IGeoRenderer<FamiliarDrownedEntity> entityRendererIn) {
            super(entityRendererIn);
        }

        @Override
        public void render(PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn, 
                          FamiliarDrownedEntity entityLivingBaseIn, float limbSwing, float limbSwingAmount, 
                          float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            
            UUID ownerUUID = entityLivingBaseIn.getFamOwnerUUID();
            ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_drowned");
            
            // Admin mode bypasses the unlock lookup but not a missing owner. A null UUID always
            // counts as locked, so the locked texture is drawn even in admin mode.
            boolean isLocked = ownerUUID == null || 
                (!FamiliarAdminMode.isAdminMode() && 
                 !FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId));
            
            ResourceLocation textureToUse = isLocked ? LOCKED_TEXTURE : DROWNED_OUTER_LAYER_LOCATION;
            
            matrixStackIn.m_85836_();
            // The same 1.01 value is given for all three axes, and it only holds between this
            // m_85836_ call and the m_85849_ call at the end.
            matrixStackIn.m_85841_(1.01F, 1.01F, 1.01F);

            RenderType renderType = RenderType.m_110473_(textureToUse);
            VertexConsumer vertexConsumer = bufferIn.m_6299_(renderType);

            // The model is fetched by the entity's own model location. The overlay is recomputed
            // with m_115338_ at 0.0F rather than supplied by the caller. Alpha is 0.8 while the
            // three colour values stay at 1.0F.
            getRenderer().render(
                    getEntityModel().getModel(getEntityModel().getModelLocation(entityLivingBaseIn)),
                    entityLivingBaseIn,
                    partialTicks,
                    renderType,
                    matrixStackIn,
                    bufferIn,
                    vertexConsumer,
                    packedLightIn,
                    LivingEntityRenderer.m_115338_(entityLivingBaseIn, 0.0F),
                    1.0F, 1.0F, 1.0F, 0.8F
            );

            matrixStackIn.m_85849_();
        }
}
