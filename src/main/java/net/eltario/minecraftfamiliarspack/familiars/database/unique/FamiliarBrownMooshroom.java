/*
 * Registers the brown mooshroom familiar with the familiars API by posting a single
 * RegisterFamiliarEvent; the class keeps no state and does nothing until register() is called.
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
public class FamiliarBrownMooshroom {
    public static void register() {
        // The bus is fetched from FMLJavaModLoadingContext.get() at call time, so register() has
        // to run while that loading context is available; each call posts a fresh event, so two
        // calls post the entry twice.
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_brown_mooshroom"),
                ModEntityTypes.FAMILIAR_BROWN_MOOSHROOM_ENTITY,
                "The Fungal Bovine",
                FamiliarRarity.UNIQUE,
                30.0f,
                60,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/unique/familiar_brown_mooshroom.png")),
                "familiar.minecraftfamiliarspack.FamiliarBrownMooshroom.description"));
    }
}
