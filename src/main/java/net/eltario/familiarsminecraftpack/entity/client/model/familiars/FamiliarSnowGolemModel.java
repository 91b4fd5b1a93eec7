package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSnowGolemEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the snow golem familiar. The entity argument is never read, so every snow
 * golem familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarSnowGolemModel extends AnimatedGeoModel<FamiliarSnowGolemEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; words are joined by underscores and must stay
     * lowercase, since ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSnowGolemEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_snow_golem.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the snow golem geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSnowGolemEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_snow_golem.png");
    }

    /**
     * Bones are animated by name, so names here must match the snow golem geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSnowGolemEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_snow_golem_idle.animation.json");
    }
}
