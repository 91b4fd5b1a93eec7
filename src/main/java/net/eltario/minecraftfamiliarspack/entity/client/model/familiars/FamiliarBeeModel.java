/*
 * Tells GeckoLib where to find the model, texture and animation for FamiliarBeeEntity. Each method
 * returns one fixed path in the minecraftfamiliarspack namespace, whichever bee instance is
 * passed.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBeeEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarBeeModel extends AnimatedGeoModel<FamiliarBeeEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarBeeEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_bee.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBeeEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_bee.png");
    }

    /**
     * The single idle animation file is the only animation source this model exposes.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarBeeEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_bee_idle.animation.json");
    }
}
