// Stand-in for the familiars API (the mod that loads this one): world-level data the API keeps per player and familiar (a tag per pair), outliving the player's entity.
package net.eltario.familiarsreimaginedapi.familiars.quest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class QuestWorldDataManager {
    private static final QuestWorldDataManager INSTANCE = new QuestWorldDataManager();

    private final Map<UUID, Map<ResourceLocation, CompoundTag>> data = new HashMap<>();

    public static QuestWorldDataManager getInstance() {
        return INSTANCE;
    }

    /** The live tag kept for the player and familiar (created empty on first use). */
    public synchronized CompoundTag getFamiliarPersistentData(Player player, ResourceLocation familiarId) {
        return data.computeIfAbsent(player.m_142081_(), k -> new HashMap<>())
                .computeIfAbsent(familiarId, k -> new CompoundTag());
    }

    public synchronized void setFamiliarPersistentData(Player player, ResourceLocation familiarId, String key, int value) {
        getFamiliarPersistentData(player, familiarId).m_128405_(key, value);
    }

    public synchronized void clearFamiliarKeys(Player player, ResourceLocation familiarId, String... keys) {
        CompoundTag tag = getFamiliarPersistentData(player, familiarId);
        for (String key : keys) {
            tag.m_128473_(key);
        }
    }
}
