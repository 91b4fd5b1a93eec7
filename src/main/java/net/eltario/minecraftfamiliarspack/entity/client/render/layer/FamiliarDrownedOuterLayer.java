/*
 * Draws a second pass of the drowned familiar's GeckoLib model as an outer layer, choosing its
 * texture each frame from the owner's unlock state. The render method checks the owner UUID, admin
 * mode and the unlock manager, then redraws the model the parent renderer resolves for this
 * entity, slightly enlarged, with the chosen texture.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarDrownedEntity;

import software.bernie.geckolib3.renderers.geo.GeoLayerRenderer;
import software.bernie.geckolib3.renderers.geo.IGeoRenderer;

public class FamiliarDrownedOuterLayer extends GeoLayerRenderer<FamiliarDrownedEntity> {
    private static final ResourceLocation DROWNED_OUTER_LAYER_LOCATION = new ResourceLocation("textures/entity/zombie/drowned_outer_layer.png");
    /**
     * Drawn instead of the outer texture whenever the familiar counts as locked, so the layer
     * still renders but shows the shared locked look.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarDrownedOuterLayer(IGeoRenderer<FamiliarDrownedEntity> entityRendererIn) {
        super(entityRendererIn);
    }

    @Override
    public void render(PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn,
                       FamiliarDrownedEntity entityLivingBaseIn, float limbSwing, float limbSwingAmount,
                       float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        
        // Check if this familiar is unlocked
        UUID ownerUUID = entityLivingBaseIn.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_drowned");
        // A missing owner locks the layer even in admin mode; with an owner, admin mode unlocks
        // it, otherwise the unlock manager decides. Example: owner set, admin mode off and not
        // unlocked gives the locked texture.
        boolean isLocked = ownerUUID == null || 
            (!FamiliarAdminMode.isAdminMode() && !FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId));
        
        // Select the appropriate texture for the outer layer
        ResourceLocation textureToUse = isLocked ? LOCKED_TEXTURE : DROWNED_OUTER_LAYER_LOCATION;
        
        matrixStackIn.m_85836_();
        // A factor of 1.01 on each axis enlarges the drawn model so the layer sits just outside
        // the base model's surface instead of overlapping it.
        matrixStackIn.m_85841_(1.01F, 1.01F, 1.01F);
        RenderType renderType = RenderType.m_110473_(textureToUse);
        VertexConsumer vertexConsumer = bufferIn.m_6299_(renderType);
        // Redraws the full model for this entity through the parent renderer; the last four
        // arguments are colour multipliers, with 0.8 in the alpha slot.
        this.getRenderer().render(this.getEntityModel().getModel(this.getEntityModel().getModelLocation(entityLivingBaseIn)), entityLivingBaseIn,
                partialTicks, renderType, matrixStackIn, bufferIn, vertexConsumer, packedLightIn,
                LivingEntityRenderer.m_115338_(entityLivingBaseIn, 0.0F), 1.0F, 1.0F, 1.0F, 0.8F);
        matrixStackIn.m_85849_();
    }
}
