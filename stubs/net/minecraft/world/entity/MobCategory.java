// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

/** Mob spawning categories; friendly ones are not hostile. */
public enum MobCategory {
    /**
     * Fewer categories than Minecraft's, no spawn caps.
     */
    MONSTER("monster", false), CREATURE("creature", true),
    WATER_AMBIENT("water_ambient", true), MISC("misc", true);

    private final String name;
    private final boolean friendly;

    MobCategory(String name, boolean friendly) {
        this.name = name;
        this.friendly = friendly;
    }

    /** isFriendly */
    public boolean m_21609_() {
        return friendly;
    }
}
