package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.render.layer.ExtremeRaidGolemCrackinessLayer;
import net.eltario.familiarsminecraftpack.entity.client.render.layer.ExtremeRaidGolemEyesLayer;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.ExtremeRaidGolemEntity;

/**
 * Draws the extreme raid golem with the vanilla iron golem model but the mod's own texture, plus
 * the crackiness and eyes layers. The constructor passes 1.4f to MobRenderer, and m_7523_ adds a
 * sideways rock on top of the inherited transform whenever f_20924_ exceeds 0.01, then doubles the
 * model on all axes.
 */
public class ExtremeRaidGolemRenderer extends MobRenderer<ExtremeRaidGolemEntity, IronGolemModel<ExtremeRaidGolemEntity>> {
    
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "familiarsminecraftpack",
            "textures/entity/ability/extreme_raid_golem.png");
    
    public ExtremeRaidGolemRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new IronGolemModel<>(ctx.m_174023_(ModelLayers.f_171192_)), 1.4f);
        this.m_115326_(new ExtremeRaidGolemCrackinessLayer(this));
        this.m_115326_(new ExtremeRaidGolemEyesLayer(this));
    }
    
    @Override
    public ResourceLocation m_5478_(ExtremeRaidGolemEntity entity) {
        return TEXTURE;
    }
    
    @Override
    protected void m_7523_(ExtremeRaidGolemEntity entity, PoseStack pose, float ageInTicks,
                           float rotationYaw, float partialTicks) {
        super.m_7523_(entity, pose, ageInTicks, rotationYaw, partialTicks);
        if ((double) entity.f_20924_ > 0.01) {
            // wobble has period 13, so wobbleAngle is a triangle wave between -1 and 1: wobble 0
            // gives (6.5 - 3.25) / 3.25 = 1, wobble 6.5 gives -1, and wobble 6 gives (0.5 - 3.25)
            // / 3.25 ≈ -0.846, so 6.5 * wobbleAngle ≈ -5.5.
            float wobble = entity.f_20925_ - entity.f_20924_ * (1 - partialTicks) + 6.0f;
            float wobbleAngle = (Math.abs(wobble % 13 - 6.5f) - 3.25f) / 3.25f;
            pose.m_85845_(Vector3f.f_122227_.m_122240_(6.5f * wobbleAngle));
        }
        // Runs after the optional rotation and outside the if, so every golem is doubled whether
        // or not it rocks.
        pose.m_85841_(2.0f, 2.0f, 2.0f);
    }
}
