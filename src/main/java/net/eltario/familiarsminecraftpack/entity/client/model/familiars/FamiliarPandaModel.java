package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPandaEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the panda familiar. The entity argument is never read, so every panda
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarPandaModel extends AnimatedGeoModel<FamiliarPandaEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarPandaEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_panda.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPandaEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_panda.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarPandaEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_panda_idle.animation.json");
    }
}
