/*
 * Draws the drowned summon with the vanilla drowned model and texture, then stacks armor, the
 * drowned outer overlay and held items on top as layers that are added once in the constructor.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.ability;

import net.minecraft.client.model.DrownedModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.DrownedOuterLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.DrownedSummonEntity;

/**
 * Renderer for the DrownedSummonEntity.
 */
public class DrownedSummonRenderer extends MobRenderer<DrownedSummonEntity, DrownedModel<DrownedSummonEntity>> {
    private static final ResourceLocation DROWNED_LOCATION = new ResourceLocation("textures/entity/zombie/drowned.png");
    
    public DrownedSummonRenderer(EntityRendererProvider.Context context) {
        // The 0.5F passed to MobRenderer is the shadow radius, and the main model is baked from
        // the context for the given model layer.
        super(context, new DrownedModel<>(context.m_174023_(ModelLayers.f_171136_)), 0.5F);
        
        // Add armor layer
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171137_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171138_))));
        
        // Add outer layer (water overlay)
        this.m_115326_(new DrownedOuterLayer<>(this, context.m_174027_()));
        
        // Add item in hand layer
        this.m_115326_(new ItemInHandLayer<>(this));
    }
    
    @Override
    public ResourceLocation m_5478_(DrownedSummonEntity entity) {
        // The texture is fixed, so every summon looks the same whatever its state.
        return DROWNED_LOCATION;
    }
}
