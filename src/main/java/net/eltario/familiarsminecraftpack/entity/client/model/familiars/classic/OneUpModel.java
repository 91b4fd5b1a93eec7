/*
 * Gives GeckoLib the fixed geometry, texture and animation locations for OneUpEntity, all under
 * the familiarsminecraftpack namespace and the familiars/classic folders with the one_up base
 * name. No method reads its entity argument, so every instance shares the same three files, and
 * each call allocates a new ResourceLocation.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars.classic;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.classic.OneUpEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class OneUpModel extends AnimatedGeoModel<OneUpEntity> {
    @Override
    public ResourceLocation getModelLocation(OneUpEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/classic/one_up.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(OneUpEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/classic/one_up.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(OneUpEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/classic/one_up.animation.json");
    }
}
