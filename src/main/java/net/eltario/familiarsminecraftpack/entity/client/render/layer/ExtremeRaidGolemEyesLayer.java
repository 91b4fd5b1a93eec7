/*
 * Adds a pass over an iron-golem-model entity that draws a fixed eyes texture from this pack's
 * namespace. The pass is skipped whenever m_20145_ is true for the golem. Otherwise m_117376_ gets
 * the parent's model from m_117386_, the texture, a constant light value and 1.0F for all three
 * colour arguments.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.ExtremeRaidGolemEntity;

public class ExtremeRaidGolemEyesLayer extends RenderLayer<ExtremeRaidGolemEntity, IronGolemModel<ExtremeRaidGolemEntity>> {
    
    private static final ResourceLocation EYES_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/ability/extreme_raid_golem_eyes.png");
    
    public ExtremeRaidGolemEyesLayer(
            RenderLayerParent<ExtremeRaidGolemEntity, IronGolemModel<ExtremeRaidGolemEntity>> parent) {
        super(parent);
    }
    
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                      ExtremeRaidGolemEntity golem, float limbSwing, float limbSwingAmount,
                      float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        if (golem.m_20145_()) {
            return;
        }

        // This constant replaces the packedLight the caller passes in, so the eyes ignore the
        // light at the golem's position.
        int fullBrightness = 0xF000F0;

        m_117376_(
            m_117386_(),
            EYES_TEXTURE,
            poseStack,
            buffer,
            fullBrightness,
            golem,
            1.0F, 1.0F, 1.0F
        );
    }
}
