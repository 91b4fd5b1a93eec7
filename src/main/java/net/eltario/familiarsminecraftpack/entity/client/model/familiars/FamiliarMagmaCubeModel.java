package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMagmaCubeEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the magma cube familiar. The entity argument is never read, so every magma
 * cube familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarMagmaCubeModel extends AnimatedGeoModel<FamiliarMagmaCubeEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarMagmaCubeEntity object) {
        // Multi-word names use an underscore here, unlike glowsquid. ResourceLocation throws on
        // uppercase letters or spaces, so the file must stay lowercase and match exactly.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_magma_cube.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarMagmaCubeEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_magma_cube.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarMagmaCubeEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_magma_cube_idle.animation.json");
    }
}
