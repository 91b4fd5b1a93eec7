/*
 * Sets up a thorns-style retaliation with an added poison component purely by returning fixed
 * values to MobEffectFactory's hooks; none of them depend on amplifier or state.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SpineburstEffect extends MobEffectFactory {
    
    public SpineburstEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:spineburst_effect";
    }
    
    @Override
    public boolean hasThorns() {
        // Each flag pairs with an amplifier getter below: thorns at 1, and poison at 0 lasting 60.
        return true;
    }
    
    @Override
    public int getThornsAmplifier() {
        return 1; // Thorns II
    }
    
    @Override
    public boolean hasPoisonThorns() {
        return true;
    }
    
    @Override
    public int getPoisonThornsAmplifier() {
        return 0; // Poison I
    }

    @Override
    public int getPoisonThornsDuration() {
        return 60; // 3 seconds
    }

}
