package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSheepEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the sheep familiar. The entity argument is never read, so every sheep
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarSheepModel extends AnimatedGeoModel<FamiliarSheepEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSheepEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_sheep.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the sheep geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSheepEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_sheep.png");
    }

    /**
     * Bones are animated by name, so names here must match the sheep geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSheepEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_sheep_idle.animation.json");
    }
}
