/*
 * Registers the trader llama familiar with the familiars API by posting a single
 * RegisterFamiliarEvent; nothing happens until register() is called.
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
public class FamiliarTraderLlama {
    public static void register() {
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Arguments in order: the familiar_trader_llama id, its entity type, its title, UNIQUE
        // rarity, the values 34.0f and 70, the pack name, a one-texture list and a translation key
        // built from the class name.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_trader_llama"),
                ModEntityTypes.FAMILIAR_TRADER_LLAMA_ENTITY,
                "The Merchant's Friend",
                FamiliarRarity.UNIQUE,
                34.0f,
                70,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/unique/familiar_trader_llama.png")),
                "familiar.minecraftfamiliarspack.FamiliarTraderLlama.description"));
    }
}
