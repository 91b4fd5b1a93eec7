package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMuleEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the mule familiar. The entity argument is never read, so every mule familiar
 * shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarMuleModel extends AnimatedGeoModel<FamiliarMuleEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarMuleEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_mule.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarMuleEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_mule.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarMuleEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_mule_idle.animation.json");
    }
}
