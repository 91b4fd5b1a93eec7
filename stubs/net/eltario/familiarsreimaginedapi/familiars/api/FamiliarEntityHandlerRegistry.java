// Stand-in for the familiars API (the mod that loads this one): handlers told when a familiar entity they can handle is set up for its owner (summoned) or removed (dismissed).
package net.eltario.familiarsreimaginedapi.familiars.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarEntityHandler;

public class FamiliarEntityHandlerRegistry {
    private static final List<IFamiliarEntityHandler> HANDLERS = new CopyOnWriteArrayList<>();

    public static void registerHandler(IFamiliarEntityHandler handler) {
        if (handler != null && !HANDLERS.contains(handler)) HANDLERS.add(handler);
    }

    public static List<IFamiliarEntityHandler> getHandlers() {
        return List.copyOf(HANDLERS);
    }

    public static void setupEntity(LivingEntity familiar, Player player, ResourceLocation familiarId) {
        for (IFamiliarEntityHandler handler : HANDLERS) {
            try {
                if (handler.canHandle(familiar)) handler.onSetup(familiar, player, player.m_142081_(), familiarId);
            } catch (RuntimeException e) {
                FamiliarsModLogger.logError("Entity handler setup failed", e);
            }
        }
    }

    public static void removeEntity(LivingEntity familiar, Player player) {
        for (IFamiliarEntityHandler handler : HANDLERS) {
            try {
                if (handler.canHandle(familiar)) handler.onRemove(familiar, player);
            } catch (RuntimeException e) {
                FamiliarsModLogger.logError("Entity handler removal failed", e);
            }
        }
    }
}
