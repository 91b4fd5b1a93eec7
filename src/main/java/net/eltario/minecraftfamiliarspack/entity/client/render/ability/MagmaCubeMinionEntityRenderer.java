package net.eltario.minecraftfamiliarspack.entity.client.render.ability;

import net.minecraft.client.model.LavaSlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.MagmaCubeMinionEntity;

/**
 * Renderer for the MagmaCubeMinionEntity.
 * Renders as a magma cube with the vanilla magma cube texture.
 */
public class MagmaCubeMinionEntityRenderer extends MobRenderer<MagmaCubeMinionEntity, LavaSlimeModel<MagmaCubeMinionEntity>> {
    /**
     * Vanilla magma cube texture, laid out for the magma cube model; a magma cube has no outer
     * layer.
     */
    private static final ResourceLocation MAGMA_CUBE_LOCATION = new ResourceLocation("textures/entity/slime/magmacube.png");
    
    public MagmaCubeMinionEntityRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0.01F keeps the shadow almost invisible.
        super(context, new LavaSlimeModel<>(context.m_174023_(ModelLayers.f_171197_)), 0.01F);
    }
    
    @Override
    public ResourceLocation m_5478_(MagmaCubeMinionEntity entity) {
        return MAGMA_CUBE_LOCATION;
    }
}
