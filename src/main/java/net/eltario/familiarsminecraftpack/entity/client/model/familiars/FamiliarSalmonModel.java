package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSalmonEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the salmon familiar. The entity argument is never read, so every salmon
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarSalmonModel extends AnimatedGeoModel<FamiliarSalmonEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSalmonEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_salmon.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the salmon geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSalmonEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_salmon.png");
    }

    /**
     * Bones are animated by name, so names here must match the salmon geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSalmonEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_salmon_idle.animation.json");
    }
}
