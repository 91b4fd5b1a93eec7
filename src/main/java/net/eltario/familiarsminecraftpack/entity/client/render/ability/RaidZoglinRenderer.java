/*
 * Renders the raid zoglin boss as a hoglin model wearing the zoglin texture, enlarged 3.5 times on
 * every axis, with a shadow widened to match and a constant block light level of 12.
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

public class RaidZoglinRenderer extends MobRenderer {
    /**
     * Shared by the pose-stack scaling below and the shadow size in the constructor, so changing
     * it resizes both together.
     */
    private static final float RAID_BOSS_SCALE = 3.5F;
    private static final ResourceLocation RAID_ZOGLIN_TEXTURE = new ResourceLocation("textures/entity/hoglin/zoglin.png");
    
    public RaidZoglinRenderer(EntityRendererProvider.Context context) {
        super(context, new HoglinModel(context.m_174023_(ModelLayers.f_171222_)), 1.0F);
        // Overwrites the 1.0F passed to super: 1.5 × 3.5 gives a shadow radius of 5.25.
        this.f_114477_ = 1.5F * RAID_BOSS_SCALE; // Scale the shadow size
    }
    
    @Override
    protected int m_6086_(Entity entity, BlockPos pos) {
        // Fixed block light level for the boss
        return 12;
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return RAID_ZOGLIN_TEXTURE;
    }
    
    @Override
    protected void m_7523_(LivingEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
        // Applied after super's rotations, so the enlargement happens in the already-rotated
        // frame.
        poseStack.m_85841_(RAID_BOSS_SCALE, RAID_BOSS_SCALE, RAID_BOSS_SCALE);
    }
}
