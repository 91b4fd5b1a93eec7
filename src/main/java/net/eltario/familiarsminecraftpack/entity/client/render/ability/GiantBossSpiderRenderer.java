package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.GiantBossSpiderEntity;

/**
 * Draws the giant boss spider through the vanilla SpiderRenderer, with the vanilla spider texture
 * and a factor of 3 on every axis. The inherited constructor supplies the model and layers.
 */
public class GiantBossSpiderRenderer extends SpiderRenderer<GiantBossSpiderEntity> {
    public GiantBossSpiderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(GiantBossSpiderEntity entity) {
        return new ResourceLocation("minecraft", "textures/entity/spider/spider.png");
    }

    @Override
    protected void m_7546_(GiantBossSpiderEntity entity, PoseStack poseStack, float partialTicks) {
        // Replaces the inherited method without calling super, so 3.0F on each axis is the only
        // factor applied.
        poseStack.m_85841_(3.0F, 3.0F, 3.0F);
    }
}
