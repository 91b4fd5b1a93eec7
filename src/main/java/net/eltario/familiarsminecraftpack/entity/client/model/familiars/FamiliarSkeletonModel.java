package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSkeletonEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the skeleton familiar. The entity argument is never read, so every skeleton
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarSkeletonModel extends AnimatedGeoModel<FamiliarSkeletonEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSkeletonEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_skeleton.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the skeleton geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSkeletonEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_skeleton.png");
    }

    /**
     * Bones are animated by name, so names here must match the skeleton geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSkeletonEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_skeleton_idle.animation.json");
    }
}
