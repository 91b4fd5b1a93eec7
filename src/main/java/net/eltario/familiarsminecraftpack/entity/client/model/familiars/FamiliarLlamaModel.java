package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarLlamaEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the llama familiar. The entity argument is never read, so every llama
 * familiar shares one geometry, texture and animation file under assets/familiarsminecraftpack.
 */
public class FamiliarLlamaModel extends AnimatedGeoModel<FamiliarLlamaEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarLlamaEntity object) {
        // Must match the geometry file name exactly. ResourceLocation throws on uppercase letters
        // or spaces, so a renamed file has to stay lowercase.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_llama.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarLlamaEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_llama.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarLlamaEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_llama_idle.animation.json");
    }
}
