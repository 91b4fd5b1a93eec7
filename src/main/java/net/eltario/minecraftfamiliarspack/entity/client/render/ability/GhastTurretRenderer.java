/*
 * Draws the ghast turret with the vanilla ghast model at half size, and picks the idle or shooting
 * texture on each frame from a flag on the entity.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.GhastModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.GhastTurretEntity;

/**
 * Renderer for the GhastTurretEntity.
 * Uses the vanilla ghast textures, switching to the shooting texture while charging.
 */
public class GhastTurretRenderer extends MobRenderer<GhastTurretEntity, GhastModel<GhastTurretEntity>> {
    private static final ResourceLocation GHAST_LOCATION = new ResourceLocation("minecraft:textures/entity/ghast/ghast.png");
    private static final ResourceLocation GHAST_SHOOTING_LOCATION = new ResourceLocation("minecraft:textures/entity/ghast/ghast_shooting.png");
    
    public GhastTurretRenderer(EntityRendererProvider.Context context) {
        // 1.5F is the shadow radius handed to MobRenderer.
        super(context, new GhastModel<>(context.m_174023_(ModelLayers.f_171150_)), 1.5F);
    }
    
    /**
     * This runs on every frame, so the texture follows the entity's m_32756_ flag at once: true
     * gives ghast_shooting.png and false gives ghast.png.
     */
    @Override
    public ResourceLocation m_5478_(GhastTurretEntity entity) {
        // Use shooting texture when firing
        return entity.m_32756_() ? GHAST_SHOOTING_LOCATION : GHAST_LOCATION;
    }
    
    @Override
    protected void m_7546_(GhastTurretEntity entity, PoseStack matrixStack, float partialTicks) {
        // Scale down to half size
        float scale = 0.5F;
        // A uniform 0.5 on all three axes keeps the proportions and halves each dimension, so a
        // part 4 units wide draws 2 wide.
        matrixStack.m_85841_(scale, scale, scale);
    }
    
    /**
     * Passes everything straight to MobRenderer and adds no behavior of its own, so the scaling
     * above still runs through the superclass path.
     */
    @Override
    public void m_7392_(GhastTurretEntity entity, float entityYaw, float partialTicks, PoseStack matrixStack, 
                       MultiBufferSource buffer, int packedLight) {
        // Standard rendering
        super.m_7392_(entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
    }
}
