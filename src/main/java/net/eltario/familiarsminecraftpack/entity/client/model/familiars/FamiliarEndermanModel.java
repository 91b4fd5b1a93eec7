/*
 * Supplies GeckoLib with the familiar enderman's geometry, texture and idle animation locations.
 * The paths never vary with the enderman passed in, so all instances share one look and one
 * animation file.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEndermanEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarEndermanModel extends AnimatedGeoModel<FamiliarEndermanEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarEndermanEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_enderman.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEndermanEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_enderman.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarEndermanEntity animatable) {
        // Animation names that the entity's controllers play are looked up in this single idle
        // file.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_enderman_idle.animation.json");
    }
}
