package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGhastEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the ghast familiar. The entity argument is never read, so every ghast
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarGhastModel extends AnimatedGeoModel<FamiliarGhastEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarGhastEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_ghast.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarGhastEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ghast.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarGhastEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_ghast_idle.animation.json");
    }
}
