/*
 * Renders the skeleton trio summon with the vanilla skeleton model and texture, layering worn
 * armor and held items over the body.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SkeletonTrioEntity;

public class SkeletonTrioRenderer extends MobRenderer<SkeletonTrioEntity, SkeletonModel<SkeletonTrioEntity>> {
    private static final ResourceLocation SKELETON_LOCATION = new ResourceLocation("textures/entity/skeleton/skeleton.png");

    public SkeletonTrioRenderer(EntityRendererProvider.Context pContext) {
        // 0.5F is the shadow size; the body model is baked from the skeleton layer in the context.
        super(pContext, new SkeletonModel<>(pContext.m_174023_(ModelLayers.f_171236_)), 0.5F);
        // The armor layer gets two separate humanoid models baked from two distinct layer
        // definitions, one for each of its armor models.
        this.m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171238_)), 
                new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171239_))));
        // Added after the armor layer, so held items are drawn after armor each frame.
        this.m_115326_(new ItemInHandLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(SkeletonTrioEntity pEntity) {
        return SKELETON_LOCATION;
    }
}
