package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.eltario.factory.MobEffectFactory;

/**
 * Represents the "Phantom Sight" effect for the Phantom familiar.
 * This effect is a simple visual buff with no passive logic.
 */
public class PhantomSightEffect extends MobEffectFactory {

    /**
     * Constructor for the Phantom Sight effect
     * @param category Effect category (BENEFICIAL, HARMFUL, NEUTRAL)
     * @param color The primary color of the effect particles in the HUD
     * @param textColor The color of the effect name text in the HUD
     */
    public PhantomSightEffect(MobEffectCategory category, int color, int textColor) {
        // Use a specific texture for this effect: assets/minecraftfamiliarspack/textures/mob_effect/phantom_sight.png
        super(category, color, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/phantom_sight.png"), textColor);
    }
    
    /**
     * The name returned here presumably has to match the registry entry the factory uses; the
     * texture path uses the same phantom_sight id.
     */
    @Override
    protected String getEffectRegistryName() {
        // Keep this in step with the texture file name phantom_sight.png used in the constructor.
        return "phantom_sight";
    }
}
