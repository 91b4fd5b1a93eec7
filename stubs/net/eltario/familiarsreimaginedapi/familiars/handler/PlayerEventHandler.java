// Stand-in for the familiars API (the mod that loads this one): runs the registered login and logout hooks on Forge's login and logout events. Logout: onPreLogout, data handlers save, onSaveData, sequences stop, the familiar is dismissed (remembered for next login), onCleanup. Login: onPreLogin, the familiar summoned at logout comes back, data handlers load what they saved, onDataLoaded, onPostLogin.
package net.eltario.familiarsreimaginedapi.familiars.handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarDataHandlerRegistry;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarLoginHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarLogoutHandler;

public class PlayerEventHandler {
    private static final List<IFamiliarLoginHandler> LOGIN_HOOKS = new CopyOnWriteArrayList<>();
    private static final List<IFamiliarLogoutHandler> LOGOUT_HOOKS = new CopyOnWriteArrayList<>();
    /** Player -> the familiar that was summoned when they logged out. */
    private static final Map<UUID, ResourceLocation> SUMMONED_AT_LOGOUT = new HashMap<>();

    public static void registerFamiliarLoginHooks(IFamiliarLoginHandler handler) {
        if (handler != null && !LOGIN_HOOKS.contains(handler)) LOGIN_HOOKS.add(handler);
    }

    public static void registerFamiliarLogoutHooks(IFamiliarLogoutHandler handler) {
        if (handler != null && !LOGOUT_HOOKS.contains(handler)) LOGOUT_HOOKS.add(handler);
    }

    public static List<IFamiliarLoginHandler> getLoginHooks() {
        return List.copyOf(LOGIN_HOOKS);
    }

    public static List<IFamiliarLogoutHandler> getLogoutHooks() {
        return List.copyOf(LOGOUT_HOOKS);
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        LOGIN_HOOKS.forEach(safe(h -> h.onPreLogin(player)));
        ResourceLocation previous;
        synchronized (SUMMONED_AT_LOGOUT) {
            previous = SUMMONED_AT_LOGOUT.remove(player.m_142081_());
        }
        if (previous != null) {
            FamiliarSummonHandler.summonFamiliar(player, previous);
        }
        FamiliarDataHandlerRegistry.loadAll(player);
        LOGIN_HOOKS.forEach(safe(h -> h.onDataLoaded(player)));
        LOGIN_HOOKS.forEach(safe(h -> h.onPostLogin(player)));
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        LOGOUT_HOOKS.forEach(safe(h -> h.onPreLogout(player)));
        FamiliarDataHandlerRegistry.saveAll(player);
        LOGOUT_HOOKS.forEach(safe(h -> h.onSaveData(player)));
        FamiliarSequenceProcessor.stopAll(player);
        ResourceLocation active = FamiliarSummonHandler.getActiveFamiliarId(player.m_142081_());
        if (active != null) {
            synchronized (SUMMONED_AT_LOGOUT) {
                SUMMONED_AT_LOGOUT.put(player.m_142081_(), active);
            }
            FamiliarSummonHandler.dismissFamiliar(player);
        }
        LOGOUT_HOOKS.forEach(safe(h -> h.onCleanup(player)));
    }

    private static <T> Consumer<T> safe(Consumer<T> action) {
        return handler -> {
            try {
                action.accept(handler);
            } catch (RuntimeException e) {
                FamiliarsModLogger.logError("Familiar login/logout hook failed", e);
            }
        };
    }
}
