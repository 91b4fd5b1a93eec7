/*
 * Declares the golden_frenzy effect as a BaseEmptyEffect whose icon is fixed to the golden_frenzy
 * texture; although it is marked as an event subscriber, it declares no handlers or methods beyond
 * its constructor.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class GoldenFrenzyEffect extends BaseEmptyEffect {
    
    public GoldenFrenzyEffect(MobEffectCategory category, int color, int textColor) {
        super(category, color, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/golden_frenzy.png"), textColor);
    }
    
}
