/*
 * Renders the wither skeleton herald with a skeleton model baked from its own layer, the vanilla
 * wither skeleton texture, and armor and held-item layers on top.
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
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WitherSkeletonHeraldEntity;

public class WitherSkeletonHeraldRenderer extends MobRenderer<WitherSkeletonHeraldEntity, SkeletonModel<WitherSkeletonHeraldEntity>> {
    private static final ResourceLocation WITHER_SKELETON_LOCATION = 
            new ResourceLocation("textures/entity/skeleton/wither_skeleton.png");

    public WitherSkeletonHeraldRenderer(EntityRendererProvider.Context pContext) {
        // 0.7F gives a larger shadow than the 0.5F used for the skeleton trio.
        super(pContext, new SkeletonModel<>(pContext.m_174023_(ModelLayers.f_171216_)), 0.7F);
        // Each armor model is baked from a separate layer definition in the context; both are
        // passed to the armor layer.
        this.m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171217_)), 
                new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171218_))));
        // Added after the armor layer, so held items are drawn after it.
        this.m_115326_(new ItemInHandLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(WitherSkeletonHeraldEntity pEntity) {
        return WITHER_SKELETON_LOCATION;
    }
}
