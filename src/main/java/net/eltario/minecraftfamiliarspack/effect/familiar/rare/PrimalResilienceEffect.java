/*
 * Defines a factory-built effect that switches on the health and armor boosts of MobEffectFactory
 * under the primal_resilience registry name.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.rare;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.eltario.factory.MobEffectFactory;

public class PrimalResilienceEffect extends MobEffectFactory {

    public PrimalResilienceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:primal_resilience";
    }

    @Override
    protected boolean hasHealthBoost() {
        return true;
    }

    @Override
    protected int getHealthAmplifier(int globalAmplifier) {
        // Both amplifiers are fixed, 0 for health and 1 for armor, and ignore the global amplifier
        // passed in.
        return 0;
    }

    @Override
    protected boolean hasArmorBoost() {
        return true;
    }

    @Override
    protected int getArmorAmplifier(int globalAmplifier) {
        return 1;
    }

}
