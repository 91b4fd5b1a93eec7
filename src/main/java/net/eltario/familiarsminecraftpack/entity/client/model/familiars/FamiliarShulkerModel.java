package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarShulkerEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the shulker familiar. The entity argument is never read, so every shulker
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarShulkerModel extends AnimatedGeoModel<FamiliarShulkerEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarShulkerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_shulker.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the shulker geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarShulkerEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_shulker.png");
    }

    /**
     * Bones are animated by name, so names here must match the shulker geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarShulkerEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_shulker_idle.animation.json");
    }
}
