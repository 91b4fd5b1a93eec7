/*
 * Draws the pillager summon with the stock illager model and the vanilla pillager texture, adding
 * a held-item layer so whatever it carries is shown.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.PillagerSummonEntity;

public class PillagerSummonRenderer extends IllagerRenderer<PillagerSummonEntity> {
    /**
     * Built once and shared by every renderer instance; the path has no namespace, so it resolves
     * in the default one.
     */
    private static final ResourceLocation PILLAGER_LOCATION = new ResourceLocation("textures/entity/illager/pillager.png");

    public PillagerSummonRenderer(EntityRendererProvider.Context pContext) {
        // 0.5F is the shadow size handed to the parent renderer.
        super(pContext, new IllagerModel<>(pContext.m_174023_(ModelLayers.f_171161_)), 0.5F);
        this.m_115326_(new ItemInHandLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(PillagerSummonEntity pEntity) {
        return PILLAGER_LOCATION;
    }
}
