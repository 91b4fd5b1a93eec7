/*
 * Points GeckoLib at the familiar bee's geometry, texture and idle animation resources. Every
 * getter returns a fixed path in the familiarsminecraftpack namespace, whichever bee is passed in.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBeeEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarBeeModel extends AnimatedGeoModel<FamiliarBeeEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarBeeEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_bee.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBeeEntity object) {
        // The texture is painted onto the shapes using UV coordinates stored in the geometry file,
        // so its layout must fit that file.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_bee.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarBeeEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_bee_idle.animation.json");
    }
}
