/*
 * Gives GeckoLib the familiar dolphin's geometry, texture and idle animation locations. Each
 * getter returns the same constant path whichever dolphin it is asked about.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarDolphinEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarDolphinModel extends AnimatedGeoModel<FamiliarDolphinEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarDolphinEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_dolphin.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarDolphinEntity object) {
        // This resolves under assets/familiarsminecraftpack, and ResourceLocation accepts only
        // lowercase path characters, so any renamed texture must follow this style.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_dolphin.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarDolphinEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_dolphin_idle.animation.json");
    }
}
