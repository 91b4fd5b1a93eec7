package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarStrayEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the stray familiar. The entity argument is never read, so every stray
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarStrayModel extends AnimatedGeoModel<FamiliarStrayEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarStrayEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_stray.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the stray geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarStrayEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_stray.png");
    }

    /**
     * Bones are animated by name, so names here must match the stray geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarStrayEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_stray_idle.animation.json");
    }
}
