/*
 * Resolves geometry, texture and idle animation for FamiliarDolphinEntity to constant
 * minecraftfamiliarspack paths for GeckoLib. The dolphin instance passed to each getter is not
 * read.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarDolphinEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarDolphinModel extends AnimatedGeoModel<FamiliarDolphinEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarDolphinEntity entity) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_dolphin.geo.json");
    }

    /**
     * Every dolphin familiar shares this texture, and a new ResourceLocation is built on each
     * call.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarDolphinEntity entity) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_dolphin.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarDolphinEntity entity) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_dolphin_idle.animation.json");
    }
}
