/*
 * Defines a mob effect that hands its category, colors and a fixed texture under the
 * familiarsminecraftpack namespace to MobEffectFactory, and reports the fixed namespaced id
 * familiarsminecraftpack:feral_agility through getEffectRegistryName.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.eltario.factory.MobEffectFactory;

public class FeralAgilityEffect extends MobEffectFactory {
    public FeralAgilityEffect(MobEffectCategory category, int color, int textColor) {
        super(category, color, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/feral_agility.png"), textColor);
    }

    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:feral_agility";
    }
}
