/*
 * Publishes the hoglin jockey as a mythic familiar. The static register() packs its identity and
 * display data into a single RegisterFamiliarEvent and posts it on the mod event bus, where
 * subscribed handlers receive it during the post call.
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
public class FamiliarHoglinJockey {
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The id and the texture path share the minecraftfamiliarspack namespace. The title is
        // literal text, while the last argument is a translation key rather than displayed text.
        RegisterFamiliarEvent familiarEvent = new RegisterFamiliarEvent(new ResourceLocation("minecraftfamiliarspack", "familiar_hoglin_jockey"),
                ModEntityTypes.FAMILIAR_HOGLIN_JOCKEY_ENTITY,
                "The Nether Rider",
                FamiliarRarity.MYTHIC,
                30,
                68,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/mythic/familiar_hoglin_jockey.png")),
                "familiar.minecraftfamiliarspack.FamiliarHoglinJockey.description"
        );

        modEventBus.post(familiarEvent);
    }
}
