package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHorseEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the horse familiar. The entity argument is never read, so every horse
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarHorseModel extends AnimatedGeoModel<FamiliarHorseEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarHorseEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_horse.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarHorseEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_horse.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarHorseEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_horse_idle.animation.json");
    }
}
