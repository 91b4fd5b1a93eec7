/*
 * Announces the 1-UP familiar to the rest of the mod. register() posts one RegisterFamiliarEvent
 * on the mod event bus, then hands this class to FamiliarMetadataRegistration. The class has no
 * event handlers of its own, so register() runs only when other code calls it.
 */
package net.eltario.familiarsminecraftpack.familiars.database.classic;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class OneUp
{
    public static void register()
    {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // The id path "one_up" and the display name "1-UP" differ, and the description key uses
        // the class name OneUp. Changing one of these does not change the others.
        bus.post(new RegisterFamiliarEvent(
                new ResourceLocation("familiarsminecraftpack", "one_up"),
                ModEntityTypes.ONE_UP_ENTITY,
                "1-UP",
                FamiliarRarity.COMMON,
                20f,
                24,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/classic/one_up.png")),
                "familiar.familiarsminecraftpack.OneUp.description"));

        FamiliarMetadataRegistration.registerBothTypes(OneUp.class);
    }
}
