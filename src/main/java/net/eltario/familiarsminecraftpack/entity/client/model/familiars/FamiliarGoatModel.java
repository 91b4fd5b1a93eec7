package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGoatEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the goat familiar. The entity argument is never read, so every goat familiar
 * shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarGoatModel extends AnimatedGeoModel<FamiliarGoatEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarGoatEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_goat.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarGoatEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_goat.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarGoatEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_goat_idle.animation.json");
    }
}
