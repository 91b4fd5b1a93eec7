/*
 * Lets GeckoLib locate the familiar cave spider's geometry, texture and idle animation. Each
 * method ignores the entity it receives and returns a newly built ResourceLocation for a constant
 * path, so all cave spiders draw and animate from the same three files.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCaveSpiderEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCaveSpiderModel extends AnimatedGeoModel<FamiliarCaveSpiderEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarCaveSpiderEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_cave_spider.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCaveSpiderEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cave_spider.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarCaveSpiderEntity animatable) {
        // Only an idle animation file is given, so any named animation must live in it.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_cave_spider_idle.animation.json");
    }
}
