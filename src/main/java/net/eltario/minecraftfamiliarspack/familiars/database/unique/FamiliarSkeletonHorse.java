/*
 * Registers the skeleton horse familiar by posting one RegisterFamiliarEvent on the mod event bus;
 * the class holds no state and acts only when register() is called.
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
public class FamiliarSkeletonHorse {
    public static void register() {
        // The bus comes from FMLJavaModLoadingContext.get() at the moment of the call, so
        // register() relies on that context being available; the event carries the values 30.0f
        // and 55, UNIQUE rarity and one texture.
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton_horse"),
                ModEntityTypes.FAMILIAR_SKELETON_HORSE_ENTITY,
                "The Spectral Steed",
                FamiliarRarity.UNIQUE,
                30.0f,
                55,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/unique/familiar_skeleton_horse.png")),
                "familiar.minecraftfamiliarspack.FamiliarSkeletonHorse.description"));
    }
}
