/*
 * Tells GeckoLib which geometry, texture and idle animation files to load for the familiar
 * chicken. The parameter is never read, so each chicken resolves to the same constant paths in the
 * familiarsminecraftpack namespace.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarChickenEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarChickenModel extends AnimatedGeoModel<FamiliarChickenEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarChickenEntity familiarChickenEntity) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_chicken.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarChickenEntity familiarChickenEntity) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_chicken.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarChickenEntity familiarChickenEntity) {
        // This file is distinct from the chicken jockey's, so the two familiars keep separate idle
        // animations.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_chicken_idle.animation.json");
    }
}
