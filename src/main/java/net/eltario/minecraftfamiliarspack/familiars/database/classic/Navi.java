/*
 * Registers the Navi familiar by posting a RegisterFamiliarEvent on the mod event bus with its id,
 * entity type, display name, rarity, two numeric values, pack name, one texture and a description
 * translation key. It then passes the class object to
 * FamiliarMetadataRegistration.registerBothTypes.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.classic;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")

public class Navi
{

    public static void register()
    {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The id path "navi" and the texture path both use the "minecraftfamiliarspack" namespace,
        // and the texture list holds exactly one entry.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "navi"),
                ModEntityTypes.NAVI_ENTITY,
                "Navi",
                FamiliarRarity.COMMON,
                20.0f,
                24,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/classic/navi.png")),
                "familiar.minecraftfamiliarspack.Navi.description"
        ));
        // Runs after the event is posted, and register() has no guard, so each call posts the
        // event again and repeats this step.
        FamiliarMetadataRegistration.registerBothTypes(Navi.class);
    }

}
