package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZombieVillagerEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the zombie villager familiar. The entity argument is never read, so every
 * zombie villager familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarZombieVillagerModel extends AnimatedGeoModel<FamiliarZombieVillagerEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarZombieVillagerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_zombie_villager.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarZombieVillagerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_zombie_villager.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarZombieVillagerEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_zombie_villager_idle.animation.json");
    }
}
