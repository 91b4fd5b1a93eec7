package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarVillagerEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the villager familiar. The entity argument is never read, so every villager
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarVillagerModel extends AnimatedGeoModel<FamiliarVillagerEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarVillagerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_villager.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the villager geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarVillagerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_villager.png");
    }

    /**
     * Bones are animated by name, so names here must match the villager geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarVillagerEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_villager_idle.animation.json");
    }
}
