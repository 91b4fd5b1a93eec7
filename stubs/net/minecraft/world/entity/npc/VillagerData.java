// Stand-in for Minecraft (net.minecraft): a villager's type, profession and level (1..5).

package net.minecraft.world.entity.npc;

/**
 * An immutable record whose level is raised to at least 1; setting a level builds a new copy.
 */
public class VillagerData {
    private final VillagerType type;
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    /** getProfession */
    public VillagerProfession m_35571_() {
        return this.profession;
    }

    /** getLevel */
    public int m_35576_() {
        return this.level;
    }

    /** setLevel */
    public VillagerData m_35561_(int level) {
        return new VillagerData(this.type, this.profession, level);
    }
}
