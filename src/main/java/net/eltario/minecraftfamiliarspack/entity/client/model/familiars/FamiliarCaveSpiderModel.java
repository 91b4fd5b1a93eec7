/*
 * Provides GeckoLib with fixed resource paths for rendering FamiliarCaveSpiderEntity: one
 * geometry, one texture and one idle animation file. None of the three methods reads its entity
 * argument.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCaveSpiderEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCaveSpiderModel extends AnimatedGeoModel<FamiliarCaveSpiderEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarCaveSpiderEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_cave_spider.geo.json");
    }

    /**
     * The texture path is a literal using the cave_spider base name, so swapping the skin means
     * editing this string.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarCaveSpiderEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_cave_spider.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarCaveSpiderEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_cave_spider_idle.animation.json");
    }
}
