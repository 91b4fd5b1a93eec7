package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarVexEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the vex familiar. The entity argument is never read, so every vex familiar
 * shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarVexModel extends AnimatedGeoModel<FamiliarVexEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarVexEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_vex.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the vex geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarVexEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_vex.png");
    }

    /**
     * Bones are animated by name, so names here must match the vex geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarVexEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_vex_idle.animation.json");
    }
}
