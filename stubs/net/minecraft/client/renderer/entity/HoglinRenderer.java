// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): the vanilla hoglin renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HoglinModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.hoglin.Hoglin;

/**
 * Unlike vanilla, no override here shakes a converting hoglin.
 */
public class HoglinRenderer extends MobRenderer<Hoglin, HoglinModel<Hoglin>> {
    private static final ResourceLocation HOGLIN_LOCATION = new ResourceLocation("textures/entity/hoglin/hoglin.png");

    public HoglinRenderer(EntityRendererProvider.Context context) {
        super(context, new HoglinModel<>(context.m_174023_(ModelLayers.HOGLIN)), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(Hoglin entity) {
        return HOGLIN_LOCATION;
    }
}
