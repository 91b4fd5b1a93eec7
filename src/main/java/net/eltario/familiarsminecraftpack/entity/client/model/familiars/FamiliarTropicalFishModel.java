package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarTropicalFishEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the tropical fish familiar. The entity argument is never read, so every
 * tropical fish familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarTropicalFishModel extends AnimatedGeoModel<FamiliarTropicalFishEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; words are joined by underscores and must stay
     * lowercase, since ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarTropicalFishEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_tropical_fish.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the tropical fish geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarTropicalFishEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_tropical_fish.png");
    }

    /**
     * Bones are animated by name, so names here must match the tropical fish geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarTropicalFishEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_tropical_fish_idle.animation.json");
    }
}
