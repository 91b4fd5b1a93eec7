/*
 * Gives GeckoLib the three fixed asset locations for NaviEntity under the familiarsminecraftpack
 * namespace: geometry, texture and animation. Each method ignores its entity argument, so every
 * Navi instance resolves to the same files, and each call builds a fresh ResourceLocation rather
 * than reusing a cached one.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars.classic;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.classic.NaviEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class NaviModel extends AnimatedGeoModel<NaviEntity> {
    @Override
    public ResourceLocation getModelLocation(NaviEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/classic/navi.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(NaviEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/classic/navi.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(NaviEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/classic/navi.animation.json");
    }
}
