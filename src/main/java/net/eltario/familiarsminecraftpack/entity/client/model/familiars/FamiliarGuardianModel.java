package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGuardianEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the guardian familiar. The entity argument is never read, so every guardian
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarGuardianModel extends AnimatedGeoModel<FamiliarGuardianEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarGuardianEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_guardian.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarGuardianEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_guardian.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarGuardianEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_guardian_idle.animation.json");
    }
}
