package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZombifiedPiglinEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the zombified piglin familiar. The entity argument is never read, so every
 * zombified piglin familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarZombifiedPiglinModel extends AnimatedGeoModel<FamiliarZombifiedPiglinEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarZombifiedPiglinEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_zombified_piglin.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarZombifiedPiglinEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_zombified_piglin.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarZombifiedPiglinEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_zombified_piglin_idle.animation.json");
    }
}
