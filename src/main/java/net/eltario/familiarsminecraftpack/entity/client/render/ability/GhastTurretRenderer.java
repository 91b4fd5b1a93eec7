package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.GhastModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.GhastTurretEntity;

/**
 * Draws the ghast turret with the vanilla ghast model at half the factor on every axis, switching
 * between two vanilla ghast textures according to the boolean from m_32756_. The constructor
 * passes 1.5F to MobRenderer, and the render override only forwards to the inherited one.
 */
public class GhastTurretRenderer extends MobRenderer<GhastTurretEntity, GhastModel<GhastTurretEntity>> {
    /**
     * Both paths carry an explicit minecraft namespace, so they resolve to the vanilla ghast
     * assets and not to this mod's folder.
     */
    private static final ResourceLocation GHAST_LOCATION = new ResourceLocation("minecraft:textures/entity/ghast/ghast.png");
    private static final ResourceLocation GHAST_SHOOTING_LOCATION = new ResourceLocation("minecraft:textures/entity/ghast/ghast_shooting.png");

    public GhastTurretRenderer(EntityRendererProvider.Context context) {
        super(context, new GhastModel<>(context.m_174023_(ModelLayers.f_171150_)), 1.5F);
    }

    /**
     * Picks the shooting texture while the turret is charging, the normal one otherwise
     */
    @Override
    public ResourceLocation m_5478_(GhastTurretEntity entity) {
        if (entity.m_32756_()) {
            return GHAST_SHOOTING_LOCATION;
        }
        return GHAST_LOCATION;
    }

    /**
     * Scales the Ghast proportionally while preserving aspect ratio
     */
    @Override
    protected void m_7546_(GhastTurretEntity entity, PoseStack matrixStack, float partialTickTime) {
        // Does not call super and reads neither the entity nor partialTickTime, so every turret
        // gets the same 0.5 factor on each frame.
        matrixStack.m_85841_(0.5F, 0.5F, 0.5F);
    }

    @Override
    public void m_7392_(GhastTurretEntity entity, float entityYaw, float partialTicks, PoseStack matrixStack, MultiBufferSource buffer, int packedLight) {
        // Adds nothing to the inherited behaviour; every argument is forwarded unchanged.
        super.m_7392_(entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
    }
}
