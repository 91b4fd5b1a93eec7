// Stand-in for Minecraft (net.minecraft): the kinds of ground a mob may weigh when moving (kept as malus values only).

package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    WATER(8.0F),
    WATER_BORDER(8.0F),
    LAVA(-1.0F),
    DANGER_FIRE(8.0F),
    DAMAGE_FIRE(16.0F);

    private final float malus;

    BlockPathTypes(float malus) {
        this.malus = malus;
    }

    /** getMalus */
    public float m_77124_() {
        return this.malus;
    }
}
