package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPillagerEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the pillager familiar. The entity argument is never read, so every pillager
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarPillagerModel extends AnimatedGeoModel<FamiliarPillagerEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarPillagerEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_pillager.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPillagerEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_pillager.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarPillagerEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_pillager_idle.animation.json");
    }
}
