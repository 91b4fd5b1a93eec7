package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarVindicatorEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the vindicator familiar. The entity argument is never read, so every
 * vindicator familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarVindicatorModel extends AnimatedGeoModel<FamiliarVindicatorEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarVindicatorEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_vindicator.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the vindicator geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarVindicatorEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_vindicator.png");
    }

    /**
     * Bones are animated by name, so names here must match the vindicator geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarVindicatorEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_vindicator_idle.animation.json");
    }
}
