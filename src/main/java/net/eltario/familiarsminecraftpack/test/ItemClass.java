package net.eltario.familiarsminecraftpack.test;

import net.minecraftforge.fml.common.Mod;

/**
 * Represents the Item aspect of the Stick Knight familiar.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class ItemClass {
}
