/*
 * Defines the feral_agility mob effect with no behavior of its own; the constructor fixes the icon
 * to the feral_agility texture and hands it to MobEffectFactory along with category, color and
 * text color.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.eltario.factory.MobEffectFactory;

public class FeralAgilityEffect extends MobEffectFactory
{
    public FeralAgilityEffect(MobEffectCategory category, int color, int textColor)
    {
        super(category, color, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/feral_agility.png"), textColor);
    }

    @Override
    protected String getEffectRegistryName()
    {
        return "minecraftfamiliarspack:feral_agility";
    }
}
