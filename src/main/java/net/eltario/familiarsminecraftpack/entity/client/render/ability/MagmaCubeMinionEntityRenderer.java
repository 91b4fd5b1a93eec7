/*
 * Draws magma cube minions with the vanilla LavaSlimeModel baked from the ModelLayers.f_171197_
 * layer, and m_5478_ returns one fixed magma cube texture for every minion, so the texture never
 * varies with the entity's state.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import net.minecraft.client.model.LavaSlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.MagmaCubeMinionEntity;

/**
 * Renderer for the Magma Cube Minion entity
 * Uses magma cube textures instead of slime
 */
public class MagmaCubeMinionEntityRenderer extends MobRenderer<MagmaCubeMinionEntity, LavaSlimeModel<MagmaCubeMinionEntity>> {
    // Magma cube texture location
    private static final ResourceLocation MAGMA_CUBE_LOCATION = new ResourceLocation("textures/entity/slime/magmacube.png");
    
    public MagmaCubeMinionEntityRenderer(EntityRendererProvider.Context context) {
        // The last argument, 0.01, is the shadow radius passed to MobRenderer, small enough that
        // the shadow is barely visible.
        super(context, new LavaSlimeModel<>(context.m_174023_(ModelLayers.f_171197_)), 0.01f);
    }

    @Override
    public ResourceLocation m_5478_(MagmaCubeMinionEntity pEntity) {
        return MAGMA_CUBE_LOCATION;
    }
}
