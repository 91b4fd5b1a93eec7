package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHoglinEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the hoglin familiar. The entity argument is never read, so every hoglin
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarHoglinModel extends AnimatedGeoModel<FamiliarHoglinEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarHoglinEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_hoglin.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarHoglinEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_hoglin.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarHoglinEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_hoglin_idle.animation.json");
    }
}
