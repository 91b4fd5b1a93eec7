package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSkeletonHorsemanEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the skeleton horseman familiar. The entity argument is never read, so every
 * skeleton horseman familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarSkeletonHorsemanModel extends AnimatedGeoModel<FamiliarSkeletonHorsemanEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; words are joined by underscores and must stay
     * lowercase, since ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSkeletonHorsemanEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_skeleton_horseman.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the skeleton horseman geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSkeletonHorsemanEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_skeleton_horseman.png");
    }

    /**
     * Bones are animated by name, so names here must match the skeleton horseman geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSkeletonHorsemanEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_skeleton_horseman_idle.animation.json");
    }
}
