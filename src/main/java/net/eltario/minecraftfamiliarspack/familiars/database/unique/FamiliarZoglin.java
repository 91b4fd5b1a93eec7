/*
 * Registers the zoglin familiar with the familiars API by posting a single RegisterFamiliarEvent;
 * the class keeps no state and acts only when register() is called.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.unique;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarZoglin {
    public static void register() {
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Arguments in order: the familiar_zoglin id, its entity type, its title, UNIQUE rarity,
        // the values 30.0f and 55, the pack name, a one-texture list and a translation key built
        // from the class name.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_zoglin"),
                ModEntityTypes.FAMILIAR_ZOGLIN_ENTITY,
                "The Nether Boar",
                FamiliarRarity.UNIQUE,
                30.0f,
                55,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/unique/familiar_zoglin.png")),
                "familiar.minecraftfamiliarspack.FamiliarZoglin.description"));
    }
}
