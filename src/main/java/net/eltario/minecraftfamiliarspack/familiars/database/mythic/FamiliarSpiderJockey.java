/*
 * Supplies the spider jockey familiar's data to whatever listens on the mod event bus. The work is
 * a single static register() call that creates a RegisterFamiliarEvent and posts it.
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
public class FamiliarSpiderJockey {
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The arguments are positional and unnamed, so they must keep the order used for the other
        // mythic familiars: id, entity type, title, rarity, two integers, pack name, textures,
        // description key.
        RegisterFamiliarEvent familiarEvent = new RegisterFamiliarEvent(new ResourceLocation("minecraftfamiliarspack", "familiar_spider_jockey"),
                ModEntityTypes.FAMILIAR_SPIDER_JOCKEY_ENTITY,
                "The Webweaver Archer",
                FamiliarRarity.MYTHIC,
                32,
                68,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/mythic/familiar_spider_jockey.png")),
                "familiar.minecraftfamiliarspack.FamiliarSpiderJockey.description"
        );

        modEventBus.post(familiarEvent);
    }
}
