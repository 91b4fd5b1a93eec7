/*
 * Gives GeckoLib the asset locations for the familiar cat: a geometry file, a texture and an idle
 * animation file. All three come back as fixed paths in the familiarsminecraftpack namespace,
 * whatever cat instance is passed.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCatEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCatModel extends AnimatedGeoModel<FamiliarCatEntity> {

    //Gets the model
    @Override
    public ResourceLocation getModelLocation(FamiliarCatEntity familiarCatEntity) {
        // The namespace maps to assets/familiarsminecraftpack, so this resolves to the
        // geo/familiars folder inside it.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_cat.geo.json");
    }

    //Gets the textures of the entity
    @Override
    public ResourceLocation getTextureLocation(FamiliarCatEntity familiarCatEntity) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cat.png");
    }

    //Gets the animation file
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarCatEntity familiarCatEntity) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_cat_idle.animation.json");
    }
}
