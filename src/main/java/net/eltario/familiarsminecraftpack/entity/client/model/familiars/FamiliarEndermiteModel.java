/*
 * Lets GeckoLib find the endermite familiar's geometry, texture and idle animation. Every getter
 * returns a fixed path under the familiarsminecraftpack namespace, whichever endermite is passed.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEndermiteEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarEndermiteModel extends AnimatedGeoModel<FamiliarEndermiteEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarEndermiteEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_endermite.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEndermiteEntity object) {
        // The texture is mapped by UV coordinates in the geometry file, so resizing it means
        // revising that file too.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_endermite.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarEndermiteEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_endermite_idle.animation.json");
    }
}
