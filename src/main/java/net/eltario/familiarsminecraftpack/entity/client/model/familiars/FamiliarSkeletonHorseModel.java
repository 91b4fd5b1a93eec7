package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSkeletonHorseEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the skeleton horse familiar. The entity argument is never read, so every
 * skeleton horse familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarSkeletonHorseModel extends AnimatedGeoModel<FamiliarSkeletonHorseEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; words are joined by underscores and must stay
     * lowercase, since ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSkeletonHorseEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_skeleton_horse.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the skeleton horse geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSkeletonHorseEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_skeleton_horse.png");
    }

    /**
     * Bones are animated by name, so names here must match the skeleton horse geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSkeletonHorseEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_skeleton_horse_idle.animation.json");
    }
}
