// Stand-in for the familiars API (the mod that loads this one): data handlers by id; on logout each saves into a tag the API keeps for the player (stored in the player's persistent data under "FamiliarsAPIData" and in memory by player id); loadAll hands the tags back.
package net.eltario.familiarsreimaginedapi.familiars.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarDataHandler;

public class FamiliarDataHandlerRegistry {
    public static final String DATA_KEY = "FamiliarsAPIData";

    private static final Map<ResourceLocation, IFamiliarDataHandler> HANDLERS = new LinkedHashMap<>();
    /** Player -> handler id -> the tag saved last. */
    private static final Map<UUID, Map<ResourceLocation, CompoundTag>> SAVED = new HashMap<>();

    public static synchronized void registerHandler(ResourceLocation id, IFamiliarDataHandler handler) {
        HANDLERS.put(id, handler);
    }

    public static synchronized Map<ResourceLocation, IFamiliarDataHandler> getHandlers() {
        return Map.copyOf(HANDLERS);
    }

    /** Each handler saves the player's data into a fresh tag, kept by the API. */
    public static synchronized void saveAll(ServerPlayer player) {
        CompoundTag all = player.getPersistentData().m_128469_(DATA_KEY);
        Map<ResourceLocation, CompoundTag> saved = SAVED.computeIfAbsent(player.m_142081_(), k -> new HashMap<>());
        for (Map.Entry<ResourceLocation, IFamiliarDataHandler> entry : HANDLERS.entrySet()) {
            CompoundTag tag = new CompoundTag();
            try {
                entry.getValue().saveData(player, tag);
            } catch (RuntimeException e) {
                FamiliarsModLogger.logError("Saving " + entry.getKey() + " failed", e);
                continue;
            }
            saved.put(entry.getKey(), tag);
            all.m_128365_(entry.getKey().toString(), tag);
        }
        player.getPersistentData().m_128365_(DATA_KEY, all);
    }

    /** Hands each handler the tag saved for the player (from memory, else from the player's persistent data). */
    public static synchronized void loadAll(ServerPlayer player) {
        Map<ResourceLocation, CompoundTag> saved = SAVED.get(player.m_142081_());
        CompoundTag all = player.getPersistentData().m_128469_(DATA_KEY);
        for (Map.Entry<ResourceLocation, IFamiliarDataHandler> entry : HANDLERS.entrySet()) {
            CompoundTag tag = saved != null ? saved.get(entry.getKey()) : null;
            if (tag == null && all.m_128441_(entry.getKey().toString())) {
                tag = all.m_128469_(entry.getKey().toString());
            }
            if (tag == null) continue;
            try {
                entry.getValue().loadData(player, tag);
            } catch (RuntimeException e) {
                FamiliarsModLogger.logError("Loading " + entry.getKey() + " failed", e);
            }
        }
    }

    /** The tag saved last for the player by the handler, or null. */
    public static synchronized CompoundTag getSavedData(UUID playerId, ResourceLocation handlerId) {
        Map<ResourceLocation, CompoundTag> saved = SAVED.get(playerId);
        return saved == null ? null : saved.get(handlerId);
    }
}
