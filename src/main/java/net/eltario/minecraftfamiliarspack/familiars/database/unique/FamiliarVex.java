/*
 * Registers the vex familiar by posting one RegisterFamiliarEvent on the mod event bus when
 * register() runs; the class has no fields or other members.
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
public class FamiliarVex {
    public static void register() {
        // The bus is read from FMLJavaModLoadingContext.get() on each call, so register() depends
        // on that context being available; the event carries the values 20.0f and 20, UNIQUE
        // rarity and one texture.
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_vex"),
                ModEntityTypes.FAMILIAR_VEX_ENTITY,
                "The Cursed Spirit",
                FamiliarRarity.UNIQUE,
                20.0f,
                20,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/unique/familiar_vex.png")),
                "familiar.minecraftfamiliarspack.FamiliarVex.description"));
    }
}
