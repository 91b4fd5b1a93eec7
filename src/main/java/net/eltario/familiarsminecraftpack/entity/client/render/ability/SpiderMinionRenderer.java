/*
 * Renders the spider minion through the stock spider renderer with the vanilla spider texture,
 * shrunk to half size on every axis.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SpiderMinionEntity;

public class SpiderMinionRenderer extends SpiderRenderer<SpiderMinionEntity> {
    
    public SpiderMinionRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(SpiderMinionEntity entity) {
        return new ResourceLocation("minecraft", "textures/entity/spider/spider.png");
    }

    @Override
    protected void m_7546_(SpiderMinionEntity entity, PoseStack poseStack, float partialTicks) {
        // Replaces the inherited hook without calling it, so 0.5 is the whole scale applied here;
        // partialTicks is unused.
        poseStack.m_85841_(0.5F, 0.5F, 0.5F);
    }
}
