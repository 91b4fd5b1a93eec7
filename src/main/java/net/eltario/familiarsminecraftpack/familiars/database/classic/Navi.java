/*
 * Announces the Navi familiar to the rest of the mod. register() posts one RegisterFamiliarEvent
 * on the mod event bus, then passes this class to FamiliarMetadataRegistration. The class has no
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
public class Navi
{
    public static void register()
    {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // The event is posted before registerBothTypes runs. The values 20f and 24 fill the same
        // slots that FamiliarBat fills with MENU_SCALE and MENU_Y_OFFSET.
        bus.post(new RegisterFamiliarEvent(
                new ResourceLocation("familiarsminecraftpack", "navi"),
                ModEntityTypes.NAVI_ENTITY,
                "Navi",
                FamiliarRarity.COMMON,
                20f,
                24,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/classic/navi.png")),
                "familiar.familiarsminecraftpack.Navi.description"));

        FamiliarMetadataRegistration.registerBothTypes(Navi.class);
    }
}
