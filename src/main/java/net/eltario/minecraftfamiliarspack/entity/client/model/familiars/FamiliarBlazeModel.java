/*
 * GeckoLib model for FamiliarBlazeEntity that resolves geometry, texture and animation to constant
 * paths under minecraftfamiliarspack. No entity state is consulted.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBlazeEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarBlazeModel extends AnimatedGeoModel<FamiliarBlazeEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarBlazeEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_blaze.geo.json");
    }

    /**
     * Because the argument is unused, all blaze familiars render with this one texture. A new
     * ResourceLocation is allocated on every call rather than kept in a field.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarBlazeEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_blaze.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarBlazeEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_blaze_idle.animation.json");
    }
}
