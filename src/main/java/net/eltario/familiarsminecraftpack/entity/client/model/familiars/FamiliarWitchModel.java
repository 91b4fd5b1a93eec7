package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWitchEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the witch familiar. The entity argument is never read, so every witch
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarWitchModel extends AnimatedGeoModel<FamiliarWitchEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarWitchEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_witch.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the witch geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarWitchEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_witch.png");
    }

    /**
     * Bones are animated by name, so names here must match the witch geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarWitchEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_witch_idle.animation.json");
    }
}
