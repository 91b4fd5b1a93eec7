/*
 * Renders the vex summon with the vex model and texture at 0.4 times its normal size, reporting a
 * fixed block light of 15 whatever its position.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.VexModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class VexSummonRenderer extends MobRenderer {
    private static final ResourceLocation VEX_LOCATION = new ResourceLocation("textures/entity/illager/vex.png");
    
    public VexSummonRenderer(EntityRendererProvider.Context context) {
        // Using 0.3F as base shadow size
        super(context, new VexModel(context.m_174023_(ModelLayers.f_171209_)), 0.3F);
    }
    
    @Override
    protected int m_6086_(Entity entity, BlockPos pos) {
        // Maximum light level for the vex
        return 15;
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return VEX_LOCATION;
    }
    
    @Override
    protected void m_7523_(LivingEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
        // Applied after super's rotations, so the shrink works in the already-rotated frame; 0.4
        // on every axis.
        poseStack.m_85841_(0.4F, 0.4F, 0.4F);
    }
}
