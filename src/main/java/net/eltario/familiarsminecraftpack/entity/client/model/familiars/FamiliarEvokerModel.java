/*
 * Names the geometry, texture and idle animation that GeckoLib loads for the familiar evoker. Each
 * path is a constant in the familiarsminecraftpack namespace, and the evoker instance passed to a
 * method has no effect.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEvokerEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarEvokerModel extends AnimatedGeoModel<FamiliarEvokerEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarEvokerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_evoker.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEvokerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_evoker.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarEvokerEntity animatable) {
        // Only this idle file is linked, so any animation the entity plays has to be defined in
        // it.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_evoker_idle.animation.json");
    }
}
