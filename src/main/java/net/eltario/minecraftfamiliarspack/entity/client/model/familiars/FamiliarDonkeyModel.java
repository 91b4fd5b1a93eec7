/*
 * Hands GeckoLib the donkey familiar's geometry, texture and animation file locations. Each is a
 * literal path in the minecraftfamiliarspack namespace, unaffected by the FamiliarDonkeyEntity
 * argument.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarDonkeyEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarDonkeyModel extends AnimatedGeoModel<FamiliarDonkeyEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarDonkeyEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_donkey.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarDonkeyEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_donkey.png");
    }

    /**
     * The idle animation file is the only animation resource the donkey model refers to.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarDonkeyEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_donkey_idle.animation.json");
    }
}
