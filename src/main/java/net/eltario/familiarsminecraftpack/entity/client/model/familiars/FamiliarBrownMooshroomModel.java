/*
 * Supplies the geometry, texture and idle animation locations for the brown mooshroom familiar to
 * GeckoLib's renderer. The paths are constants under the familiarsminecraftpack namespace, and the
 * entity argument is unused, so one set of files serves every brown mooshroom.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBrownMooshroomEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarBrownMooshroomModel extends AnimatedGeoModel<FamiliarBrownMooshroomEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarBrownMooshroomEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_brown_mooshroom.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBrownMooshroomEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_brown_mooshroom.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarBrownMooshroomEntity animatable) {
        // The familiar_brown_mooshroom stem is repeated in all three paths, so renaming the assets
        // means updating each of them.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_brown_mooshroom_idle.animation.json");
    }
}
