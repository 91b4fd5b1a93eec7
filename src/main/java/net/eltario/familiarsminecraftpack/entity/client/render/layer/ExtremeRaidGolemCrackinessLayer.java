package net.eltario.familiarsminecraftpack.entity.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.ExtremeRaidGolemEntity;

/**
 * Draws the iron golem crack overlay over the extreme raid golem once it has lost a quarter of its
 * health. The three stages start at the same health fractions as its boss bar phases (0.75, 0.5
 * and 0.25), so the cracks grow as it turns enraged, desperate and berserk.
 */
public class ExtremeRaidGolemCrackinessLayer extends RenderLayer<ExtremeRaidGolemEntity, IronGolemModel<ExtremeRaidGolemEntity>> {

    public ExtremeRaidGolemCrackinessLayer(
            RenderLayerParent<ExtremeRaidGolemEntity, IronGolemModel<ExtremeRaidGolemEntity>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                      ExtremeRaidGolemEntity golem, float limbSwing, float limbSwingAmount,
                      float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        // An m_20145_ golem gets no crack overlay.
        if (golem.m_20145_()) {
            return;
        }

        // Shares crackTexture with the raid golem layer, so both golems crack at the same
        // fractions.
        ResourceLocation cracks = RaidGolemCrackinessLayer.crackTexture(golem.m_21223_() / golem.m_21233_());
        if (cracks == null) {
            return;
        }

        // Drawn with the golem's own light, unlike the full-bright eyes, and with its colours
        // unchanged.
        m_117376_(m_117386_(), cracks, poseStack, buffer, packedLight, golem, 1.0F, 1.0F, 1.0F);
    }
}
