package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarStriderEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the strider familiar. The entity argument is never read, so every strider
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarStriderModel extends AnimatedGeoModel<FamiliarStriderEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarStriderEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_strider.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the strider geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarStriderEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_strider.png");
    }

    /**
     * Bones are animated by name, so names here must match the strider geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarStriderEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_strider_idle.animation.json");
    }
}
