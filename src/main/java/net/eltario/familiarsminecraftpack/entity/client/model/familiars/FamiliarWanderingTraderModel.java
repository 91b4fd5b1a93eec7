package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWanderingTraderEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

/**
 * GeckoLib model for the wandering trader familiar. The entity argument is never read, so every
 * wandering trader familiar shares one geometry, texture and animation file under
 * assets/familiarsminecraftpack.
 */
public class FamiliarWanderingTraderModel extends AnimatedGeoModel<FamiliarWanderingTraderEntity> {
    /**
     * Resolves under assets/familiarsminecraftpack/; words are joined by underscores and must stay
     * lowercase, since ResourceLocation rejects uppercase characters.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarWanderingTraderEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_wandering_trader.geo.json");
    }

    /**
     * The image layout must match the UVs declared in the wandering trader geometry file.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarWanderingTraderEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wandering_trader.png");
    }

    /**
     * Bones are animated by name, so names here must match the wandering trader geometry's bones.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarWanderingTraderEntity animatable) {
        // Only the idle animation file is bound here.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_wandering_trader_idle.animation.json");
    }
}
