package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPhantomEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the phantom familiar. The entity argument is never read, so every phantom
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarPhantomModel extends AnimatedGeoModel<FamiliarPhantomEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarPhantomEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_phantom.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPhantomEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_phantom.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarPhantomEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_phantom_idle.animation.json");
    }
}
