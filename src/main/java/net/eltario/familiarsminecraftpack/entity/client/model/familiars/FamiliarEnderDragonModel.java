/*
 * Tells GeckoLib which geometry, texture and idle animation files belong to the ender dragon
 * familiar. Each method builds a new ResourceLocation for a constant path and ignores the dragon
 * it is given.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEnderDragonEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarEnderDragonModel extends AnimatedGeoModel<FamiliarEnderDragonEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarEnderDragonEntity object) {
        // The bones declared in this geometry are the only ones the idle animation file can move.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_ender_dragon.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEnderDragonEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ender_dragon.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarEnderDragonEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_ender_dragon_idle.animation.json");
    }
}
