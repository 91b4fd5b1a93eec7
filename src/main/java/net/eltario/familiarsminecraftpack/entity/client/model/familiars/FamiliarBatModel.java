/*
 * Maps the familiar bat to its GeckoLib assets: a geometry file, a texture and an idle animation
 * file. The entity argument is ignored, so all bats share identical assets.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBatEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarBatModel extends AnimatedGeoModel<FamiliarBatEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarBatEntity object) {
        // The namespace resolves under the assets/familiarsminecraftpack folder, so this path must
        // name the geometry file there exactly.
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_bat.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBatEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_bat.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarBatEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_bat_idle.animation.json");
    }
}
