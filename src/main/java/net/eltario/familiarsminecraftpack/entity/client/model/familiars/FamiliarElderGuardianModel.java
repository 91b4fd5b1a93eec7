/*
 * Resolves where GeckoLib finds the elder guardian familiar's geometry, texture and idle
 * animation. All three are constant paths in the familiarsminecraftpack namespace, and the entity
 * argument is unused, so every instance is drawn from the same files.
 */
package net.eltario.familiarsminecraftpack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarElderGuardianEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarElderGuardianModel extends AnimatedGeoModel<FamiliarElderGuardianEntity> {
    @Override
    public ResourceLocation getModelLocation(FamiliarElderGuardianEntity object) {
        return new ResourceLocation("familiarsminecraftpack", "geo/familiars/familiar_elder_guardian.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarElderGuardianEntity object) {
        // This texture is wrapped onto the geometry above by UV coordinates in that file, so its
        // layout must match them.
        return new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_elder_guardian.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarElderGuardianEntity animatable) {
        return new ResourceLocation("familiarsminecraftpack", "animations/familiars/familiar_elder_guardian_idle.animation.json");
    }
}
