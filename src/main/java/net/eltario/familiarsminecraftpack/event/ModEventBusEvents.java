/*
 * Supplies default attribute sets for the mod's living entity types when Forge posts
 * EntityAttributeCreationEvent on the mod event bus during loading. The single handler resolves
 * each type from ModEntityTypes and hands it to the event paired with an attribute set.
 * Seventy-nine familiar types all share the set built by BaseFamiliarEntity.setAttributes(). The
 * remaining twenty-three summon and boss types each take the set from their own class's static
 * setAttributes(). An entity type registered elsewhere but left out here gets no default
 * attributes from this handler, so every new living type needs its own line.
 */
package net.eltario.familiarsminecraftpack.event;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.BossEvokerEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.ExtremeRaidGolemEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.GiantBossSpiderEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.IronGolemRaidEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.RaidZoglinEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.BabyHoglinSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.BabyPiglinSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.CreeperSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.DiveBombPhantomEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.DrownedSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.GhastTurretEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.GoldenFrenzySummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LavaSlimeMinionEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LlamaTrioEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.PillagerSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SkeletonTrioEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SlimeMinionEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SpiderMinionEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.VexSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.VindicatorSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WitherSkeletonHeraldEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WolfSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.ZoglinSummonEntity;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEventBusEvents {

    /**
     * Must stay public and static, because the annotation registers the class itself rather than
     * an instance. Forge chooses which event to deliver from the single parameter type.
     */
    @SubscribeEvent
    public static void entityAttributeEvent(EntityAttributeCreationEvent event) {
        // get() resolves the registered EntityType. This works here because entity registration
        // has finished before this event is posted. The raw (EntityType) cast drops the generic
        // type, so the compiler no longer checks that the entry is a living-entity type.
        event.put((EntityType) ModEntityTypes.NAVI_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // Each call names its own type, so the order of lines has no effect on the result.
        // setAttributes() is called again for every type instead of being kept in a local
        // variable.
        event.put((EntityType) ModEntityTypes.ONE_UP_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_BAT_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_CAT_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_CHICKEN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_COW_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_HUSK_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // To give one familiar different stats, replace only its
        // BaseFamiliarEntity.setAttributes() argument with a set built for that type. The other
        // familiar lines keep the shared base values.
        event.put((EntityType) ModEntityTypes.FAMILIAR_IRON_GOLEM_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_PIG_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_RABBIT_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SALMON_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SLIME_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SQUID_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_ZOMBIE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // FAMILIAR_ZOMBIE_VILLAGER_ENTITY and FAMILIAR_ZOMBIE_ENTITY are separate registry
        // entries. Each needs its own line even though both receive the same base attribute set.
        event.put((EntityType) ModEntityTypes.FAMILIAR_ZOMBIE_VILLAGER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_BEE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_COD_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_CREEPER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_DROWNED_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_ENDERMAN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_GHAST_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_GUARDIAN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_HORSE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_PIGLIN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_PILLAGER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SHEEP_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SKELETON_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SNOW_GOLEM_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SPIDER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_STRAY_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_STRIDER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_VILLAGER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_WITCH_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_WOLF_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // Entries are listed in no alphabetical or grouped order. Search the whole method before
        // adding a type so that it is not put twice.
        event.put((EntityType) ModEntityTypes.FAMILIAR_GLOWSQUID_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_DONKEY_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_PARROT_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_TURTLE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_BLAZE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_GOAT_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_LLAMA_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_TROPICAL_FISH_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_RAVAGER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_HOGLIN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_DOLPHIN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_CAVE_SPIDER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_PUFFERFISH_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // FAMILIAR_ZOMBIFIED_PIGLIN_ENTITY, FAMILIAR_PIGLIN_ENTITY and
        // FAMILIAR_PIGLIN_BRUTE_ENTITY are three distinct types, each registered once in this
        // method.
        event.put((EntityType) ModEntityTypes.FAMILIAR_ZOMBIFIED_PIGLIN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_AXOLOTL_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_FOX_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_OCELOT_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_PANDA_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_POLAR_BEAR_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_PIGLIN_BRUTE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_PHANTOM_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_WANDERING_TRADER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SHULKER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_WITHER_SKELETON_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SILVERFISH_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_MAGMA_CUBE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_VINDICATOR_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_MOOSHROOM_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // FAMILIAR_ENDER_DRAGON_ENTITY and FAMILIAR_WITHER_ENTITY get the same base set as every
        // other familiar here. No line in this method scales their attributes up.
        event.put((EntityType) ModEntityTypes.FAMILIAR_ENDER_DRAGON_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_WITHER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_ELDER_GUARDIAN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_EVOKER_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // FAMILIAR_BROWN_MOOSHROOM_ENTITY is its own registry entry apart from
        // FAMILIAR_MOOSHROOM_ENTITY above, so it needs a separate put.
        event.put((EntityType) ModEntityTypes.FAMILIAR_BROWN_MOOSHROOM_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_ENDERMITE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_MULE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SKELETON_HORSE_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_TRADER_LLAMA_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_VEX_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_ZOGLIN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // The jockey entries, from here to FAMILIAR_STRIDER_JOCKEY_ENTITY, are each one registry
        // entry. Each gets a single attribute set just like the simpler familiars.
        event.put((EntityType) ModEntityTypes.FAMILIAR_CHICKEN_JOCKEY_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_HOGLIN_JOCKEY_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_RAVAGER_JOCKEY_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SKELETON_HORSEMAN_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.FAMILIAR_SPIDER_JOCKEY_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // This is the last of the seventy-nine familiar lines, counted from FAMILIAR_NAVI...
        // onward through FAMILIAR_STRIDER_JOCKEY_ENTITY. Every one of them passes
        // BaseFamiliarEntity.setAttributes().
        event.put((EntityType) ModEntityTypes.FAMILIAR_STRIDER_JOCKEY_ENTITY.get(), BaseFamiliarEntity.setAttributes());
        // From here on, each type takes the set from the class with the matching name. Because of
        // the raw cast, pairing a registry entry with the wrong class still compiles, so check
        // both names whenever you edit a line.
        event.put((EntityType) ModEntityTypes.SKELETON_TRIO_ENTITY.get(),
                SkeletonTrioEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.VEX_SUMMON_ENTITY.get(),
                VexSummonEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.DROWNED_SUMMON_ENTITY.get(),
                DrownedSummonEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.WOLF_SUMMON_ENTITY.get(),
                WolfSummonEntity.setAttributes());
        // GHAST_TURRET_ENTITY is paired with GhastTurretEntity. The same rule holds for the other
        // summons: the registry field and the setAttributes() owner are edited as a pair.
        event.put((EntityType) ModEntityTypes.GHAST_TURRET_ENTITY.get(),
                GhastTurretEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.SLIME_MINION_ENTITY.get(),
                SlimeMinionEntity.setAttributes());
        // LAVA_SLIME_MINION_ENTITY uses LavaSlimeMinionEntity.setAttributes(), not
        // SlimeMinionEntity's. The two slime minions therefore keep separate attribute sets.
        event.put((EntityType) ModEntityTypes.LAVA_SLIME_MINION_ENTITY.get(),
                LavaSlimeMinionEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.LLAMA_TRIO_ENTITY.get(),
                LlamaTrioEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.CREEPER_SUMMON_ENTITY.get(),
                CreeperSummonEntity.setAttributes());
        // The registry field is DIVE_BOMB_PHANTOM, without the _ENTITY suffix the other entries
        // use. Search for it by that exact name.
        event.put((EntityType) ModEntityTypes.DIVE_BOMB_PHANTOM.get(),
                DiveBombPhantomEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.GOLDEN_FRENZY_SUMMON_ENTITY.get(),
                GoldenFrenzySummonEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.BABY_PIGLIN_SUMMON_ENTITY.get(),
                BabyPiglinSummonEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.BABY_HOGLIN_SUMMON_ENTITY.get(),
                BabyHoglinSummonEntity.setAttributes());
        // WITHER_SKELETON_HERALD_ENTITY is the last of the first run of summon-package classes.
        // Lines from the bosses package are mixed in after this point.
        event.put((EntityType) ModEntityTypes.WITHER_SKELETON_HERALD_ENTITY.get(),
                WitherSkeletonHeraldEntity.setAttributes());
        // IronGolemRaidEntity and ExtremeRaidGolemEntity below come from the bosses package. The
        // summon and boss lines are interleaved rather than grouped by package.
        event.put((EntityType) ModEntityTypes.IRON_GOLEM_RAID_ENTITY.get(),
                IronGolemRaidEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.EXTREME_RAID_GOLEM_ENTITY.get(),
                ExtremeRaidGolemEntity.setAttributes());
        // ZoglinSummonEntity is a summons-package class, while RAID_ZOGLIN_ENTITY on the next pair
        // of lines uses the bosses-package RaidZoglinEntity. Keep the two zoglin lines distinct.
        event.put((EntityType) ModEntityTypes.ZOGLIN_SUMMON_ENTITY.get(),
                ZoglinSummonEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.RAID_ZOGLIN_ENTITY.get(),
                RaidZoglinEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.PILLAGER_SUMMON_ENTITY.get(),
                PillagerSummonEntity.setAttributes());
        event.put((EntityType) ModEntityTypes.VINDICATOR_SUMMON_ENTITY.get(),
                VindicatorSummonEntity.setAttributes());
        // SpiderMinionEntity is the last summons-package class in the method. Only bosses-package
        // classes follow.
        event.put((EntityType) ModEntityTypes.SPIDER_MINION_ENTITY.get(),
                SpiderMinionEntity.setAttributes());
        // GiantBossSpiderEntity is one of the five bosses-package entries, along with
        // IronGolemRaid, ExtremeRaidGolem, RaidZoglin and BossEvoker.
        event.put((EntityType) ModEntityTypes.GIANT_BOSS_SPIDER_ENTITY.get(),
                GiantBossSpiderEntity.setAttributes());
        // This is the last of the twenty-three class-specific lines. The handler returns nothing,
        // so the event itself keeps every pairing passed to put.
        event.put((EntityType) ModEntityTypes.BOSS_EVOKER_ENTITY.get(),
                BossEvokerEntity.setAttributes());
    }
}
