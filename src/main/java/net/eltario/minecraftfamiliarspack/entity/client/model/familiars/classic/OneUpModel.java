/*
 * Gives GeckoLib the fixed geometry, texture and animation paths for the One Up entity under the
 * minecraftfamiliarspack namespace, which GeckoLib uses to build, skin and animate it.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars.classic;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.classic.OneUpEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class OneUpModel extends AnimatedGeoModel<OneUpEntity> {
    /**
     * No per-instance choice is made: every One Up gets these exact paths, so renaming an asset
     * file means changing the matching string here.
     */
    @Override
    public ResourceLocation getModelLocation(OneUpEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/classic/one_up.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(OneUpEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/classic/one_up.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(OneUpEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/classic/one_up.animation.json");
    }
}
