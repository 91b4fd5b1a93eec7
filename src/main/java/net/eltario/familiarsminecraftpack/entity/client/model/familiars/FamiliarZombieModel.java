package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZombieEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the zombie familiar. The entity argument is never read, so every zombie
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarZombieModel extends AnimatedGeoModel<FamiliarZombieEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarZombieEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_zombie.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarZombieEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_zombie.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarZombieEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_zombie_idle.animation.json");
    }
}
