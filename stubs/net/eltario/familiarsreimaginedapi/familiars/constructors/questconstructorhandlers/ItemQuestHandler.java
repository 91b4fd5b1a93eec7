// Stand-in for the familiars API (the mod that loads this one): item sets that item quests accept (every flower, every block item), built from the item registry.
package net.eltario.familiarsreimaginedapi.familiars.constructors.questconstructorhandlers;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemQuestHandler {
    /** Vanilla flowers (small and tall) by item id. */
    private static final List<String> FLOWER_IDS = List.of(
            "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose",
            "sunflower", "lilac", "rose_bush", "peony", "flowering_azalea", "spore_blossom");

    /** Every registered flower item. */
    public static Set<Item> ALL_FLOWERS() {
        Set<Item> flowers = new LinkedHashSet<>();
        for (String id : FLOWER_IDS) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
            if (item != null) flowers.add(item);
        }
        return flowers;
    }

    /** Every registered item that places a block: a block item, or an item registered under the id of a block. */
    public static Set<Item> ALL_BLOCKS() {
        Set<Item> blocks = new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, Item> entry : ForgeRegistries.ITEMS.getEntries()) {
            if ("air".equals(entry.getKey().m_135815_())) continue;
            if (entry.getValue() instanceof BlockItem || ForgeRegistries.BLOCKS.containsKey(entry.getKey())) {
                blocks.add(entry.getValue());
            }
        }
        return blocks;
    }
}
