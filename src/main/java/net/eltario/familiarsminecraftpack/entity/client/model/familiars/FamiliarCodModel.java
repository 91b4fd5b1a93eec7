/*
 * Provides GeckoLib with constant locations for the familiar cod's geometry, texture and idle
 * animation. The entity argument plays no part, so every cod shares these three assets.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCodEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCodModel extends AnimatedGeoModel<FamiliarCodEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarCodEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_cod.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCodEntity object) {
        // The texture's layout has to fit the UV coordinates in the geometry file named above.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cod.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarCodEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_cod_idle.animation.json");
    }
}
