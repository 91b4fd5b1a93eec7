// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): the vanilla evoker renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractIllager;

public class EvokerRenderer<T extends AbstractIllager> extends IllagerRenderer<T> {
    private static final ResourceLocation EVOKER_ILLAGER = new ResourceLocation("textures/entity/illager/evoker.png");

    public EvokerRenderer(EntityRendererProvider.Context context) {
        super(context, new IllagerModel<>(context.m_174023_(ModelLayers.EVOKER)), 0.5F);
        // This layer is a plain held-item layer; the vanilla evoker draws held items only while
        // casting a spell.
        this.m_115326_(new ItemInHandLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return EVOKER_ILLAGER;
    }
}
