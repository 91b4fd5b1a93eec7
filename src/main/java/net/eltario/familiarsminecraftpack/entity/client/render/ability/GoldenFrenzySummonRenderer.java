package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PiglinModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.GoldenFrenzySummonEntity;

/**
 * Draws the golden frenzy summon with the vanilla piglin model baked from f_171206_ but the piglin
 * brute texture, adding a humanoid armour layer and a held-item layer. It shares the model and
 * armour layers with BabyPiglinSummonRenderer yet extends MobRenderer directly, so the armour
 * layer's two HumanoidModels are wired by hand.
 */
public class GoldenFrenzySummonRenderer extends MobRenderer<GoldenFrenzySummonEntity, PiglinModel<GoldenFrenzySummonEntity>> {
    private static final ResourceLocation PIGLIN_BRUTE_LOCATION = new ResourceLocation("textures/entity/piglin/piglin_brute.png");

    public GoldenFrenzySummonRenderer(EntityRendererProvider.Context pContext) {
        super(pContext, new PiglinModel<>(pContext.m_174023_(ModelLayers.f_171206_)), 0.5F);
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171158_)),
                new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171159_))));
        // Added after the armour layer; BabyPiglinSummonRenderer has no such layer.
        this.m_115326_(new ItemInHandLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(GoldenFrenzySummonEntity pEntity) {
        return PIGLIN_BRUTE_LOCATION;
    }
}
