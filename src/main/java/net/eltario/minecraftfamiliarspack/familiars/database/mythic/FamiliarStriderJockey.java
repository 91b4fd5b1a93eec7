/*
 * Registers the strider jockey as a mythic familiar. register() gets the mod event bus from the
 * FML loading context, builds a RegisterFamiliarEvent describing the familiar, and posts it once.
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
public class FamiliarStriderJockey {
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The description key embeds the class name FamiliarStriderJockey, while the id path is
        // the lowercase familiar_strider_jockey. Renaming one does not change the other.
        RegisterFamiliarEvent familiarEvent = new RegisterFamiliarEvent(new ResourceLocation("minecraftfamiliarspack", "familiar_strider_jockey"),
                ModEntityTypes.FAMILIAR_STRIDER_JOCKEY_ENTITY,
                "The Lava Walker",
                FamiliarRarity.MYTHIC,
                24,
                72,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/mythic/familiar_strider_jockey.png")),
                "familiar.minecraftfamiliarspack.FamiliarStriderJockey.description"
        );

        // post delivers the event to listeners before returning, so once register() returns, every
        // handler on the mod bus has seen this familiar.
        modEventBus.post(familiarEvent);
    }
}
