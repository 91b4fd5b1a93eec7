// Stand-in for Minecraft (net.minecraft): a villager's biome type.

package net.minecraft.world.entity.npc;

/**
 * Only PLAINS exists here.
 */
public final class VillagerType {
    /** PLAINS */
    public static final VillagerType f_35821_ = new VillagerType("plains");

    private final String name;

    private VillagerType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
