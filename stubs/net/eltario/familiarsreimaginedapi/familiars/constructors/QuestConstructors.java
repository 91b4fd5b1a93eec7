// Stand-in for the familiars API (the mod that loads this one): quest helpers used by rituals: the player's progress on a quest and the manual completion check.
package net.eltario.familiarsreimaginedapi.familiars.constructors;

import net.minecraft.world.entity.player.Player;
import net.eltario.factory.FamiliarDataFactory;

public class QuestConstructors {
    /** The player's progress on the quest (the highest over familiars sharing the quest name). */
    public static int getQuestProgressForActions(Player player, String questName) {
        return FamiliarDataFactory.getHighestQuestProgress(player, questName);
    }

    /** Completes the quest when its progress reached the target; returns whether it completed now. */
    public static boolean manualCompletionTrackerCheck(Player player, String questName, int targetProgress) {
        return FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, questName, targetProgress);
    }
}
