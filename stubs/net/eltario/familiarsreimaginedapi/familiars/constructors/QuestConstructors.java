// Stand-in for the familiars API (the mod that loads this one): quest helpers used by rituals: the player's progress on a quest and the manual completion check (which also gives a familiar that no quest unlocks by itself).
package net.eltario.familiarsreimaginedapi.familiars.constructors;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;

public class QuestConstructors {
    /** The player's progress on the quest (the highest over familiars sharing the quest name). */
    public static int getQuestProgressForActions(Player player, String questName) {
        return FamiliarDataFactory.getHighestQuestProgress(player, questName);
    }

    /**
     * Completes the quest when its progress reached the target; returns whether it completed now.
     * This is the rituals' check: a familiar that no quest of its own unlocks (the classes that
     * declare no unlock rule) is given to the player when its ritual completes one of its quests.
     */
    public static boolean manualCompletionTrackerCheck(Player player, String questName, int targetProgress) {
        FamiliarRegistryAPI.QuestData quest = FamiliarDataFactory.findQuest(player, questName);
        if (!FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, questName, targetProgress)) return false;
        if (quest != null && quest.unlocksSlot == 0 && !unlockedByAQuest(quest.familiarId)
                && FamiliarUnlockManager.getInstance().unlockFamiliar(player.m_142081_(), quest.familiarId)) {
            MethodCreationFactory.displayPlayerMessage(player,
                    "Familiar unlocked: " + FamiliarRegistryAPI.getGlobalFamiliarDisplayName(quest.familiarId), ChatFormatting.GOLD);
        }
        return true;
    }

    private static boolean unlockedByAQuest(ResourceLocation familiarId) {
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
        return data != null && data.getQuests().stream().anyMatch(quest -> quest.unlocksFamiliar);
    }
}
