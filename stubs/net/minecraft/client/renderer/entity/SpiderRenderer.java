// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): the vanilla spider renderer (falls over sideways on death).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Spider;

public class SpiderRenderer<T extends Spider> extends MobRenderer<T, SpiderModel<T>> {
    private static final ResourceLocation SPIDER_LOCATION = new ResourceLocation("textures/entity/spider/spider.png");

    public SpiderRenderer(EntityRendererProvider.Context context) {
        this(context, ModelLayers.SPIDER);
    }

    public SpiderRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        // Vanilla also adds the glowing eyes layer here; this stub adds no layers.
        super(context, new SpiderModel<>(context.m_174023_(layer)), 0.8F);
    }

    @Override
    protected float m_6441_(T entity) {
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return SPIDER_LOCATION;
    }
}
