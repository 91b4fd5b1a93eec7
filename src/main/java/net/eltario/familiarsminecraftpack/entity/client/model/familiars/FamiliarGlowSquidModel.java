package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGlowSquidEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the glow squid familiar. The entity argument is never read, so every glow
 * squid familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack. Its files are named glowsquid, with no underscore, matching the
 * familiar id.
 */
public class FamiliarGlowSquidModel extends AnimatedGeoModel<FamiliarGlowSquidEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarGlowSquidEntity object) {
        // The glowsquid spelling must match the file on disk character for character.
        // ResourceLocation throws on uppercase letters, so the path cannot use GlowSquid.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_glowsquid.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarGlowSquidEntity object) {
        // The texture uses the same glowsquid spelling. The path is used as written, with its
        // textures/ folder and .png extension.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_glowsquid.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarGlowSquidEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_glowsquid_idle.animation.json");
    }
}
