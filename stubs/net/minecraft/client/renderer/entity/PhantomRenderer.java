// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): the vanilla phantom renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.PhantomModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Phantom;

public class PhantomRenderer extends MobRenderer<Phantom, PhantomModel<Phantom>> {
    private static final ResourceLocation PHANTOM_LOCATION = new ResourceLocation("textures/entity/phantom.png");

    public PhantomRenderer(EntityRendererProvider.Context context) {
        // Unlike vanilla, no eyes layer is added and size does not scale the model.
        super(context, new PhantomModel<>(context.m_174023_(ModelLayers.PHANTOM)), 0.75F);
    }

    @Override
    public ResourceLocation m_5478_(Phantom entity) {
        return PHANTOM_LOCATION;
    }
}
