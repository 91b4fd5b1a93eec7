package net.eltario.familiarsminecraftpack.test;

import net.minecraftforge.fml.common.Mod;

/**
 * Represents the Weapon Evolutions aspect of the Stick Knight familiar.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class WeaponEvolutions {
}
