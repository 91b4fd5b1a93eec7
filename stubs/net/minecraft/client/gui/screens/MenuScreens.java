// Stand-in for Minecraft's client (net.minecraft.client.gui.screens): keeps menu type -> screen constructor and opens the screen for a menu.
package net.minecraft.client.gui.screens;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    /**
     * register: a second registration for the same type is refused, as the game does. The screen
     * type is bounded by Screen only (not also MenuAccess): with the intersection bound javac cannot
     * type an implicitly typed lambda constructor, which is how the program registers its screen.
     */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type,
            ScreenConstructor<M, U> constructor) {
        if (SCREENS.containsKey(type)) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
        SCREENS.put(type, constructor);
    }

    /**
     * Host hook: opens the registered screen for a menu the server opened (in one JVM the client
     * shows the very same menu object). Returns the screen, now current on the client, or null
     * when no screen is registered for the menu's type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen open(AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        ScreenConstructor constructor = SCREENS.get(menu.m_6772_());
        if (constructor == null) {
            return null;
        }
        Screen screen = constructor.m_96214_(menu, playerInventory, title);
        Minecraft.m_91087_().m_91152_(screen);
        return screen;
    }

    /** Host hook (as forge's openGui uses it): opens the registered screen of {@code type} over a menu already made. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen openScreen(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) {
            return null;
        }
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = constructor.m_96214_(menu, mc.f_91074_.m_150109_(), title);
        mc.m_91152_(screen);
        return screen;
    }

    /** create: makes the type's menu for the local player and opens its registered screen; nothing when none is registered. */
    public static <T extends AbstractContainerMenu> void m_96201_(MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
        // A null or unregistered type is skipped silently here, where the game logs a warning.
        if (type == null || !SCREENS.containsKey(type)) {
            return;
        }
        T menu = type.m_39985_(containerId, minecraft.f_91074_.m_150109_());
        // The player's open container menu is left unchanged here; the game sets it to the
        // screen's menu before showing the screen.
        openScreen(type, menu, title);
    }

    public static boolean hasScreen(MenuType<?> type) {
        return SCREENS.containsKey(type);
    }

    /** The registrations, by menu type (readable for tests). */
    public static Map<MenuType<?>, ScreenConstructor<?, ?>> screens() {
        return Collections.unmodifiableMap(SCREENS);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        /** create */
        U m_96214_(T menu, Inventory playerInventory, Component title);
    }
}
