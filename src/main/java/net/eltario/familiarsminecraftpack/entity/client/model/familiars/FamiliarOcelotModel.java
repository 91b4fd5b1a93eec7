package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarOcelotEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the ocelot familiar. The entity argument is never read, so every ocelot
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 * Geometry and texture are the ocelot's own; the animation file is shared with the cat familiar.
 */
public class FamiliarOcelotModel extends AnimatedGeoModel<FamiliarOcelotEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarOcelotEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_ocelot.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarOcelotEntity object) {
        // The path is used as written, with its textures/ folder and .png extension.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ocelot.png");
    }

    /**
     * Renaming, moving or removing the cat's idle animation file also breaks this model.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarOcelotEntity animatable) {
        // The ocelot entity plays the cat's idle clip, so the cat's animation file is bound
        // rather than one of its own.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_cat_idle.animation.json");
    }
}
