package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import net.minecraft.client.model.DrownedModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.DrownedOuterLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.DrownedSummonEntity;

/**
 * Draws the drowned summon with the vanilla drowned model and texture, stacking three layers in
 * the constructor: humanoid armour, the drowned outer layer and the held item. It extends
 * MobRenderer directly, so the armour layer is wired by hand with two HumanoidModels baked from
 * the f_171137_ and f_171138_ model layers.
 */
public class DrownedSummonRenderer extends MobRenderer<DrownedSummonEntity, DrownedModel<DrownedSummonEntity>> {
    private static final ResourceLocation DROWNED_LOCATION = new ResourceLocation("textures/entity/zombie/drowned.png");

    public DrownedSummonRenderer(EntityRendererProvider.Context pContext) {
        super(pContext, new DrownedModel<>(pContext.m_174023_(ModelLayers.f_171136_)), 0.5F);
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171137_)),
                new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171138_))));
        // DrownedOuterLayer takes the model set from m_174027_ on the context instead of a single
        // baked part like the layers above.
        this.m_115326_(new DrownedOuterLayer<>(this, pContext.m_174027_()));
        this.m_115326_(new ItemInHandLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(DrownedSummonEntity pEntity) {
        // Every drowned summon gets the same vanilla texture, whatever its state.
        return DROWNED_LOCATION;
    }
}
