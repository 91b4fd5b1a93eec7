package net.eltario.familiarsminecraftpack.entity.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.IronGolemRaidEntity;

/**
 * Draws the iron golem crack overlay over the raid golem once it has lost a quarter of its health,
 * growing through three stages as its health falls.
 */
public class RaidGolemCrackinessLayer extends RenderLayer<IronGolemRaidEntity, IronGolemModel<IronGolemRaidEntity>> {

    /**
     * With no namespace these resolve to the vanilla iron golem crack textures in the minecraft
     * namespace.
     */
    private static final ResourceLocation CRACKS_LOW = new ResourceLocation(
            "textures/entity/iron_golem/iron_golem_crackiness_low.png");
    private static final ResourceLocation CRACKS_MEDIUM = new ResourceLocation(
            "textures/entity/iron_golem/iron_golem_crackiness_medium.png");
    private static final ResourceLocation CRACKS_HIGH = new ResourceLocation(
            "textures/entity/iron_golem/iron_golem_crackiness_high.png");

    public RaidGolemCrackinessLayer(
            RenderLayerParent<IronGolemRaidEntity, IronGolemModel<IronGolemRaidEntity>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                      IronGolemRaidEntity golem, float limbSwing, float limbSwingAmount,
                      float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        // An m_20145_ golem gets no crack overlay.
        if (golem.m_20145_()) {
            return;
        }

        // The ratio is computed each frame; a NaN ratio fails every comparison in crackTexture and
        // so draws nothing.
        ResourceLocation cracks = crackTexture(golem.m_21223_() / golem.m_21233_());
        // Null means the golem is at 0.75 or more of its health, so no overlay is drawn.
        if (cracks == null) {
            return;
        }

        // Drawn with the golem's own light, unlike the full-bright eyes, and with its colours
        // unchanged.
        m_117376_(m_117386_(), cracks, poseStack, buffer, packedLight, golem, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Picks the overlay for a health fraction: none from 0.75 up, then low, medium and high below
     * 0.75, 0.5 and 0.25. The extreme raid golem's layer uses it too.
     */
    static ResourceLocation crackTexture(float healthFraction) {
        // The checks run from the lowest threshold up, so each branch is an upper bound: 0.3 gives
        // medium, exactly 0.25 gives medium and exactly 0.75 gives none.
        if (healthFraction < 0.25F) {
            return CRACKS_HIGH;
        }
        if (healthFraction < 0.5F) {
            return CRACKS_MEDIUM;
        }
        if (healthFraction < 0.75F) {
            return CRACKS_LOW;
        }
        return null;
    }
}
