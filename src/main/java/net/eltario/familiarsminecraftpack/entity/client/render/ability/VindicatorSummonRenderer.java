/*
 * Renders the vindicator summon with the illager model and vanilla vindicator texture, plus a
 * held-item layer gated on the entity's m_5912_ check.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.VindicatorSummonEntity;

public class VindicatorSummonRenderer extends IllagerRenderer<VindicatorSummonEntity> {
    private static final ResourceLocation VINDICATOR_LOCATION = new ResourceLocation("textures/entity/illager/vindicator.png");

    public VindicatorSummonRenderer(EntityRendererProvider.Context pContext) {
        // 0.5F is the shadow size handed to the parent renderer.
        super(pContext, new IllagerModel<>(pContext.m_174023_(ModelLayers.f_171211_)), 0.5F);
        // Only show the held item while the vindicator is aggressive
        this.m_115326_(new ItemInHandLayer<>(this) {
            // The anonymous subclass keeps all of ItemInHandLayer's drawing and only decides
            // whether it runs.
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, 
                    VindicatorSummonEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, 
                    float ageInTicks, float netHeadYaw, float headPitch) {
                // When the check is false the method returns without drawing, hiding the item for
                // that frame while the body still renders; the check runs every frame, so the item
                // reappears as soon as it turns true.
                if (entity.m_5912_()) {
                    super.m_6494_(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, 
                            partialTicks, ageInTicks, netHeadYaw, headPitch);
                }
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(VindicatorSummonEntity pEntity) {
        return VINDICATOR_LOCATION;
    }
}
