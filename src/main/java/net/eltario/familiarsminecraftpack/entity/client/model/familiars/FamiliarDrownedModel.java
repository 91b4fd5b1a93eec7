/*
 * Maps the familiar drowned to the geometry, texture and idle animation that GeckoLib loads to
 * render it. No getter reads its argument, so all drowned familiars share these constant paths.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarDrownedEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarDrownedModel extends AnimatedGeoModel<FamiliarDrownedEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarDrownedEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_drowned.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarDrownedEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_drowned.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarDrownedEntity animatable) {
        // Only the idle animation file is linked, and any animation the entity requests is looked
        // up here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_drowned_idle.animation.json");
    }
}
