package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPolarBearEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the polar bear familiar. The entity argument is never read, so every polar
 * bear familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarPolarBearModel extends AnimatedGeoModel<FamiliarPolarBearEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarPolarBearEntity object) {
        // Multi-word names use an underscore here, unlike glowsquid. ResourceLocation throws on
        // uppercase letters or spaces, so the file must stay lowercase and match exactly.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_polar_bear.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPolarBearEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_polar_bear.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarPolarBearEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_polar_bear_idle.animation.json");
    }
}
