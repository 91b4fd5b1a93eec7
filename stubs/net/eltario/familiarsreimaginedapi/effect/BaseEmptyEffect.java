// Stand-in for the familiars API (the mod that loads this one): an effect that does nothing by itself (a ready indicator with an icon).
package net.eltario.familiarsreimaginedapi.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class BaseEmptyEffect extends MobEffect {
    /** The icon and its colour are for drawing only, which nothing does here. */
    public BaseEmptyEffect(MobEffectCategory category, int color, ResourceLocation icon, int iconColor) {
        super(category, color);
    }
}
