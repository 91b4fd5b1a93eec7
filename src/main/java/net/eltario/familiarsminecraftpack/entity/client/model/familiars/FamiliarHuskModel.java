package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHuskEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the husk familiar. The entity argument is never read, so every husk familiar
 * shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarHuskModel extends AnimatedGeoModel<FamiliarHuskEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarHuskEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_husk.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarHuskEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_husk.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarHuskEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_husk_idle.animation.json");
    }
}
