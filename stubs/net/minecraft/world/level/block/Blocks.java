// Stand-in for Minecraft (net.minecraft): the block constants the program uses, distinct objects registered under their names.

package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_152480_ = register("light", new LightBlock(BlockBehaviour.Properties.m_60939_(Material.STRUCTURAL_AIR)));
    public static final Block f_152499_ = register("powder_snow", new Block(BlockBehaviour.Properties.m_60939_(Material.SNOW)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152538_ = register("block_152538", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152539_ = register("block_152539", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152549_ = register("block_152549", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152550_ = register("block_152550", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152551_ = register("block_152551", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152555_ = register("block_152555", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152559_ = register("block_152559", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152589_ = register("block_152589", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152594_ = register("block_152594", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152595_ = register("block_152595", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152596_ = register("block_152596", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_152597_ = register("block_152597", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_60939_(Material.WATER)));
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, BlockBehaviour.Properties.m_60939_(Material.LAVA)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_49998_ = register("block_49998", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_60939_(Material.AIR)));
    public static final Block f_50033_ = register("cobweb", new Block(BlockBehaviour.Properties.m_60939_(Material.WEB)));
    public static final Block f_50034_ = register("grass", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    public static final Block f_50035_ = register("fern", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    public static final Block f_50036_ = register("dead_bush", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    public static final Block f_50037_ = register("seagrass", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    public static final Block f_50038_ = register("tall_seagrass", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    public static final Block f_50041_ = register("white_wool", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOL)));
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50070_ = register("block_50070", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50071_ = register("block_50071", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50072_ = register("brown_mushroom", new MushroomBlock(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50073_ = register("red_mushroom", new MushroomBlock(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50080_ = register("obsidian", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50085_ = register("spawner", new SpawnerBlock(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50092_ = register("wheat", new BushBlock(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50093_ = register("farmland", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50094_ = register("furnace", new FurnaceBlock(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50111_ = register("block_50111", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50112_ = register("block_50112", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50113_ = register("block_50113", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50114_ = register("block_50114", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50115_ = register("block_50115", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50116_ = register("block_50116", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50117_ = register("block_50117", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50118_ = register("block_50118", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50119_ = register("block_50119", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50120_ = register("block_50120", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50121_ = register("block_50121", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50126_ = register("ice", new Block(BlockBehaviour.Properties.m_60939_(Material.ICE)));
    public static final Block f_50134_ = register("netherrack", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50135_ = register("soul_sand", new Block(BlockBehaviour.Properties.m_60939_(Material.SAND)));
    public static final Block f_50136_ = register("soul_soil", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50137_ = register("basalt", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50138_ = register("polished_basalt", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50141_ = register("glowstone", new Block(BlockBehaviour.Properties.m_60939_(Material.GLASS)));
    public static final Block f_50143_ = register("carved_pumpkin", new Block(BlockBehaviour.Properties.m_60939_(Material.VEGETABLE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50176_ = register("block_50176", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50177_ = register("block_50177", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50178_ = register("block_50178", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50179_ = register("block_50179", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50180_ = register("brown_mushroom_block", new HugeMushroomBlock(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50181_ = register("red_mushroom_block", new HugeMushroomBlock(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50182_ = register("mushroom_stem", new HugeMushroomBlock(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50187_ = register("attached_pumpkin_stem", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50188_ = register("attached_melon_stem", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50189_ = register("pumpkin_stem", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50190_ = register("melon_stem", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50191_ = register("vine", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    public static final Block f_50195_ = register("mycelium", new Block(BlockBehaviour.Properties.m_60939_(Material.GRASS)));
    public static final Block f_50197_ = register("nether_bricks", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50222_ = register("stone_bricks", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50225_ = register("chiseled_stone_bricks", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50226_ = register("infested_stone", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50227_ = register("infested_cobblestone", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50249_ = register("carrots", new BushBlock(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50250_ = register("potatoes", new BushBlock(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50255_ = register("brewing_stand", new Block(BlockBehaviour.Properties.m_60939_(Material.METAL)));
    public static final Block f_50256_ = register("cauldron", new Block(BlockBehaviour.Properties.m_60939_(Material.METAL)));
    public static final Block f_50259_ = register("end_stone", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50260_ = register("dragon_egg", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50262_ = register("block_50262", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50310_ = register("skeleton_skull", new Block(BlockBehaviour.Properties.m_60939_(Material.DECORATION)));
    public static final Block f_50311_ = register("skeleton_wall_skull", new Block(BlockBehaviour.Properties.m_60939_(Material.DECORATION)));
    public static final Block f_50322_ = register("anvil", new Block(BlockBehaviour.Properties.m_60939_(Material.METAL)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50331_ = register("block_50331", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50354_ = register("packed_ice", new Block(BlockBehaviour.Properties.m_60939_(Material.ICE)));
    public static final Block f_50355_ = register("sunflower", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50356_ = register("lilac", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50357_ = register("rose_bush", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50358_ = register("peony", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50359_ = register("tall_grass", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    public static final Block f_50360_ = register("large_fern", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50375_ = register("block_50375", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50377_ = register("prismarine", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50378_ = register("prismarine_bricks", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50379_ = register("dark_prismarine", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50380_ = register("prismarine_stairs", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50381_ = register("prismarine_brick_stairs", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50382_ = register("dark_prismarine_stairs", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50383_ = register("prismarine_slab", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50384_ = register("prismarine_brick_slab", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50385_ = register("dark_prismarine_slab", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50386_ = register("sea_lantern", new Block(BlockBehaviour.Properties.m_60939_(Material.GLASS)));
    public static final Block f_50440_ = register("grass_block", new Block(BlockBehaviour.Properties.m_60939_(Material.GRASS)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50444_ = register("block_50444", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50449_ = register("frosted_ice", new Block(BlockBehaviour.Properties.m_60939_(Material.ICE)));
    public static final Block f_50450_ = register("magma_block", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50451_ = register("nether_wart_block", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50452_ = register("red_nether_bricks", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50470_ = register("block_50470", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50493_ = register("dirt", new Block(BlockBehaviour.Properties.m_60939_(Material.DIRT)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(BlockBehaviour.Properties.m_60939_(Material.DIRT)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50547_ = register("block_50547", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50548_ = register("block_50548", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50549_ = register("block_50549", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50550_ = register("block_50550", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50551_ = register("block_50551", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50552_ = register("block_50552", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50553_ = register("block_50553", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50554_ = register("block_50554", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50555_ = register("block_50555", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50556_ = register("block_50556", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50557_ = register("block_50557", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50558_ = register("block_50558", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50559_ = register("block_50559", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50560_ = register("block_50560", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50561_ = register("block_50561", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50562_ = register("block_50562", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50563_ = register("block_50563", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50564_ = register("block_50564", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50565_ = register("block_50565", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50566_ = register("block_50566", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50567_ = register("sea_pickle", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50568_ = register("blue_ice", new Block(BlockBehaviour.Properties.m_60939_(Material.ICE)));
    public static final Block f_50575_ = register("kelp", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50576_ = register("kelp_plant", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50589_ = register("block_50589", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50590_ = register("block_50590", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50591_ = register("block_50591", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50592_ = register("block_50592", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50593_ = register("block_50593", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50594_ = register("block_50594", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50595_ = register("block_50595", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50596_ = register("block_50596", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50597_ = register("block_50597", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50598_ = register("block_50598", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50599_ = register("podzol", new Block(BlockBehaviour.Properties.m_60939_(Material.DIRT)));
    public static final Block f_50617_ = register("loom", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50618_ = register("barrel", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50619_ = register("smoker", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50620_ = register("blast_furnace", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50621_ = register("cartography_table", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50622_ = register("fletching_table", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50623_ = register("grindstone", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50624_ = register("lectern", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50625_ = register("smithing_table", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50652_ = register("cobblestone", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50653_ = register("twisting_vines_plant", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50654_ = register("crimson_roots", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50655_ = register("block_50655", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50656_ = register("block_50656", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50679_ = register("stonecutter", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50680_ = register("bell", new Block(BlockBehaviour.Properties.m_60939_(Material.METAL)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50685_ = register("block_50685", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50686_ = register("warped_stem", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50687_ = register("stripped_warped_stem", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50690_ = register("warped_nylium", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50691_ = register("warped_fungus", new BushBlock(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50692_ = register("warped_wart_block", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50693_ = register("warped_roots", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    public static final Block f_50694_ = register("nether_sprouts", new Block(BlockBehaviour.Properties.m_60939_(Material.REPLACEABLE_PLANT)));
    public static final Block f_50695_ = register("crimson_stem", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50696_ = register("stripped_crimson_stem", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50699_ = register("crimson_nylium", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50700_ = register("crimson_fungus", new BushBlock(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50702_ = register("weeping_vines", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50703_ = register("weeping_vines_plant", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    public static final Block f_50704_ = register("twisting_vines", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50706_ = register("block_50706", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50707_ = register("block_50707", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50708_ = register("block_50708", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50712_ = register("block_50712", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50713_ = register("block_50713", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50715_ = register("composter", new Block(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50717_ = register("bee_nest", new BeehiveBlock(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    public static final Block f_50718_ = register("beehive", new BeehiveBlock(BlockBehaviour.Properties.m_60939_(Material.WOOD)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50721_ = register("block_50721", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50722_ = register("block_50722", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50723_ = register("block_50723", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50730_ = register("blackstone", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50734_ = register("polished_blackstone", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50735_ = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50736_ = register("cracked_polished_blackstone_bricks", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    // name not known here; registered under a placeholder built from the field
    public static final Block f_50737_ = register("block_50737", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));
    public static final Block f_50752_ = register("bedrock", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE)));

    private static Block register(String name, Block block) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        block.setRegistryName(id);
        ForgeRegistries.BLOCKS.register(id, block);
        return block;
    }
}
