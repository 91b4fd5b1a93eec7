package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSlimeEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the slime familiar. The entity argument is never read, so every slime
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarSlimeModel extends AnimatedGeoModel<FamiliarSlimeEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSlimeEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_slime.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the slime geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSlimeEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_slime.png");
    }

    /**
     * Bones are animated by name, so names here must match the slime geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSlimeEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_slime_idle.animation.json");
    }
}
