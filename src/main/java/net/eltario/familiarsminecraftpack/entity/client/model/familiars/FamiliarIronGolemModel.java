package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarIronGolemEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the iron golem familiar. The entity argument is never read, so every iron
 * golem familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarIronGolemModel extends AnimatedGeoModel<FamiliarIronGolemEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarIronGolemEntity object) {
        // Multi-word names use an underscore here, unlike glowsquid. ResourceLocation throws on
        // uppercase letters or spaces, so the file must stay lowercase and match exactly.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_iron_golem.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarIronGolemEntity object) {
        // The path is used as written, so the textures/ folder and the .png extension stay in it.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_iron_golem.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarIronGolemEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_iron_golem_idle.animation.json");
    }
}
