// Stand-in for Minecraft (net.minecraft): a villager's biome type.

package net.minecraft.world.entity.npc;

public final class VillagerType {
    public static final VillagerType f_35819_ = new VillagerType("desert");
    public static final VillagerType f_35820_ = new VillagerType("jungle");
    /** PLAINS */
    public static final VillagerType f_35821_ = new VillagerType("plains");
    public static final VillagerType f_35822_ = new VillagerType("savanna");
    public static final VillagerType f_35823_ = new VillagerType("snow");
    public static final VillagerType f_35824_ = new VillagerType("swamp");
    public static final VillagerType f_35825_ = new VillagerType("taiga");

    private final String name;

    private VillagerType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
