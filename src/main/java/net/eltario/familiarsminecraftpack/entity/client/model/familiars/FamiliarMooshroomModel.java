package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMooshroomEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the mooshroom familiar. The entity argument is never read, so every mooshroom
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarMooshroomModel extends AnimatedGeoModel<FamiliarMooshroomEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarMooshroomEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_mooshroom.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarMooshroomEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_mooshroom.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarMooshroomEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_mooshroom_idle.animation.json");
    }
}
