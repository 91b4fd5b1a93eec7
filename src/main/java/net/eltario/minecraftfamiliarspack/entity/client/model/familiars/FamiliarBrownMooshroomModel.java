/*
 * Resolves the GeckoLib assets for FamiliarBrownMooshroomEntity: geometry, texture and idle
 * animation, each a hard-coded path in the minecraftfamiliarspack namespace. The passed entity is
 * ignored, so the result never differs between instances.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBrownMooshroomEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarBrownMooshroomModel extends AnimatedGeoModel<FamiliarBrownMooshroomEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarBrownMooshroomEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_brown_mooshroom.geo.json");
    }

    /**
     * The texture uses the underscored base name brown_mooshroom, which the other two paths share
     * as well.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarBrownMooshroomEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_brown_mooshroom.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarBrownMooshroomEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_brown_mooshroom_idle.animation.json");
    }
}
