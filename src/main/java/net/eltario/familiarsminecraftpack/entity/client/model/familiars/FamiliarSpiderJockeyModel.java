package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSpiderJockeyEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the spider jockey familiar. The entity argument is never read, so every
 * spider jockey familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarSpiderJockeyModel extends AnimatedGeoModel<FamiliarSpiderJockeyEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; words are joined by underscores and must stay
     * lowercase, since ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSpiderJockeyEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_spider_jockey.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the spider jockey geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSpiderJockeyEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_spider_jockey.png");
    }

    /**
     * Bones are animated by name, so names here must match the spider jockey geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSpiderJockeyEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_spider_jockey_idle.animation.json");
    }
}
