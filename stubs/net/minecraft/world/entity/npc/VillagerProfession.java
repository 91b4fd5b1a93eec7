// Stand-in for Minecraft (net.minecraft): a villager's profession.

package net.minecraft.world.entity.npc;

import net.minecraftforge.registries.ForgeRegistryEntry;

/**
 * Each profession here has only a name, which is also set as its registry name, while Minecraft's
 * also carries a job-site point of interest and a work sound.
 */
public class VillagerProfession extends ForgeRegistryEntry<VillagerProfession> {
    /** NONE */
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");
    /** ARMORER */
    public static final VillagerProfession f_35586_ = new VillagerProfession("armorer");
    /** BUTCHER */
    public static final VillagerProfession f_35587_ = new VillagerProfession("butcher");
    /** CARTOGRAPHER */
    public static final VillagerProfession f_35588_ = new VillagerProfession("cartographer");
    /** CLERIC */
    public static final VillagerProfession f_35589_ = new VillagerProfession("cleric");
    /** FARMER */
    public static final VillagerProfession f_35590_ = new VillagerProfession("farmer");
    /** FISHERMAN */
    public static final VillagerProfession f_35591_ = new VillagerProfession("fisherman");
    /** FLETCHER */
    public static final VillagerProfession f_35592_ = new VillagerProfession("fletcher");
    /** LEATHERWORKER */
    public static final VillagerProfession f_35593_ = new VillagerProfession("leatherworker");
    /** LIBRARIAN */
    public static final VillagerProfession f_35594_ = new VillagerProfession("librarian");
    /** MASON */
    public static final VillagerProfession f_35595_ = new VillagerProfession("mason");
    /** NITWIT */
    public static final VillagerProfession f_35596_ = new VillagerProfession("nitwit");
    /** SHEPHERD */
    public static final VillagerProfession f_35597_ = new VillagerProfession("shepherd");
    /** TOOLSMITH */
    public static final VillagerProfession f_35598_ = new VillagerProfession("toolsmith");
    /** WEAPONSMITH */
    public static final VillagerProfession f_35599_ = new VillagerProfession("weaponsmith");

    private final String name;

    public VillagerProfession(String name) {
        this.name = name;
        this.setRegistryName(name);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
