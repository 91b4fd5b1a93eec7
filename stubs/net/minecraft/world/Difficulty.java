// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world;

/** The game difficulty, with its id. */
public enum Difficulty {
    /**
     * No PEACEFUL, unlike vanilla.
     */
    EASY(1), NORMAL(2), HARD(3);

    private final int id;

    Difficulty(int id) {
        this.id = id;
    }

    /** getId */
    public int m_19028_() {
        return id;
    }
}
