package net.eltario.familiarsminecraftpack.test;

import net.minecraftforge.fml.common.Mod;

/**
 * Represents the Quest aspect of the Stick Knight familiar.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class QuestClass {
    // Quest color constants
    private static final int QUEST_COLOR = 0x8B4513;

    // Tick interval for quest checking
    private static final int DEFAULT_TICK_INTERVAL = 20; // Check quests every second

    // Quest IDs
    private static final String HOLD_STICK_QUEST_ID = "holdStickQuest";
    /**
     * Quest IDs act as keys and must stay distinct from each other.
     */
    private static final String COLLECT_STICKS_QUEST_ID = "collectSticksQuest";
    private static final String WALK_WITH_STICK_QUEST_ID = "walkWithStickQuest";

    // Target values for quests
    private static final int HOLD_STICK_TARGET = 60; // 3 seconds
    /**
     * Counts sticks collected, not ticks.
     */
    private static final int COLLECT_STICKS_TARGET = 10; // 10 sticks
    /**
     * Tracked from the stored last X and Z, so it measures horizontal distance only.
     */
    private static final int WALK_WITH_STICK_TARGET = 100; // Walk 100 blocks

    // NBT tag names for persistent data
    private static final String LAST_X_KEY = "lastX";
    /**
     * Renaming these NBT keys orphans data already saved under the old names.
     */
    private static final String LAST_Z_KEY = "lastZ";
}
