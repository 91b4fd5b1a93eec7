/*
 * Points GeckoLib at the cat familiar's geometry, texture and animation files. Every getter
 * ignores its FamiliarCatEntity parameter and returns a constant minecraftfamiliarspack path.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCatEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarCatModel extends AnimatedGeoModel<FamiliarCatEntity> {

	@Override
	public ResourceLocation getModelLocation(FamiliarCatEntity familiarCatEntity) {
		return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_cat.geo.json");
	}

	@Override
	public ResourceLocation getTextureLocation(FamiliarCatEntity familiarCatEntity) {
		return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_cat.png");
	}

	/**
	 * Returns the idle animation file, the only animation source this model names.
	 */
	@Override
	public ResourceLocation getAnimationFileLocation(FamiliarCatEntity familiarCatEntity) {
		return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_cat_idle.animation.json");
	}
}
