package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarParrotEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the parrot familiar. The entity argument is never read, so every parrot
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarParrotModel extends AnimatedGeoModel<FamiliarParrotEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarParrotEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_parrot.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarParrotEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_parrot.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarParrotEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_parrot_idle.animation.json");
    }
}
