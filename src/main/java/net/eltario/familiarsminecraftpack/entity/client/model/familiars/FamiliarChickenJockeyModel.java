/*
 * Names the GeckoLib assets for the chicken jockey familiar: one geometry file, one texture and
 * one idle animation. The whole entity is drawn from these single files, and no getter depends on
 * the entity passed in.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarChickenJockeyEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarChickenJockeyModel extends AnimatedGeoModel<FamiliarChickenJockeyEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarChickenJockeyEntity object) {
        // These paths are separate from the plain chicken familiar's, so editing those assets
        // leaves this entity unchanged.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_chicken_jockey.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarChickenJockeyEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_chicken_jockey.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarChickenJockeyEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_chicken_jockey_idle.animation.json");
    }
}
