package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarStriderJockeyEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the strider jockey familiar. The entity argument is never read, so every
 * strider jockey familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarStriderJockeyModel extends AnimatedGeoModel<FamiliarStriderJockeyEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; words are joined by underscores and must stay
     * lowercase, since ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarStriderJockeyEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_strider_jockey.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the strider jockey geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarStriderJockeyEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_strider_jockey.png");
    }

    /**
     * Bones are animated by name, so names here must match the strider jockey geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarStriderJockeyEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_strider_jockey_idle.animation.json");
    }
}
