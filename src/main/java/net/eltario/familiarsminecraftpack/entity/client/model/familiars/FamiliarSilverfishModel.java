package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSilverfishEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the silverfish familiar. The entity argument is never read, so every
 * silverfish familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarSilverfishModel extends AnimatedGeoModel<FamiliarSilverfishEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSilverfishEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_silverfish.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the silverfish geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSilverfishEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_silverfish.png");
    }

    /**
     * Bones are animated by name, so names here must match the silverfish geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSilverfishEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_silverfish_idle.animation.json");
    }
}
