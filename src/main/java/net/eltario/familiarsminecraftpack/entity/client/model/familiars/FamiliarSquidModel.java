package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSquidEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the squid familiar. The entity argument is never read, so every squid
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarSquidModel extends AnimatedGeoModel<FamiliarSquidEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; keep the path lowercase, since
     * ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarSquidEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_squid.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the squid geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSquidEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_squid.png");
    }

    /**
     * Bones are animated by name, so names here must match the squid geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarSquidEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_squid_idle.animation.json");
    }
}
