/*
 * Draws the skeleton trio with the vanilla skeleton model and texture, and adds armor and
 * held-item layers once at construction so that they render over the base model.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.ability;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.SkeletonTrioEntity;

/**
 * Renderer for the SkeletonTrioEntity.
 */
public class SkeletonTrioRenderer extends MobRenderer<SkeletonTrioEntity, SkeletonModel<SkeletonTrioEntity>> {
    private static final ResourceLocation SKELETON_LOCATION = new ResourceLocation("textures/entity/skeleton/skeleton.png");
    
    public SkeletonTrioRenderer(EntityRendererProvider.Context context) {
        // 0.5F is the shadow radius handed to MobRenderer.
        super(context, new SkeletonModel<>(context.m_174023_(ModelLayers.f_171236_)), 0.5F);
        
        // Add armor layers
        this.m_115326_(new HumanoidArmorLayer<>(this, 
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171238_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171239_))));
        
        // Add item in hand layer
        this.m_115326_(new ItemInHandLayer<>(this));
    }
    
    @Override
    public ResourceLocation m_5478_(SkeletonTrioEntity entity) {
        // All instances share one texture, and the entity is not consulted.
        return SKELETON_LOCATION;
    }
}
