/*
 * Maps FamiliarBatEntity to its geometry, texture and animation files for GeckoLib rendering. Each
 * getter returns a constant path and ignores its argument.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBatEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarBatModel extends AnimatedGeoModel<FamiliarBatEntity> {

    /**
     * The path is hard-coded, so moving or renaming the bat geometry file means editing this
     * string to match.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarBatEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_bat.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBatEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_bat.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarBatEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_bat_idle.animation.json");
    }
}
