package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPufferfishEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the pufferfish familiar. The entity argument is never read, so every
 * pufferfish familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarPufferfishModel extends AnimatedGeoModel<FamiliarPufferfishEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarPufferfishEntity object) {
        // Pufferfish is written as one word in every path of this model. ResourceLocation throws
        // on uppercase letters or spaces, so the file must stay lowercase and match exactly.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_pufferfish.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPufferfishEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_pufferfish.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarPufferfishEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_pufferfish_idle.animation.json");
    }
}
