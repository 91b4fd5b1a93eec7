package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.render.layer.RaidGolemCrackinessLayer;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.IronGolemRaidEntity;

/**
 * Draws the raid iron golem with the vanilla iron golem model and texture plus
 * RaidGolemCrackinessLayer. The constructor passes 1.4f, and m_7523_ adds the same rock and
 * doubling as ExtremeRaidGolemRenderer, without the eyes layer and the custom texture.
 */
public class IronGolemRaidRenderer extends MobRenderer<IronGolemRaidEntity, IronGolemModel<IronGolemRaidEntity>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/iron_golem/iron_golem.png");

    public IronGolemRaidRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new IronGolemModel<>(ctx.m_174023_(ModelLayers.f_171192_)), 1.4f);
        this.m_115326_(new RaidGolemCrackinessLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(IronGolemRaidEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7523_(IronGolemRaidEntity entity, PoseStack pose, float ageInTicks,
            float rotationYaw, float partialTicks) {
        super.m_7523_(entity, pose, ageInTicks, rotationYaw, partialTicks);
        if (entity.f_20924_ > 0.01) {
            float f = entity.f_20925_ - entity.f_20924_ * (1 - partialTicks) + 6.0f;
            // f repeats every 13, so f1 swings linearly between 1 and -1. Example: f = 9.25 gives
            // 9.25 - 6.5 = 2.75, (2.75 - 3.25) / 3.25 ≈ -0.154, so the angle passed is ≈ -1.0.
            float f1 = (Math.abs(f % 13 - 6.5f) - 3.25f) / 3.25f;
            pose.m_85845_(Vector3f.f_122227_.m_122240_(6.5f * f1));
        }
        // Applied whether or not the golem is rocking, so every golem is drawn at twice the
        // model's size.
        pose.m_85841_(2.0f, 2.0f, 2.0f);
    }
}
