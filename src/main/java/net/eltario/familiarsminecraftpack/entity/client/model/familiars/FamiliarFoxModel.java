package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarFoxEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the fox familiar. The entity argument is never read, so every fox familiar
 * shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarFoxModel extends AnimatedGeoModel<FamiliarFoxEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarFoxEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_fox.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarFoxEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_fox.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarFoxEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_fox_idle.animation.json");
    }
}
