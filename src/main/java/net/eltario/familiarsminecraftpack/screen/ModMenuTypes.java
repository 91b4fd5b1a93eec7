package net.eltario.familiarsminecraftpack.screen;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.familiarsminecraftpack.screen.familiarmulemenu.FamiliarMuleInventoryMenu;

/**
 * Holds the deferred register for this mod's menu types; the client links each one to its screen
 * in client setup.
 */
public class ModMenuTypes {
    /**
     * The namespace must equal the mod id, or the menu is registered under another mod's name.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.CONTAINERS, "familiarsminecraftpack");

    // Familiar Mule Inventory Menu
    public static final RegistryObject<MenuType<FamiliarMuleInventoryMenu>> FAMILIAR_MULE_INVENTORY_MENU =
            registerMenuType(FamiliarMuleInventoryMenu::new, "familiar_mule_inventory_menu");

    /**
     * The factory is the menu's client-side constructor, which reads the extra data the server
     * sends when it opens the menu.
     */
    private static <T extends AbstractContainerMenu> RegistryObject<MenuType<T>> registerMenuType(IContainerFactory<T> factory, String name) {
        // The supplier is lazy, so the menu type is created when the registry event fires, not
        // when this class loads.
        return MENUS.register(name, () -> IForgeMenuType.create(factory));
    }

    /**
     * Call this once on the mod event bus during mod construction, or the menu type stays
     * unresolved.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
