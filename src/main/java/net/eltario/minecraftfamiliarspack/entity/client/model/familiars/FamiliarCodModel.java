/*
 * GeckoLib model for FamiliarCodEntity whose three getters return hard-coded geometry, texture and
 * animation locations in the minecraftfamiliarspack namespace.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCodEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCodModel extends AnimatedGeoModel<FamiliarCodEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarCodEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_cod.geo.json");
    }

    /**
     * The argument is unused, so one texture covers every cod familiar, and each call allocates a
     * new ResourceLocation.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarCodEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_cod.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarCodEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_cod_idle.animation.json");
    }
}
