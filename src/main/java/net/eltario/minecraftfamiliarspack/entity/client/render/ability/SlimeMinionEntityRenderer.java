/*
 * Draws the slime minion with the vanilla slime model and texture, plus the translucent outer
 * slime layer.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.ability;

import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.SlimeOuterLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.SlimeMinionEntity;

/**
 * Renderer for the SlimeMinionEntity.
 * Renders as a slime with the vanilla slime texture.
 */
public class SlimeMinionEntityRenderer extends MobRenderer<SlimeMinionEntity, SlimeModel<SlimeMinionEntity>> {
    private static final ResourceLocation SLIME_LOCATION = new ResourceLocation("textures/entity/slime/slime.png");
    
    public SlimeMinionEntityRenderer(EntityRendererProvider.Context context) {
        // A shadow radius of 0.01F leaves only a negligible shadow.
        super(context, new SlimeModel<>(context.m_174023_(ModelLayers.f_171241_)), 0.01F);
        // SlimeOuterLayer builds its own outer-shell model from the context's model set, so the
        // inner body and the outer shell are separate models.
        this.m_115326_(new SlimeOuterLayer<>(this, context.m_174027_()));
    }
    
    @Override
    public ResourceLocation m_5478_(SlimeMinionEntity entity) {
        // Every minion shares this texture, whatever its state.
        return SLIME_LOCATION;
    }
}
