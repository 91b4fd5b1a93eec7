/*
 * Returns three constant minecraftfamiliarspack locations for FamiliarEnderDragonEntity so
 * GeckoLib can draw it. The entity parameter is unused in every method, and a new ResourceLocation
 * is created on each call.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarEnderDragonEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * Geckolib model for the Ender Dragon familiar.
 * Loads geometry, texture, and animation file.
 */
public class FamiliarEnderDragonModel extends AnimatedGeoModel<FamiliarEnderDragonEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarEnderDragonEntity entity) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_ender_dragon.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEnderDragonEntity entity) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_ender_dragon.png");
    }

    /**
     * Only the idle animation file is referenced, so it is the single animation source for every
     * ender dragon familiar. The model, texture and animation names all share the
     * familiar_ender_dragon base.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarEnderDragonEntity entity) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_ender_dragon_idle.animation.json");
    }
}
