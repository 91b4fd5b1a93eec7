package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PiglinModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.BabyPiglinSummonEntity;

/**
 * Draws the baby piglin summon with the vanilla piglin model, the vanilla piglin texture and a
 * humanoid armour layer, through the HumanoidMobRenderer base. The constructor does all the setup,
 * and the one override returns the same static texture for every entity.
 */
public class BabyPiglinSummonRenderer extends HumanoidMobRenderer<BabyPiglinSummonEntity, PiglinModel<BabyPiglinSummonEntity>> {
    /**
     * No namespace is given, so the path resolves in the default minecraft namespace to the
     * vanilla piglin texture.
     */
    private static final ResourceLocation PIGLIN_TEXTURE = new ResourceLocation("textures/entity/piglin/piglin.png");

    public BabyPiglinSummonRenderer(EntityRendererProvider.Context pContext) {
        super(pContext, new PiglinModel<>(pContext.m_174023_(ModelLayers.f_171206_)), 0.5F);
        // Only the armour layer is added here, built from two HumanoidModels baked from the
        // f_171158_ and f_171159_ layers; unlike GoldenFrenzySummonRenderer, no ItemInHandLayer is
        // attached.
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171158_)),
                new HumanoidModel<>(pContext.m_174023_(ModelLayers.f_171159_))));
    }

    @Override
    public ResourceLocation m_5478_(BabyPiglinSummonEntity pEntity) {
        return PIGLIN_TEXTURE;
    }
}
