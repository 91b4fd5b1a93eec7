package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWolfEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the wolf familiar. The entity argument is never read, so every wolf familiar
 * shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarWolfModel extends AnimatedGeoModel<FamiliarWolfEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarWolfEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_wolf.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWolfEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wolf.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarWolfEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_wolf_idle.animation.json");
    }
}
