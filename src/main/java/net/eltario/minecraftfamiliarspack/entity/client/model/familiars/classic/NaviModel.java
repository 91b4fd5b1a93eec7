/*
 * Points GeckoLib at the geometry, texture and animation assets for the Navi entity, all in the
 * minecraftfamiliarspack namespace; GeckoLib calls these three getters to build, skin and animate
 * the model.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars.classic;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.classic.NaviEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class NaviModel extends AnimatedGeoModel<NaviEntity> {
    /**
     * The entity argument is ignored, so every Navi shares the same files and nothing here checks
     * that the asset exists.
     */
    @Override
    public ResourceLocation getModelLocation(NaviEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/classic/navi.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(NaviEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/classic/navi.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(NaviEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/classic/navi.animation.json");
    }
}
