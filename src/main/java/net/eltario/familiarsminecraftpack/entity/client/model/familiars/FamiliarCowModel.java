/*
 * Resolves the familiar cow's geometry, texture and idle animation for GeckoLib, each as a fixed
 * path under the familiarsminecraftpack namespace. Since no method reads its parameter, all cows
 * use the same three assets.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCowEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCowModel extends AnimatedGeoModel<FamiliarCowEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarCowEntity object) {
        // A fresh ResourceLocation is created on every call rather than kept in a field.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_cow.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCowEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cow.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarCowEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_cow_idle.animation.json");
    }
}
