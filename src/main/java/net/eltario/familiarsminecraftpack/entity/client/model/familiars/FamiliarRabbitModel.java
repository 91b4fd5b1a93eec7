package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarRabbitEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the rabbit familiar. The entity argument is never read, so every rabbit
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarRabbitModel extends AnimatedGeoModel<FamiliarRabbitEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarRabbitEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_rabbit.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarRabbitEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_rabbit.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarRabbitEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_rabbit_idle.animation.json");
    }
}
