package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarTraderLlamaEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the trader llama familiar. The entity argument is never read, so every trader
 * llama familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarTraderLlamaModel extends AnimatedGeoModel<FamiliarTraderLlamaEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; words are joined by underscores and must stay
     * lowercase, since ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarTraderLlamaEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_trader_llama.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the trader llama geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarTraderLlamaEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_trader_llama.png");
    }

    /**
     * Bones are animated by name, so names here must match the trader llama geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarTraderLlamaEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_trader_llama_idle.animation.json");
    }
}
