package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarTurtleEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the turtle familiar. The entity argument is never read, so every turtle
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarTurtleModel extends AnimatedGeoModel<FamiliarTurtleEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarTurtleEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_turtle.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the turtle geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarTurtleEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_turtle.png");
    }

    /**
     * Bones are animated by name, so names here must match the turtle geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarTurtleEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_turtle_idle.animation.json");
    }
}
