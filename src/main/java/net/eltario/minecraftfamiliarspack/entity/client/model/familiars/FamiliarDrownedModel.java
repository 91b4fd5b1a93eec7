/*
 * GeckoLib model that maps FamiliarDrownedEntity to one geometry file, one texture and one idle
 * animation. Each is a fixed path in the minecraftfamiliarspack namespace, and the entity argument
 * is ignored.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarDrownedEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarDrownedModel extends AnimatedGeoModel<FamiliarDrownedEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarDrownedEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_drowned.geo.json");
    }

    /**
     * Because the path is constant, all drowned familiars render with the same texture, and each
     * call creates a fresh ResourceLocation.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarDrownedEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_drowned.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarDrownedEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_drowned_idle.animation.json");
    }
}
