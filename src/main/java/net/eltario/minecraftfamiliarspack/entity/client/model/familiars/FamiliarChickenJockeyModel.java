/*
 * Tells GeckoLib how to render FamiliarChickenJockeyEntity by returning its geometry, texture and
 * animation paths. All three are constant strings in the minecraftfamiliarspack namespace, so
 * every instance loads the same assets.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarChickenJockeyEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarChickenJockeyModel extends AnimatedGeoModel<FamiliarChickenJockeyEntity> {

    /**
     * The whole jockey is loaded from one geometry file named chicken_jockey.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarChickenJockeyEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_chicken_jockey.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarChickenJockeyEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_chicken_jockey.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarChickenJockeyEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_chicken_jockey_idle.animation.json");
    }
}
