/*
 * Supplies GeckoLib with the three resource paths used to draw FamiliarAxolotlEntity, all under
 * the minecraftfamiliarspack namespace. The entity argument is never read, so every axolotl
 * familiar resolves to identical files.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarAxolotlEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarAxolotlModel extends AnimatedGeoModel<FamiliarAxolotlEntity> {

    @Override
    public ResourceLocation getModelLocation(FamiliarAxolotlEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_axolotl.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarAxolotlEntity object) {
        return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_axolotl.png");
    }

    /**
     * Only the idle animation file is referenced, and a new ResourceLocation is built on each
     * call.
     */
    @Override
    public ResourceLocation getAnimationFileLocation(FamiliarAxolotlEntity animatable) {
        return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_axolotl_idle.animation.json");
    }
}
