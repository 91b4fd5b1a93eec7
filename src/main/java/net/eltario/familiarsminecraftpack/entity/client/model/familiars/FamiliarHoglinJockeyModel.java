package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHoglinJockeyEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the hoglin jockey familiar. The entity argument is never read, so every
 * hoglin jockey familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarHoglinJockeyModel extends AnimatedGeoModel<FamiliarHoglinJockeyEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarHoglinJockeyEntity object) {
        // Multi-word names use an underscore here, unlike glowsquid. ResourceLocation throws on
        // uppercase letters or spaces, so the file must stay lowercase and match exactly.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_hoglin_jockey.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarHoglinJockeyEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_hoglin_jockey.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarHoglinJockeyEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_hoglin_jockey_idle.animation.json");
    }
}
