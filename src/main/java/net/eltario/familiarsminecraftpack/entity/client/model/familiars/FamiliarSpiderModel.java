package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSpiderEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the spider familiar. The entity argument is never read, so every spider
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarSpiderModel extends AnimatedGeoModel<FamiliarSpiderEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSpiderEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_spider.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the spider geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSpiderEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_spider.png");
    }

    /**
     * Bones are animated by name, so names here must match the spider geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSpiderEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_spider_idle.animation.json");
    }
}
