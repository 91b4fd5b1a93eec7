package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWitherSkeletonEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the wither skeleton familiar. The entity argument is never read, so every
 * wither skeleton familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarWitherSkeletonModel extends AnimatedGeoModel<FamiliarWitherSkeletonEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarWitherSkeletonEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_wither_skeleton.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWitherSkeletonEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wither_skeleton.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarWitherSkeletonEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_wither_skeleton_idle.animation.json");
    }
}
