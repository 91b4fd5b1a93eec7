package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarRavagerEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the ravager familiar. The entity argument is never read, so every ravager
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarRavagerModel extends AnimatedGeoModel<FamiliarRavagerEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarRavagerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_ravager.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the ravager geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarRavagerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ravager.png");
    }

    /**
     * Bones are animated by name, so names here must match the ravager geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarRavagerEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_ravager_idle.animation.json");
    }
}
