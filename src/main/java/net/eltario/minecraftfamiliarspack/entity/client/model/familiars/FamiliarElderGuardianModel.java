/*
 * Supplies the fixed GeckoLib asset paths for FamiliarElderGuardianEntity: geometry, texture and
 * idle animation under minecraftfamiliarspack. No method inspects the entity, so each call returns
 * an equal location for every instance.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarElderGuardianEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarElderGuardianModel extends AnimatedGeoModel<FamiliarElderGuardianEntity> {

    /**
     * The base name elder_guardian is repeated in all three paths, so renaming the assets means
     * editing each string.
     */
    @Override
    public ResourceLocation getModelLocation(FamiliarElderGuardianEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_elder_guardian.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarElderGuardianEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_elder_guardian.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarElderGuardianEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_elder_guardian_idle.animation.json");
    }
}
