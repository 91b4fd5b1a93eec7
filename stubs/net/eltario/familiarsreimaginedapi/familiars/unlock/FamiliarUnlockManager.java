// Stand-in for the familiars API (the mod that loads this one): which familiars, and which of their ability slots, each player has unlocked.
package net.eltario.familiarsreimaginedapi.familiars.unlock;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;

public class FamiliarUnlockManager {
    private static final FamiliarUnlockManager INSTANCE = new FamiliarUnlockManager();

    private final Map<UUID, Set<ResourceLocation>> unlocked = new HashMap<>();
    private final Map<UUID, Map<ResourceLocation, Set<Integer>>> unlockedSlots = new HashMap<>();

    public static FamiliarUnlockManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isFamiliarUnlocked(UUID playerId, ResourceLocation familiarId) {
        if (playerId == null || familiarId == null) return false;
        Set<ResourceLocation> set = unlocked.get(playerId);
        return set != null && set.contains(familiarId);
    }

    /** Returns true when the familiar was not unlocked before. */
    public synchronized boolean unlockFamiliar(UUID playerId, ResourceLocation familiarId) {
        return unlocked.computeIfAbsent(playerId, k -> new LinkedHashSet<>()).add(familiarId);
    }

    public synchronized boolean lockFamiliar(UUID playerId, ResourceLocation familiarId) {
        Set<ResourceLocation> set = unlocked.get(playerId);
        Map<ResourceLocation, Set<Integer>> slots = unlockedSlots.get(playerId);
        if (slots != null) slots.remove(familiarId);
        return set != null && set.remove(familiarId);
    }

    /**
     * A slot is usable when some ability in it is unlocked by default and no quest that unlocks it
     * says it starts locked, or a quest (or the host) unlocked it for this player.
     */
    public synchronized boolean isSlotUnlocked(UUID playerId, ResourceLocation familiarId, int slot) {
        Map<ResourceLocation, Set<Integer>> slots = unlockedSlots.get(playerId);
        if (slots != null && slots.getOrDefault(familiarId, Set.of()).contains(slot)) return true;
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
        if (data == null) return false;
        for (FamiliarRegistryAPI.QuestData quest : data.getQuests()) {
            if (slot > 0 && quest.unlocksSlot == slot && !quest.slotUnlockedByDefault) return false;
        }
        boolean anyInSlot = false;
        for (FamiliarRegistryAPI.AbilityData ability : data.getAbilities()) {
            if (ability.slot != slot) continue;
            anyInSlot = true;
            if (ability.slotUnlockedByDefault) return true;
        }
        // Slot 0 (abilities with no slot) is always usable.
        return slot == 0 || !anyInSlot;
    }

    public synchronized boolean unlockSlot(UUID playerId, ResourceLocation familiarId, int slot) {
        return unlockedSlots.computeIfAbsent(playerId, k -> new HashMap<>())
                .computeIfAbsent(familiarId, k -> new LinkedHashSet<>()).add(slot);
    }
}
