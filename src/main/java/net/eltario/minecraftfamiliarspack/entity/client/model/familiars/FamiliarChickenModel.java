/*
 * Supplies the chicken familiar's GeckoLib geometry, texture and animation paths. Each method
 * returns the same minecraftfamiliarspack location no matter which FamiliarChickenEntity is asked
 * about.
 */
package net.eltario.minecraftfamiliarspack.entity.client.model.familiars;

import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarChickenEntity;

import software.bernie.geckolib3.model.AnimatedGeoModel;

public class FamiliarChickenModel extends AnimatedGeoModel<FamiliarChickenEntity> {

	@Override
	public ResourceLocation getModelLocation(FamiliarChickenEntity familiarChickenEntity) {
		return new ResourceLocation("minecraftfamiliarspack", "geo/familiars/familiar_chicken.geo.json");
	}

	@Override
	public ResourceLocation getTextureLocation(FamiliarChickenEntity familiarChickenEntity) {
		return new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_chicken.png");
	}

	/**
	 * The idle animation file is always returned; nothing here chooses between animation files.
	 */
	@Override
	public ResourceLocation getAnimationFileLocation(FamiliarChickenEntity familiarChickenEntity) {
		return new ResourceLocation("minecraftfamiliarspack", "animations/familiars/familiar_chicken_idle.animation.json");
	}
}
