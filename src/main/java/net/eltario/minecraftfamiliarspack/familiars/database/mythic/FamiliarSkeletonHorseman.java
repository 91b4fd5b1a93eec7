/*
 * Declares the skeleton horseman to the familiar API. register() has to be invoked from elsewhere,
 * because this class declares no event listeners of its own. It builds one mythic
 * RegisterFamiliarEvent and posts it on the mod event bus.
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
public class FamiliarSkeletonHorseman {
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The texture list holds a single entry under textures/entity/familiars/mythic, which
        // matches the MYTHIC rarity passed here. List.of gives an immutable list, so adding
        // variant textures means adding entries in this call.
        RegisterFamiliarEvent familiarEvent = new RegisterFamiliarEvent(new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton_horseman"),
                ModEntityTypes.FAMILIAR_SKELETON_HORSEMAN_ENTITY,
                "The Dread Rider",
                FamiliarRarity.MYTHIC,
                30,
                75,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/mythic/familiar_skeleton_horseman.png")),
                "familiar.minecraftfamiliarspack.FamiliarSkeletonHorseman.description"
        );

        modEventBus.post(familiarEvent);
    }
}
