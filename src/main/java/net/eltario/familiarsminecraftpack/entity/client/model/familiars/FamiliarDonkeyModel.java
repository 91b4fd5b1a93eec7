/*
 * Points GeckoLib at the three assets of the familiar donkey: geometry, texture and idle
 * animation. The paths are fixed strings in the familiarsminecraftpack namespace, and the donkey
 * passed to each method does not change them.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarDonkeyEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarDonkeyModel extends AnimatedGeoModel<FamiliarDonkeyEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarDonkeyEntity object) {
        // The idle animation file moves bones by the names declared in this geometry, so the two
        // must stay in step.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_donkey.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarDonkeyEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_donkey.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarDonkeyEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_donkey_idle.animation.json");
    }
}
