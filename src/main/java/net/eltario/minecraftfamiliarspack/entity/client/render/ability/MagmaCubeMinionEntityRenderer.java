package net.eltario.minecraftfamiliarspack.entity.client.render.ability;

import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.SlimeOuterLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.MagmaCubeMinionEntity;

/**
 * Renderer for the MagmaCubeMinionEntity.
 * Renders as a magma cube with the vanilla magma cube texture.
 */
public class MagmaCubeMinionEntityRenderer extends MobRenderer<MagmaCubeMinionEntity, SlimeModel<MagmaCubeMinionEntity>> {
    /**
     * Vanilla magma cube texture; the outer layer added in the constructor draws its overlay
     * separately.
     */
    private static final ResourceLocation MAGMA_CUBE_LOCATION = new ResourceLocation("textures/entity/slime/magmacube.png");
    
    public MagmaCubeMinionEntityRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0.01F keeps the shadow almost invisible.
        super(context, new SlimeModel<>(context.m_174023_(ModelLayers.f_171197_)), 0.01F);
        this.m_115326_(new SlimeOuterLayer<>(this, context.m_174027_()));
    }
    
    @Override
    public ResourceLocation m_5478_(MagmaCubeMinionEntity entity) {
        return MAGMA_CUBE_LOCATION;
    }
}
