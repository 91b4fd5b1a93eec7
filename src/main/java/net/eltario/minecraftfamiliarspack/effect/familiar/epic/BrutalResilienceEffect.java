/*
 * Registers a mob effect under minecraftfamiliarspack:brutal_resilience and adds no behavior of
 * its own; the category, color, icon and text color go straight to MobEffectFactory.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.eltario.factory.MobEffectFactory;

public class BrutalResilienceEffect extends MobEffectFactory
{
    public BrutalResilienceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor)
    {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName()
    {
        return "minecraftfamiliarspack:brutal_resilience";
    }
}
