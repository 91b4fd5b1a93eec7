/*
 * Registers the endermite familiar by posting one RegisterFamiliarEvent to the mod event bus when
 * register() is called; there are no fields, quests or abilities here.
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
public class FamiliarEndermite {
    public static void register() {
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Arguments in order: the familiar_endermite id, its entity type, its title, UNIQUE
        // rarity, the values 20.0f and 10, the pack name, a one-texture list and a translation key
        // built from the class name.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_endermite"),
                ModEntityTypes.FAMILIAR_ENDERMITE_ENTITY,
                "The Tiny Shifter",
                FamiliarRarity.UNIQUE,
                20.0f,
                10,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/unique/familiar_endermite.png")),
                "familiar.minecraftfamiliarspack.FamiliarEndermite.description"));
    }
}
