/*
 * Gives GeckoLib the constant asset paths for drawing FamiliarCowEntity: geometry, texture and an
 * idle animation. All are under minecraftfamiliarspack and independent of the entity passed in.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCowEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCowModel extends AnimatedGeoModel<FamiliarCowEntity> {

    /**
     * The path is fixed, so moving the geo file requires updating this string.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarCowEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_cow.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCowEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_cow.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarCowEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_cow_idle.animation.json");
    }
}
