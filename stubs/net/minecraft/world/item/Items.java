// Stand-in for Minecraft (net.minecraft): the item constants the program uses, distinct objects registered under their names.

package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_151056_ = register("glow_ink_sac", new Item(new Item.Properties()));
    public static final Item f_151057_ = register("axolotl_bucket", new BucketItem(new Item.Properties().m_41487_(1)));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_41832_ = register("item_41832", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_41870_ = register("item_41870", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_41904_ = register("item_41904", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_41905_ = register("item_41905", new Item(new Item.Properties()));
    public static final Item f_41911_ = register("bamboo", new Item(new Item.Properties()));
    public static final Item f_41912_ = register("gold_block", new Item(new Item.Properties()));
    public static final Item f_41939_ = register("dandelion", new Item(new Item.Properties()));
    public static final Item f_41952_ = register("brown_mushroom", new Item(new Item.Properties()));
    public static final Item f_41953_ = register("red_mushroom", new Item(new Item.Properties()));
    public static final Item f_41954_ = register("crimson_fungus", new Item(new Item.Properties()));
    public static final Item f_41955_ = register("warped_fungus", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_41956_ = register("item_41956", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_41957_ = register("item_41957", new Item(new Item.Properties()));
    public static final Item f_41999_ = register("obsidian", new Item(new Item.Properties()));
    public static final Item f_42009_ = register("chest", new Item(new Item.Properties()));
    public static final Item f_42022_ = register("brown_mushroom_block", new Item(new Item.Properties()));
    public static final Item f_42023_ = register("red_mushroom_block", new Item(new Item.Properties()));
    public static final Item f_42024_ = register("mushroom_stem", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42047_ = register("item_42047", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42049_ = register("item_42049", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42055_ = register("item_42055", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42093_ = register("item_42093", new Item(new Item.Properties()));
    public static final Item f_42110_ = register("emerald_block", new Item(new Item.Properties()));
    public static final Item f_42251_ = register("sea_lantern", new Item(new Item.Properties()));
    public static final Item f_42355_ = register("seagrass", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42384_ = register("iron_shovel", new DiggerItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42386_ = register("iron_axe", new AxeItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42387_ = register("iron_hoe", new DiggerItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(new Item.Properties().m_41503_(1561)));
    public static final Item f_42389_ = register("diamond_shovel", new DiggerItem(new Item.Properties().m_41503_(1561)));
    public static final Item f_42390_ = register("diamond_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(1561)));
    public static final Item f_42391_ = register("diamond_axe", new AxeItem(new Item.Properties().m_41503_(1561)));
    public static final Item f_42392_ = register("diamond_hoe", new DiggerItem(new Item.Properties().m_41503_(1561)));
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(new Item.Properties().m_41503_(2031)));
    public static final Item f_42396_ = register("netherite_axe", new AxeItem(new Item.Properties().m_41503_(2031)));
    public static final Item f_42399_ = register("bowl", new Item(new Item.Properties()));
    public static final Item f_42400_ = register("mushroom_stew", new Item(new Item.Properties().m_41487_(1).food(6, 0.6F)));
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties().food(5, 0.6F)));
    public static final Item f_42407_ = register("leather_helmet", new Item(new Item.Properties().m_41503_(55)));
    public static final Item f_42410_ = register("apple", new Item(new Item.Properties().food(4, 0.3F)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42419_ = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item f_42423_ = register("wooden_axe", new AxeItem(new Item.Properties().m_41503_(59)));
    public static final Item f_42428_ = register("stone_axe", new AxeItem(new Item.Properties().m_41503_(131)));
    public static final Item f_42433_ = register("golden_axe", new AxeItem(new Item.Properties().m_41503_(32)));
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().food(4, 1.2F)));
    public static final Item f_42437_ = register("enchanted_golden_apple", new Item(new Item.Properties().food(4, 1.2F)));
    public static final Item f_42446_ = register("bucket", new BucketItem(new Item.Properties().m_41487_(16)));
    public static final Item f_42447_ = register("water_bucket", new BucketItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42450_ = register("saddle", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42456_ = register("pufferfish_bucket", new BucketItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42457_ = register("salmon_bucket", new BucketItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42458_ = register("cod_bucket", new BucketItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42459_ = register("tropical_fish_bucket", new BucketItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42468_ = register("iron_helmet", new Item(new Item.Properties().m_41503_(165)));
    public static final Item f_42469_ = register("iron_chestplate", new Item(new Item.Properties().m_41503_(240)));
    public static final Item f_42470_ = register("iron_leggings", new Item(new Item.Properties().m_41503_(225)));
    public static final Item f_42471_ = register("iron_boots", new Item(new Item.Properties().m_41503_(195)));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42484_ = register("item_42484", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42485_ = register("item_42485", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42488_ = register("item_42488", new Item(new Item.Properties()));
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42516_ = register("item_42516", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42517_ = register("item_42517", new Item(new Item.Properties()));
    public static final Item f_42525_ = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item f_42526_ = register("cod", new Item(new Item.Properties().food(2, 0.1F)));
    public static final Item f_42527_ = register("salmon", new Item(new Item.Properties().food(2, 0.1F)));
    public static final Item f_42528_ = register("tropical_fish", new Item(new Item.Properties().food(1, 0.1F)));
    public static final Item f_42529_ = register("pufferfish", new Item(new Item.Properties().food(1, 0.1F)));
    public static final Item f_42532_ = register("ink_sac", new Item(new Item.Properties()));
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42541_ = register("item_42541", new Item(new Item.Properties()));
    public static final Item f_42542_ = register("magma_cream", new Item(new Item.Properties()));
    public static final Item f_42545_ = register("ender_eye", new Item(new Item.Properties()));
    public static final Item f_42574_ = register("shears", new Item(new Item.Properties().m_41503_(238)));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42579_ = register("item_42579", new Item(new Item.Properties()));
    public static final Item f_42581_ = register("chicken", new Item(new Item.Properties().food(2, 0.3F)));
    public static final Item f_42582_ = register("cooked_chicken", new Item(new Item.Properties().food(6, 0.6F)));
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties().food(4, 0.1F)));
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42588_ = register("item_42588", new Item(new Item.Properties()));
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42612_ = register("item_42612", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42613_ = register("item_42613", new Item(new Item.Properties()));
    public static final Item f_42615_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42619_ = register("carrot", new Item(new Item.Properties().food(3, 0.6F)));
    public static final Item f_42620_ = register("potato", new Item(new Item.Properties().food(1, 0.3F)));
    public static final Item f_42653_ = register("diamond_horse_armor", new Item(new Item.Properties().m_41503_(0)));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42656_ = register("item_42656", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42658_ = register("item_42658", new Item(new Item.Properties()));
    public static final Item f_42678_ = register("skeleton_skull", new Item(new Item.Properties()));
    public static final Item f_42679_ = register("wither_skeleton_skull", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42686_ = register("item_42686", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book", new Item(new Item.Properties().m_41487_(1)));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42691_ = register("item_42691", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42692_ = register("item_42692", new Item(new Item.Properties()));
    public static final Item f_42695_ = register("prismarine_shard", new Item(new Item.Properties()));
    public static final Item f_42696_ = register("prismarine_crystals", new Item(new Item.Properties()));
    public static final Item f_42713_ = register("trident", new Item(new Item.Properties().m_41503_(250)));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42716_ = register("item_42716", new Item(new Item.Properties()));
    public static final Item f_42717_ = register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
    public static final Item f_42730_ = register("shulker_shell", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42732_ = register("item_42732", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42735_ = register("item_42735", new Item(new Item.Properties()));
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42737_ = register("item_42737", new Item(new Item.Properties()));
    public static final Item f_42741_ = register("elytra", new Item(new Item.Properties().m_41503_(432)));
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1)));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42749_ = register("item_42749", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42754_ = register("item_42754", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42755_ = register("item_42755", new Item(new Item.Properties()));
    // name not known here; registered under a placeholder built from the field
    public static final Item f_42792_ = register("item_42792", new Item(new Item.Properties()));
    /** The item form of block f_50143_. */
    public static final Item BLOCK_ITEM_50143 = register("carved_pumpkin", new BlockItem(Blocks.f_50143_, new Item.Properties()));

    private static Item register(String name, Item item) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        item.setRegistryName(id);
        ForgeRegistries.ITEMS.register(id, item);
        return item;
    }
}
