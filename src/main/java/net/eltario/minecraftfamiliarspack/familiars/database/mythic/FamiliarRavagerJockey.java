/*
 * Registers the ravager jockey familiar by posting one event. register() reads the mod event bus,
 * fills a RegisterFamiliarEvent with the familiar's resource id, entity type, title, rarity, two
 * numbers, pack label, textures and description key, and hands it to the bus.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.mythic;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarRavagerJockey {
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        RegisterFamiliarEvent familiarEvent = new RegisterFamiliarEvent(new ResourceLocation("minecraftfamiliarspack", "familiar_ravager_jockey"),
                ModEntityTypes.FAMILIAR_RAVAGER_JOCKEY_ENTITY,
                "The Raid Commander",
                FamiliarRarity.MYTHIC,
                24,
                80,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/mythic/familiar_ravager_jockey.png")),
                "familiar.minecraftfamiliarspack.FamiliarRavagerJockey.description"
        );

        // Each call builds and posts a new event with the same id, so nothing in this method
        // prevents a second call from announcing this familiar twice.
        modEventBus.post(familiarEvent);
    }
}
