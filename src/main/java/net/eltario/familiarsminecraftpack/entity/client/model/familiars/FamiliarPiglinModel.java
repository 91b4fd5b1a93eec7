package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPiglinEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the piglin familiar. The entity argument is never read, so every piglin
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarPiglinModel extends AnimatedGeoModel<FamiliarPiglinEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarPiglinEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_piglin.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPiglinEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_piglin.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarPiglinEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_piglin_idle.animation.json");
    }
}
