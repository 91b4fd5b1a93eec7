/*
 * Resolves the three asset files GeckoLib needs to render a familiar blaze: geometry, texture and
 * idle animation. Each call builds a new ResourceLocation for a constant path, and the entity
 * passed in has no effect on the result.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBlazeEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarBlazeModel extends AnimatedGeoModel<FamiliarBlazeEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarBlazeEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_blaze.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBlazeEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_blaze.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarBlazeEntity animatable) {
        // ResourceLocation rejects uppercase letters in paths, so a renamed asset file must keep
        // this lowercase, underscore style.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_blaze_idle.animation.json");
    }
}
