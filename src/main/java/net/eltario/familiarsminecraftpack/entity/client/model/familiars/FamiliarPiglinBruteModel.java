package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPiglinBruteEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the piglin brute familiar. The entity argument is never read, so every piglin
 * brute familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarPiglinBruteModel extends AnimatedGeoModel<FamiliarPiglinBruteEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarPiglinBruteEntity object) {
        // Multi-word names use an underscore here, unlike glowsquid. ResourceLocation throws on
        // uppercase letters or spaces, so the file must stay lowercase and match exactly.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_piglin_brute.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPiglinBruteEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_piglin_brute.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarPiglinBruteEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_piglin_brute_idle.animation.json");
    }
}
