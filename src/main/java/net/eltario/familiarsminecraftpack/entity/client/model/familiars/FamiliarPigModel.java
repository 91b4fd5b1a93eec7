package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPigEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the pig familiar. The entity argument is never read, so every pig familiar
 * shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarPigModel extends AnimatedGeoModel<FamiliarPigEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarPigEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_pig.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPigEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_pig.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarPigEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_pig_idle.animation.json");
    }
}
