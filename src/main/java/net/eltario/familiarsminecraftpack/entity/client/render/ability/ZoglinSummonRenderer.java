/*
 * Renders the zoglin summon with the hoglin model and zoglin texture at 2.5 times normal size,
 * with a constant block light of 8 wherever it stands.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HoglinModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ZoglinSummonRenderer extends MobRenderer {
    private static final ResourceLocation ZOGLIN_LOCATION = new ResourceLocation("textures/entity/hoglin/zoglin.png");
    
    public ZoglinSummonRenderer(EntityRendererProvider.Context context) {
        // 0.7F is the shadow size; unlike the raid boss renderer it is not widened to match the
        // 2.5 scale.
        super(context, new HoglinModel(context.m_174023_(ModelLayers.f_171222_)), 0.7F);
    }
    
    @Override
    protected int m_6086_(Entity entity, BlockPos pos) {
        // Fixed block light level for the zoglin
        return 8;
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return ZOGLIN_LOCATION;
    }
    
    @Override
    protected void m_7523_(LivingEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
        // Applied after super's rotations, so the enlargement happens in the already-rotated
        // frame.
        poseStack.m_85841_(2.5F, 2.5F, 2.5F);
    }
}
