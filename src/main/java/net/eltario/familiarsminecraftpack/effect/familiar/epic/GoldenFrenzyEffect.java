/*
 * Defines a mob effect built on BaseEmptyEffect that only forwards its category, colors and a
 * fixed golden_frenzy texture path to the parent constructor; the class declares nothing else of
 * its own.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class GoldenFrenzyEffect extends BaseEmptyEffect {
    public GoldenFrenzyEffect(MobEffectCategory category, int color, int textColor) {
        super(category, color, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/golden_frenzy.png"), textColor);
    }
}
