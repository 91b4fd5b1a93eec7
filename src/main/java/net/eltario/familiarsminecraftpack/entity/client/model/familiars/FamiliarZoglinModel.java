package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZoglinEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the zoglin familiar. The entity argument is never read, so every zoglin
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarZoglinModel extends AnimatedGeoModel<FamiliarZoglinEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarZoglinEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_zoglin.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarZoglinEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_zoglin.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarZoglinEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_zoglin_idle.animation.json");
    }
}
