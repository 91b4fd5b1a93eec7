/*
 * Creates one deferred mob-effect register in the familiarsminecraftpack namespace. register hands
 * it to the event bus the caller supplies, so its entries are registered when that bus fires
 * registry events.
 */
package net.eltario.familiarsminecraftpack.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "familiarsminecraftpack");

    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
