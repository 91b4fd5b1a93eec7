/*
 * Tells GeckoLib where to load the familiar axolotl's geometry, texture and idle animation from,
 * all under the familiarsminecraftpack asset namespace. None of the three getters reads its
 * argument, so every axolotl instance resolves to the same files.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarAxolotlEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarAxolotlModel extends AnimatedGeoModel<FamiliarAxolotlEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarAxolotlEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_axolotl.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarAxolotlEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_axolotl.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarAxolotlEntity animatable) {
        // Animations that the entity's controllers request by name are looked up in this one idle
        // file.
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_axolotl_idle.animation.json");
    }
}
