/*
 * Returns fixed GeckoLib resource locations for FamiliarCreeperEntity so its geometry, texture and
 * animation can be loaded. The entity parameter plays no part in any result.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCreeperEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCreeperModel extends AnimatedGeoModel<FamiliarCreeperEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarCreeperEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_creeper.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCreeperEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_creeper.png");
    }

    /**
     * Only the idle animation file is named here, making it the sole animation source this model
     * offers.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarCreeperEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_creeper_idle.animation.json");
    }
}
