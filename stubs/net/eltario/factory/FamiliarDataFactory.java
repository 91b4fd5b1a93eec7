// Stand-in for the familiars API (the mod that loads this one): a player's familiar data: the summoned familiar, ability checks, and quest progress per player and quest (advancing, completing, resetting); completing a quest that unlocks its familiar (or a slot) unlocks it.
package net.eltario.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.eltario.familiarsreimaginedapi.FamiliarsReimaginedAPI;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarAbilityRunner;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;

public class FamiliarDataFactory {
    /** Progress of one quest for one player. */
    public static final class QuestState {
        public int progress;
        public boolean completed;

        QuestState(int progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            return progress + (completed ? " (completed)" : "");
        }
    }

    /** Player -> "familiarId#questName" -> state. */
    private static final Map<UUID, Map<String, QuestState>> QUESTS = new HashMap<>();

    static {
        FamiliarsReimaginedAPI.init();
    }

    // ---- summoned familiar -------------------------------------------------------------------

    public static ResourceLocation getActiveFamiliarId(Player player) {
        return player == null ? null : FamiliarSummonHandler.getActiveFamiliarId(player.m_142081_());
    }

    public static boolean hasActiveFamiliar(Player player) {
        return getActiveFamiliarId(player) != null;
    }

    public static boolean hasFamiliarUnlocked(UUID playerId, ResourceLocation familiarId) {
        return FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, familiarId);
    }

    // ---- abilities ---------------------------------------------------------------------------

    /**
     * Whether an ability handler should go on: server side, the player's summoned familiar has
     * the ability, and its slot is open for the player.
     */
    public static boolean zInitializePreemptiveAbilityChecks(Player player, String abilityName) {
        if (player == null || player.f_19853_ == null || player.f_19853_.f_46443_) return false;
        ResourceLocation active = getActiveFamiliarId(player);
        if (active == null) return false;
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(active);
        if (data == null) return false;
        FamiliarRegistryAPI.AbilityData ability = data.getAbility(abilityName);
        if (ability == null) return false;
        return FamiliarAbilityRunner.isUsable(player, ability);
    }

    /**
     * Runs a custom ability's action when the player may use it and it is off cooldown; the
     * ability's cooldown (from its annotation) then starts. Returns whether the action ran.
     */
    public static boolean triggerCustomAbility(Player player, String abilityName, Runnable action) {
        if (!zInitializePreemptiveAbilityChecks(player, abilityName)) return false;
        if (CooldownFactory.isOnCooldown(player, abilityName)) return false;
        action.run();
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(getActiveFamiliarId(player));
        FamiliarRegistryAPI.AbilityData ability = data == null ? null : data.getAbility(abilityName);
        if (ability != null && ability.cooldown > 0) {
            CooldownFactory.setCooldown(player, abilityName, ability.cooldown);
        }
        return true;
    }

    // ---- quests ------------------------------------------------------------------------------

    /**
     * Whether a quest handler should go on for this player: server side, the quest exists and is
     * not complete; a quest that unlocks its familiar needs the familiar still locked, a quest that
     * unlocks a slot needs the familiar unlocked and the slot still closed; any other quest is
     * open until completed.
     */
    public static boolean zInitializePreemptiveQuestChecks(Player player, String questName) {
        if (player == null || player.f_19853_ == null || player.f_19853_.f_46443_) return false;
        FamiliarRegistryAPI.QuestData quest = findQuest(player, questName);
        if (quest == null) return false;
        return questOpen(player, quest);
    }

    /** As above; a cancelled event also stops the handler. */
    public static boolean zInitializePreemptiveQuestChecks(Player player, String questName, Event event) {
        if (event != null && event.isCancelable() && event.isCanceled()) return false;
        return zInitializePreemptiveQuestChecks(player, questName);
    }

    /** Adds increment (capped at target, not below 0) without completing; true when the progress changed. */
    public static boolean zTRACKER_NoCompletion(Player player, String questName, int increment, int target) {
        FamiliarRegistryAPI.QuestData quest = findQuest(player, questName);
        if (quest == null) return false;
        QuestState state = state(player.m_142081_(), quest);
        if (state.completed) return false;
        int next = Math.max(0, Math.min(target, state.progress + increment));
        if (next == state.progress) return false;
        state.progress = next;
        return true;
    }

    /** Like zTRACKER_NoCompletion, for a quest tied to an ability slot: it only counts while its familiar is summoned. */
    public static boolean zTRACKER_NoCompletion_AbilitySlotSpecific(Player player, String questName, int increment, int target) {
        FamiliarRegistryAPI.QuestData quest = findQuest(player, questName);
        if (quest == null) return false;
        if (!quest.familiarId.equals(getActiveFamiliarId(player)) && !FamiliarAdminMode.isAdminMode()) return false;
        return zTRACKER_NoCompletion(player, questName, increment, target);
    }

    /** Sets the progress to value (capped at the quest's target) without completing; true when it changed. */
    public static boolean zTRACKER_NoCompletion_SetDirectValue(Player player, String questName, int value) {
        FamiliarRegistryAPI.QuestData quest = findQuest(player, questName);
        if (quest == null) return false;
        QuestState state = state(player.m_142081_(), quest);
        if (state.completed) return false;
        int next = Math.max(0, Math.min(quest.target, value));
        if (next == state.progress) return false;
        state.progress = next;
        return true;
    }

    /** Completes the quest when its progress has reached target; true when it completed now. */
    public static boolean zTRACKER_ManualCompletionCheck(Player player, String questName, int target) {
        FamiliarRegistryAPI.QuestData quest = findQuest(player, questName);
        if (quest == null) return false;
        QuestState state = state(player.m_142081_(), quest);
        if (state.completed) return false;
        if (currentProgress(player, quest, state) < target) return false;
        completeQuest(player, quest);
        return true;
    }

    /** Puts an unfinished quest's progress back to its start; true when there was progress to clear. */
    public static boolean zTRACKER_ResetQuestProgress(Player player, String questName, ResourceLocation familiarId) {
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
        FamiliarRegistryAPI.QuestData quest = data != null ? data.getQuest(questName) : findQuest(player, questName);
        if (quest == null) return false;
        QuestState state = state(player.m_142081_(), quest);
        if (state.completed || state.progress == quest.startValue) return false;
        state.progress = quest.startValue;
        return true;
    }

    /** The player's progress on the quest; over familiars sharing the quest name, the highest. */
    public static int getHighestQuestProgress(Player player, String questName) {
        int best = 0;
        for (FamiliarRegistryAPI.QuestData quest : questsNamed(questName)) {
            best = Math.max(best, currentProgress(player, quest, state(player.m_142081_(), quest)));
        }
        return best;
    }

    public static int getQuestProgress(UUID playerId, ResourceLocation familiarId, String questName) {
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
        if (data == null) return 0;
        FamiliarRegistryAPI.QuestData quest = data.getQuest(questName);
        if (quest == null) return 0;
        return state(playerId, quest).progress;
    }

    public static boolean isQuestCompleted(UUID playerId, ResourceLocation familiarId, String questName) {
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
        FamiliarRegistryAPI.QuestData quest = data == null ? null : data.getQuest(questName);
        return quest != null && state(playerId, quest).completed;
    }

    /**
     * Marks the quest complete (progress to its target); a quest that unlocks its familiar
     * unlocks it, one that unlocks a slot opens the slot; the player is told.
     */
    public static void completeQuest(Player player, FamiliarRegistryAPI.QuestData quest) {
        QuestState state = state(player.m_142081_(), quest);
        if (state.completed) return;
        state.completed = true;
        state.progress = Math.max(state.progress, quest.target);
        String name = FamiliarRegistryAPI.getGlobalFamiliarDisplayName(quest.familiarId);
        if (quest.unlocksFamiliar) {
            if (FamiliarUnlockManager.getInstance().unlockFamiliar(player.m_142081_(), quest.familiarId)) {
                MethodCreationFactory.displayPlayerMessage(player, "Familiar unlocked: " + name, ChatFormatting.GOLD);
            }
        }
        if (quest.unlocksSlot > 0) {
            if (FamiliarUnlockManager.getInstance().unlockSlot(player.m_142081_(), quest.familiarId, quest.unlocksSlot)) {
                MethodCreationFactory.displayPlayerMessage(player, name + ": ability slot " + quest.unlocksSlot + " unlocked", ChatFormatting.GOLD);
            }
        }
        FamiliarsModLogger.logInfo("Quest " + quest + " completed by " + player.m_142081_());
    }

    /**
     * Item quests count the quest's items in the player's inventory (called every second); one
     * not marked for a manual completion check completes once the count reaches its target.
     */
    public static void updateItemQuests(Player player) {
        for (FamiliarRegistryAPI.FamiliarData data : FamiliarRegistryAPI.getAllFamiliars()) {
            for (FamiliarRegistryAPI.QuestData quest : data.getQuests()) {
                if (!quest.isItemQuest()) continue;
                QuestState state = state(player.m_142081_(), quest);
                if (state.completed || !questOpen(player, quest)) continue;
                state.progress = Math.min(quest.target, countItems(player, quest));
                if (!quest.manualCompletion && state.progress >= quest.target) {
                    completeQuest(player, quest);
                }
            }
        }
    }

    // ---- internals ---------------------------------------------------------------------------

    private static boolean questOpen(Player player, FamiliarRegistryAPI.QuestData quest) {
        UUID playerId = player.m_142081_();
        if (state(playerId, quest).completed) return false;
        boolean unlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, quest.familiarId);
        if (quest.unlocksFamiliar) {
            return !unlocked;
        }
        if (quest.unlocksSlot > 0) {
            if (!unlocked && !FamiliarAdminMode.isAdminMode()) return false;
            return !FamiliarUnlockManager.getInstance().isSlotUnlocked(playerId, quest.familiarId, quest.unlocksSlot);
        }
        // A quest that unlocks nothing itself (its handler unlocks through a ritual) stays open
        // until it is completed.
        return true;
    }

    private static int currentProgress(Player player, FamiliarRegistryAPI.QuestData quest, QuestState state) {
        if (quest.isItemQuest() && !state.completed && player != null) {
            state.progress = Math.max(state.progress, Math.min(quest.target, countItems(player, quest)));
        }
        return state.progress;
    }

    @SuppressWarnings("unchecked")
    private static int countItems(Player player, FamiliarRegistryAPI.QuestData quest) {
        Set<Item> items;
        try {
            items = (Set<Item>) quest.method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            FamiliarsModLogger.logError("Item quest " + quest + " failed", e);
            return 0;
        }
        if (items == null || items.isEmpty()) return 0;
        int count = 0;
        var inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && items.contains(stack.m_41720_())) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static QuestState state(UUID playerId, FamiliarRegistryAPI.QuestData quest) {
        synchronized (QUESTS) {
            return QUESTS.computeIfAbsent(playerId, k -> new HashMap<>())
                    .computeIfAbsent(quest.familiarId + "#" + quest.name, k -> new QuestState(quest.startValue));
        }
    }

    private static List<FamiliarRegistryAPI.QuestData> questsNamed(String questName) {
        List<FamiliarRegistryAPI.QuestData> found = new ArrayList<>();
        for (FamiliarRegistryAPI.FamiliarData data : FamiliarRegistryAPI.getAllFamiliars()) {
            FamiliarRegistryAPI.QuestData quest = data.getQuest(questName);
            if (quest != null) found.add(quest);
        }
        return found;
    }

    /**
     * The quest a handler means by name: the only one so named, else the one declared by the
     * calling class, else the summoned familiar's, else the first still open.
     */
    public static FamiliarRegistryAPI.QuestData findQuest(Player player, String questName) {
        List<FamiliarRegistryAPI.QuestData> found = questsNamed(questName);
        if (found.isEmpty()) return null;
        if (found.size() == 1) return found.get(0);
        Class<?> caller = callerClass();
        if (caller != null) {
            for (FamiliarRegistryAPI.QuestData quest : found) {
                if (quest.method != null && quest.method.getDeclaringClass() == caller) return quest;
            }
        }
        ResourceLocation active = getActiveFamiliarId(player);
        for (FamiliarRegistryAPI.QuestData quest : found) {
            if (quest.familiarId.equals(active)) return quest;
        }
        for (FamiliarRegistryAPI.QuestData quest : found) {
            if (!state(player.m_142081_(), quest).completed) return quest;
        }
        return found.get(0);
    }

    private static Class<?> callerClass() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass)
                .filter(c -> !c.getName().startsWith("net.eltario.factory.")
                        && !c.getName().startsWith("net.eltario.familiarsreimaginedapi."))
                .findFirst().orElse(null));
    }
}
