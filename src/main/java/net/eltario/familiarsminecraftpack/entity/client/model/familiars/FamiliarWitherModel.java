package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWitherEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the wither familiar. The entity argument is never read, so every wither
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarWitherModel extends AnimatedGeoModel<FamiliarWitherEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarWitherEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_wither.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the wither geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarWitherEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wither.png");
    }

    /**
     * Bones are animated by name, so names here must match the wither geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarWitherEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_wither_idle.animation.json");
    }
}
