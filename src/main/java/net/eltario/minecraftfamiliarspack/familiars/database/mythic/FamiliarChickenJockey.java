/*
 * Announces the chicken jockey familiar at load time. register() builds one RegisterFamiliarEvent
 * with the familiar's id, entity type, title, mythic rarity, two numeric values, pack name,
 * texture list and description key. It then posts that event so listeners on the mod event bus can
 * record the familiar.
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
public class FamiliarChickenJockey {
    public static void register() {
        // The bus comes from the loading context of the mod being loaded, so register() depends on
        // being called while that context is active.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        RegisterFamiliarEvent familiarEvent = new RegisterFamiliarEvent(new ResourceLocation("minecraftfamiliarspack", "familiar_chicken_jockey"),
                ModEntityTypes.FAMILIAR_CHICKEN_JOCKEY_ENTITY,
                "The Tiny Terror",
                FamiliarRarity.MYTHIC,
                32,
                65,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/mythic/familiar_chicken_jockey.png")),
                "familiar.minecraftfamiliarspack.FamiliarChickenJockey.description"
        );

        modEventBus.post(familiarEvent);
    }
}
