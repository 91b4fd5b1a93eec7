/*
 * Supplies the geometry, texture and idle animation locations that GeckoLib uses to draw the
 * familiar creeper. Every path is a constant in the familiarsminecraftpack namespace, and the
 * creeper instance passed in is ignored.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCreeperEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCreeperModel extends AnimatedGeoModel<FamiliarCreeperEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarCreeperEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_creeper.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCreeperEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_creeper.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarCreeperEntity animatable) {
        // Animation names used by the entity's controllers must be defined in this idle file, the
        // only one linked.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_creeper_idle.animation.json");
    }
}
