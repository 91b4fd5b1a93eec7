/*
 * Declares the entity types this mod adds and queues them in a single Forge DeferredRegister for
 * the entity registry, under the "familiarsminecraftpack" namespace. Each public static field
 * pairs a registry name with a supplier lambda. The lambda builds an EntityType from a constructor
 * reference, a MobCategory and a chain of builder calls, and it runs only when Forge fires the
 * entity registry event, not when this class loads. The RegistryObject fields are the handles
 * other code uses to reach the built types, and they resolve only after that event. register has
 * to be called with the mod event bus during mod setup, before that event, or none of these types
 * ever exist.
 */
package net.eltario.familiarsminecraftpack.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.familiarsminecraftpack.entity.custom.ability.GiantEvokerFangEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.OblivionLanceSkullEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.RotatingGlowstoneEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.BossEvokerEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.ExtremeRaidGolemEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.GiantBossSpiderEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.IronGolemRaidEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.RaidZoglinEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.zoglin.RaidHoglinProjectile;
import net.eltario.familiarsminecraftpack.entity.custom.ability.dep.VariableCrystalEntity;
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
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarAxolotlEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBatEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBeeEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBlazeEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBrownMooshroomEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCatEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCaveSpiderEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarChickenEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarChickenJockeyEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCodEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCowEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCreeperEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarDolphinEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarDonkeyEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarDrownedEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarElderGuardianEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEnderDragonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEndermanEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEndermiteEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEvokerEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarFoxEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGhastEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGlowSquidEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGoatEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGuardianEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHoglinEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHoglinJockeyEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHorseEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHuskEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarIronGolemEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarLlamaEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMagmaCubeEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMooshroomEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMuleEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarOcelotEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPandaEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarParrotEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPhantomEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPigEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPiglinBruteEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPiglinEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPillagerEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPolarBearEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPufferfishEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarRabbitEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarRavagerEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarRavagerJockeyEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSalmonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSheepEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarShulkerEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSilverfishEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSkeletonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSkeletonHorseEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSkeletonHorsemanEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSlimeEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSnowGolemEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSpiderEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSpiderJockeyEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSquidEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarStrayEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarStriderEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarStriderJockeyEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarTraderLlamaEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarTropicalFishEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarTurtleEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarVexEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarVillagerEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarVindicatorEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWanderingTraderEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWitchEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWitherEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWitherSkeletonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWolfEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZoglinEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZombieEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZombieVillagerEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZombifiedPiglinEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.classic.NaviEntity;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.classic.OneUpEntity;

/**
 * Holds only static state: the register and one RegistryObject handle per entity type, so the
 * class is used without creating instances.
 */
public class ModEntityTypes {
   /**
    * ENTITY_TYPES must stay the first static field. Java runs static initializers from top to
    * bottom, and every field below calls ENTITY_TYPES.register while it initializes. If this field
    * moved lower, it would still be null at those calls and class loading would fail with a
    * NullPointerException. The namespace string given here becomes the prefix of every registry
    * name below, so "navi_entity" is registered as familiarsminecraftpack:navi_entity.
    */
   public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITIES, "familiarsminecraftpack");
   /**
    * The lambda is a Supplier, so its builder chain runs once, when Forge processes the entity
    * registry event, and not while this field initializes. NaviEntity::new is the constructor
    * reference handed to m_20704_ together with MobCategory.CREATURE. The string passed to
    * m_20712_ is built from the same namespace and path as the registry name, which gives
    * "familiarsminecraftpack:navi_entity". Keeping the register argument and the ResourceLocation
    * path identical keeps that string in step with the registered id.
    */
   public static final RegistryObject<EntityType<NaviEntity>> NAVI_ENTITY = ENTITY_TYPES.register("navi_entity", () -> {
      // The values used here are 0.1F and 0.1F for m_20699_, the argument-less m_20719_, and 3 for
      // m_20702_. Every familiar entry from here down to FAMILIAR_STRIDER_JOCKEY_ENTITY repeats
      // them, and only the MobCategory differs among those entries. m_20712_ has to end the chain
      // because it is the call that returns the EntityType the supplier must produce.
      return EntityType.Builder.m_20704_(NaviEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "navi_entity")).toString());
   });
   /**
    * Uses the identical chain to NAVI_ENTITY. A DeferredRegister keeps its entries in the order
    * the register calls were made, and here that is field order. So the position of a field in
    * this file decides when its supplier runs relative to the others.
    */
   public static final RegistryObject<EntityType<OneUpEntity>> ONE_UP_ENTITY = ENTITY_TYPES.register("one_up_entity", () -> {
      return EntityType.Builder.m_20704_(OneUpEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "one_up_entity")).toString());
   });
   /**
    * Registry names must be unique within this DeferredRegister. Reusing a string such as
    * "familiar_bat_entity" for a second field makes DeferredRegister.register throw while this
    * class initializes, which takes every other entry down with it.
    */
   public static final RegistryObject<EntityType<FamiliarBatEntity>> FAMILIAR_BAT_ENTITY = ENTITY_TYPES.register("familiar_bat_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarBatEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_bat_entity")).toString());
   });
   /**
    * Registry names and ResourceLocation paths accept only lowercase letters, digits and the
    * characters _ - . /. An uppercase letter in the register argument throws as soon as this field
    * initializes, because the register call builds the name immediately. The same mistake in the
    * ResourceLocation inside the lambda throws later, when the supplier runs during the registry
    * event.
    */
   public static final RegistryObject<EntityType<FamiliarCatEntity>> FAMILIAR_CAT_ENTITY = ENTITY_TYPES.register("familiar_cat_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarCatEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_cat_entity")).toString());
   });
   /**
    * The returned RegistryObject is only a lookup handle. Calling get on FAMILIAR_CHICKEN_ENTITY
    * before the registry event has run throws, because nothing has been built yet, so any code
    * that spawns or references this type must run after registration.
    */
   public static final RegistryObject<EntityType<FamiliarChickenEntity>> FAMILIAR_CHICKEN_ENTITY = ENTITY_TYPES.register("familiar_chicken_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarChickenEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_chicken_entity")).toString());
   });
   /**
    * Each supplier starts a fresh builder with its own m_20704_ call instead of sharing one
    * builder object. That way, the values set on one entry cannot carry over into the next entry's
    * EntityType.
    */
   public static final RegistryObject<EntityType<FamiliarCowEntity>> FAMILIAR_COW_ENTITY = ENTITY_TYPES.register("familiar_cow_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarCowEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_cow_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarHuskEntity>> FAMILIAR_HUSK_ENTITY = ENTITY_TYPES.register("familiar_husk_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarHuskEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_husk_entity")).toString());
   });
   /**
    * This small familiar type is unrelated, as far as registration goes, to IRON_GOLEM_RAID_ENTITY
    * further down, which uses 2.8F and 5.4F and the MISC category. The two have separate ids and
    * separate RegistryObject handles.
    */
   public static final RegistryObject<EntityType<FamiliarIronGolemEntity>> FAMILIAR_IRON_GOLEM_ENTITY = ENTITY_TYPES.register("familiar_iron_golem_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarIronGolemEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_iron_golem_entity")).toString());
   });
   /**
    * The generic type in the field declaration, EntityType<FamiliarPigEntity>, has to agree with
    * the constructor reference in the lambda. Otherwise the supplier's result does not fit the
    * RegistryObject it is stored in, and the class does not compile.
    */
   public static final RegistryObject<EntityType<FamiliarPigEntity>> FAMILIAR_PIG_ENTITY = ENTITY_TYPES.register("familiar_pig_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarPigEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_pig_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarRabbitEntity>> FAMILIAR_RABBIT_ENTITY = ENTITY_TYPES.register("familiar_rabbit_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarRabbitEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_rabbit_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarSalmonEntity>> FAMILIAR_SALMON_ENTITY = ENTITY_TYPES.register("familiar_salmon_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSalmonEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_salmon_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarSlimeEntity>> FAMILIAR_SLIME_ENTITY = ENTITY_TYPES.register("familiar_slime_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSlimeEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_slime_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarSquidEntity>> FAMILIAR_SQUID_ENTITY = ENTITY_TYPES.register("familiar_squid_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSquidEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_squid_entity")).toString());
   });
   /**
    * Like every familiar entry, this one repeats the namespace literal "familiarsminecraftpack"
    * instead of reading it from ENTITY_TYPES. If the namespace ever changes in one place, every
    * entry's literal has to change with it, or the ids handed to m_20712_ will no longer match the
    * registered names.
    */
   public static final RegistryObject<EntityType<FamiliarZombieEntity>> FAMILIAR_ZOMBIE_ENTITY = ENTITY_TYPES.register("familiar_zombie_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarZombieEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_zombie_entity")).toString());
   });
   /**
    * Multi-word names are joined with underscores both in the field name and in the registry name
    * "familiar_zombie_villager_entity". Only the registry string is stored in save data and used
    * by commands; the field name is only how Java code refers to the handle.
    */
   public static final RegistryObject<EntityType<FamiliarZombieVillagerEntity>> FAMILIAR_ZOMBIE_VILLAGER_ENTITY = ENTITY_TYPES.register("familiar_zombie_villager_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarZombieVillagerEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_zombie_villager_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarBeeEntity>> FAMILIAR_BEE_ENTITY = ENTITY_TYPES.register("familiar_bee_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarBeeEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_bee_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarCodEntity>> FAMILIAR_COD_ENTITY = ENTITY_TYPES.register("familiar_cod_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarCodEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_cod_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarCreeperEntity>> FAMILIAR_CREEPER_ENTITY = ENTITY_TYPES.register("familiar_creeper_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarCreeperEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_creeper_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarDrownedEntity>> FAMILIAR_DROWNED_ENTITY = ENTITY_TYPES.register("familiar_drowned_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarDrownedEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_drowned_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarEndermanEntity>> FAMILIAR_ENDERMAN_ENTITY = ENTITY_TYPES.register("familiar_enderman_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarEndermanEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_enderman_entity")).toString());
   });
   /**
    * This familiar ghast type is separate from GHAST_TURRET_ENTITY, which has its own class, sizes
    * of 0.6F and 0.85F, and a range value of 64 instead of 3.
    */
   public static final RegistryObject<EntityType<FamiliarGhastEntity>> FAMILIAR_GHAST_ENTITY = ENTITY_TYPES.register("familiar_ghast_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarGhastEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_ghast_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarGuardianEntity>> FAMILIAR_GUARDIAN_ENTITY = ENTITY_TYPES.register("familiar_guardian_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarGuardianEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_guardian_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarHorseEntity>> FAMILIAR_HORSE_ENTITY = ENTITY_TYPES.register("familiar_horse_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarHorseEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_horse_entity")).toString());
   });
   /**
    * Registered as CREATURE, unlike FAMILIAR_PIGLIN_BRUTE_ENTITY further down, which uses MONSTER.
    * The category is the only difference between these two chains.
    */
   public static final RegistryObject<EntityType<FamiliarPiglinEntity>> FAMILIAR_PIGLIN_ENTITY = ENTITY_TYPES.register("familiar_piglin_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarPiglinEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_piglin_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarPillagerEntity>> FAMILIAR_PILLAGER_ENTITY = ENTITY_TYPES.register("familiar_pillager_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarPillagerEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_pillager_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarSheepEntity>> FAMILIAR_SHEEP_ENTITY = ENTITY_TYPES.register("familiar_sheep_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSheepEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_sheep_entity")).toString());
   });
   /**
    * This familiar skeleton type is distinct from SKELETON_TRIO_ENTITY. That entry builds a
    * different class at 0.6F and 1.99F and passes 64 to m_20702_.
    */
   public static final RegistryObject<EntityType<FamiliarSkeletonEntity>> FAMILIAR_SKELETON_ENTITY = ENTITY_TYPES.register("familiar_skeleton_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSkeletonEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_skeleton_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarSnowGolemEntity>> FAMILIAR_SNOW_GOLEM_ENTITY = ENTITY_TYPES.register("familiar_snow_golem_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSnowGolemEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_snow_golem_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarSpiderEntity>> FAMILIAR_SPIDER_ENTITY = ENTITY_TYPES.register("familiar_spider_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSpiderEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_spider_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarStrayEntity>> FAMILIAR_STRAY_ENTITY = ENTITY_TYPES.register("familiar_stray_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarStrayEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_stray_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarStriderEntity>> FAMILIAR_STRIDER_ENTITY = ENTITY_TYPES.register("familiar_strider_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarStriderEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_strider_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarVillagerEntity>> FAMILIAR_VILLAGER_ENTITY = ENTITY_TYPES.register("familiar_villager_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarVillagerEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_villager_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarWitchEntity>> FAMILIAR_WITCH_ENTITY = ENTITY_TYPES.register("familiar_witch_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarWitchEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_witch_entity")).toString());
   });
   /**
    * This familiar wolf type shares nothing but the namespace with WOLF_SUMMON_ENTITY. That entry
    * uses 1.2F and 1.7F and leaves out m_20719_.
    */
   public static final RegistryObject<EntityType<FamiliarWolfEntity>> FAMILIAR_WOLF_ENTITY = ENTITY_TYPES.register("familiar_wolf_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarWolfEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_wolf_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarBlazeEntity>> FAMILIAR_BLAZE_ENTITY = ENTITY_TYPES.register("familiar_blaze_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarBlazeEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_blaze_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarCaveSpiderEntity>> FAMILIAR_CAVE_SPIDER_ENTITY = ENTITY_TYPES.register("familiar_cave_spider_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarCaveSpiderEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_cave_spider_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarDolphinEntity>> FAMILIAR_DOLPHIN_ENTITY = ENTITY_TYPES.register("familiar_dolphin_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarDolphinEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_dolphin_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarDonkeyEntity>> FAMILIAR_DONKEY_ENTITY = ENTITY_TYPES.register("familiar_donkey_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarDonkeyEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_donkey_entity")).toString());
   });
   /**
    * The registry name is "familiar_glowsquid_entity", with no underscore between glow and squid,
    * even though the class name splits the words. Anything that looks this type up by id, such as
    * commands or saved entities, must use that exact spelling.
    */
   public static final RegistryObject<EntityType<FamiliarGlowSquidEntity>> FAMILIAR_GLOWSQUID_ENTITY = ENTITY_TYPES.register("familiar_glowsquid_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarGlowSquidEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_glowsquid_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarGoatEntity>> FAMILIAR_GOAT_ENTITY = ENTITY_TYPES.register("familiar_goat_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarGoatEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_goat_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarHoglinEntity>> FAMILIAR_HOGLIN_ENTITY = ENTITY_TYPES.register("familiar_hoglin_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarHoglinEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_hoglin_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarLlamaEntity>> FAMILIAR_LLAMA_ENTITY = ENTITY_TYPES.register("familiar_llama_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarLlamaEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_llama_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarParrotEntity>> FAMILIAR_PARROT_ENTITY = ENTITY_TYPES.register("familiar_parrot_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarParrotEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_parrot_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarPufferfishEntity>> FAMILIAR_PUFFERFISH_ENTITY = ENTITY_TYPES.register("familiar_pufferfish_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarPufferfishEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_pufferfish_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarRavagerEntity>> FAMILIAR_RAVAGER_ENTITY = ENTITY_TYPES.register("familiar_ravager_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarRavagerEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_ravager_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarTropicalFishEntity>> FAMILIAR_TROPICAL_FISH_ENTITY = ENTITY_TYPES.register("familiar_tropical_fish_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarTropicalFishEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_tropical_fish_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarTurtleEntity>> FAMILIAR_TURTLE_ENTITY = ENTITY_TYPES.register("familiar_turtle_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarTurtleEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_turtle_entity")).toString());
   });
   /**
    * The id "familiar_zombified_piglin_entity" is separate from "familiar_piglin_entity" and
    * "familiar_piglin_brute_entity". The three are registered independently, in the file order
    * shown.
    */
   public static final RegistryObject<EntityType<FamiliarZombifiedPiglinEntity>> FAMILIAR_ZOMBIFIED_PIGLIN_ENTITY = ENTITY_TYPES.register("familiar_zombified_piglin_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarZombifiedPiglinEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_zombified_piglin_entity")).toString());
   });
   /**
    * Entries are not ordered alphabetically. New fields are appended in the order written, and
    * that order is the order in which the suppliers run during registration.
    */
   public static final RegistryObject<EntityType<FamiliarAxolotlEntity>> FAMILIAR_AXOLOTL_ENTITY = ENTITY_TYPES.register("familiar_axolotl_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarAxolotlEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_axolotl_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarFoxEntity>> FAMILIAR_FOX_ENTITY = ENTITY_TYPES.register("familiar_fox_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarFoxEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_fox_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarOcelotEntity>> FAMILIAR_OCELOT_ENTITY = ENTITY_TYPES.register("familiar_ocelot_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarOcelotEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_ocelot_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarPandaEntity>> FAMILIAR_PANDA_ENTITY = ENTITY_TYPES.register("familiar_panda_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarPandaEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_panda_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarPolarBearEntity>> FAMILIAR_POLAR_BEAR_ENTITY = ENTITY_TYPES.register("familiar_polar_bear_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarPolarBearEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_polar_bear_entity")).toString());
   });
   /**
    * The first familiar entry with MobCategory.MONSTER. MobCategory is the grouping the game uses
    * for per-category spawn limits, so this type is counted with hostile mobs rather than with the
    * CREATURE familiars. The rest of its chain is the same as theirs.
    */
   public static final RegistryObject<EntityType<FamiliarPiglinBruteEntity>> FAMILIAR_PIGLIN_BRUTE_ENTITY = ENTITY_TYPES.register("familiar_piglin_brute_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarPiglinBruteEntity::new, MobCategory.MONSTER).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_piglin_brute_entity")).toString());
   });
   /**
    * Also MONSTER, like DIVE_BOMB_PHANTOM further down. This familiar phantom still keeps the 0.1F
    * pair and range 3, while the dive-bomb entry has its own sizes and extra builder calls.
    */
   public static final RegistryObject<EntityType<FamiliarPhantomEntity>> FAMILIAR_PHANTOM_ENTITY = ENTITY_TYPES.register("familiar_phantom_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarPhantomEntity::new, MobCategory.MONSTER).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_phantom_entity")).toString());
   });
   /**
    * Returns to CREATURE between two MONSTER entries. Category is chosen per entry, not by
    * position, so neighbouring fields give no hint of an entry's category.
    */
   public static final RegistryObject<EntityType<FamiliarWanderingTraderEntity>> FAMILIAR_WANDERING_TRADER_ENTITY = ENTITY_TYPES.register("familiar_wandering_trader_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarWanderingTraderEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_wandering_trader_entity")).toString());
   });
   /**
    * MONSTER category. Together with the piglin brute, phantom, wither skeleton, silverfish, magma
    * cube and vindicator entries, this makes seven familiar types registered as MONSTER. All the
    * others use CREATURE.
    */
   public static final RegistryObject<EntityType<FamiliarShulkerEntity>> FAMILIAR_SHULKER_ENTITY = ENTITY_TYPES.register("familiar_shulker_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarShulkerEntity::new, MobCategory.MONSTER).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_shulker_entity")).toString());
   });
   /**
    * Also MONSTER. This familiar is separate from WITHER_SKELETON_HERALD_ENTITY, which is also
    * MONSTER but is sized 0.8F and 2.6F with a range value of 64.
    */
   public static final RegistryObject<EntityType<FamiliarWitherSkeletonEntity>> FAMILIAR_WITHER_SKELETON_ENTITY = ENTITY_TYPES.register("familiar_wither_skeleton_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarWitherSkeletonEntity::new, MobCategory.MONSTER).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_wither_skeleton_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarSilverfishEntity>> FAMILIAR_SILVERFISH_ENTITY = ENTITY_TYPES.register("familiar_silverfish_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSilverfishEntity::new, MobCategory.MONSTER).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_silverfish_entity")).toString());
   });
   /**
    * Also MONSTER. The registry name "familiar_magma_cube_entity" must not be confused with
    * "magma_cube_minion_entity", which belongs to LAVA_SLIME_MINION_ENTITY.
    */
   public static final RegistryObject<EntityType<FamiliarMagmaCubeEntity>> FAMILIAR_MAGMA_CUBE_ENTITY = ENTITY_TYPES.register("familiar_magma_cube_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarMagmaCubeEntity::new, MobCategory.MONSTER).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_magma_cube_entity")).toString());
   });
   /**
    * The last familiar entry in the MONSTER category. Every familiar registered after this line
    * goes back to CREATURE.
    */
   public static final RegistryObject<EntityType<FamiliarVindicatorEntity>> FAMILIAR_VINDICATOR_ENTITY = ENTITY_TYPES.register("familiar_vindicator_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarVindicatorEntity::new, MobCategory.MONSTER).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_vindicator_entity")).toString());
   });
   /**
    * CREATURE, even though FAMILIAR_GUARDIAN_ENTITY above and this entry build different classes.
    * Their chains are otherwise identical.
    */
   public static final RegistryObject<EntityType<FamiliarElderGuardianEntity>> FAMILIAR_ELDER_GUARDIAN_ENTITY = ENTITY_TYPES.register("familiar_elder_guardian_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarElderGuardianEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_elder_guardian_entity")).toString());
   });
   /**
    * Uses the same 0.1F pair and range 3 as the smallest familiars. No familiar entry scales these
    * values, so any difference in how big they appear has to come from their own classes.
    */
   public static final RegistryObject<EntityType<FamiliarEnderDragonEntity>> FAMILIAR_ENDER_DRAGON_ENTITY = ENTITY_TYPES.register("familiar_ender_dragon_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarEnderDragonEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_ender_dragon_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarEvokerEntity>> FAMILIAR_EVOKER_ENTITY = ENTITY_TYPES.register("familiar_evoker_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarEvokerEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_evoker_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarMooshroomEntity>> FAMILIAR_MOOSHROOM_ENTITY = ENTITY_TYPES.register("familiar_mooshroom_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarMooshroomEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_mooshroom_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarWitherEntity>> FAMILIAR_WITHER_ENTITY = ENTITY_TYPES.register("familiar_wither_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarWitherEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_wither_entity")).toString());
   });
   /**
    * A type of its own with its own id, not a setting on FAMILIAR_MOOSHROOM_ENTITY. Each has its
    * own class passed to m_20704_.
    */
   public static final RegistryObject<EntityType<FamiliarBrownMooshroomEntity>> FAMILIAR_BROWN_MOOSHROOM_ENTITY = ENTITY_TYPES.register("familiar_brown_mooshroom_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarBrownMooshroomEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarEndermiteEntity>> FAMILIAR_ENDERMITE_ENTITY = ENTITY_TYPES.register("familiar_endermite_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarEndermiteEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_endermite_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarMuleEntity>> FAMILIAR_MULE_ENTITY = ENTITY_TYPES.register("familiar_mule_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarMuleEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_mule_entity")).toString());
   });
   /**
    * This familiar skeleton horse and FAMILIAR_SKELETON_HORSEMAN_ENTITY further down are two
    * separate registrations, each with its own class and id.
    */
   public static final RegistryObject<EntityType<FamiliarSkeletonHorseEntity>> FAMILIAR_SKELETON_HORSE_ENTITY = ENTITY_TYPES.register("familiar_skeleton_horse_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSkeletonHorseEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_skeleton_horse_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarTraderLlamaEntity>> FAMILIAR_TRADER_LLAMA_ENTITY = ENTITY_TYPES.register("familiar_trader_llama_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarTraderLlamaEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_trader_llama_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarVexEntity>> FAMILIAR_VEX_ENTITY = ENTITY_TYPES.register("familiar_vex_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarVexEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_vex_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarZoglinEntity>> FAMILIAR_ZOGLIN_ENTITY = ENTITY_TYPES.register("familiar_zoglin_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarZoglinEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_zoglin_entity")).toString());
   });
   /**
    * Each of the jockey entries from here to FAMILIAR_STRIDER_JOCKEY_ENTITY registers one entity
    * type with one constructor reference, and uses the same CREATURE chain as the single
    * familiars.
    */
   public static final RegistryObject<EntityType<FamiliarChickenJockeyEntity>> FAMILIAR_CHICKEN_JOCKEY_ENTITY = ENTITY_TYPES.register("familiar_chicken_jockey_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarChickenJockeyEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_chicken_jockey_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarHoglinJockeyEntity>> FAMILIAR_HOGLIN_JOCKEY_ENTITY = ENTITY_TYPES.register("familiar_hoglin_jockey_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarHoglinJockeyEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_hoglin_jockey_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarRavagerJockeyEntity>> FAMILIAR_RAVAGER_JOCKEY_ENTITY = ENTITY_TYPES.register("familiar_ravager_jockey_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarRavagerJockeyEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_ravager_jockey_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarSkeletonHorsemanEntity>> FAMILIAR_SKELETON_HORSEMAN_ENTITY = ENTITY_TYPES.register("familiar_skeleton_horseman_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSkeletonHorsemanEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_skeleton_horseman_entity")).toString());
   });
   public static final RegistryObject<EntityType<FamiliarSpiderJockeyEntity>> FAMILIAR_SPIDER_JOCKEY_ENTITY = ENTITY_TYPES.register("familiar_spider_jockey_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarSpiderJockeyEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_spider_jockey_entity")).toString());
   });
   /**
    * The last entry using the shared familiar chain. From the next field on, sizes, ranges and
    * categories are chosen per entity.
    */
   public static final RegistryObject<EntityType<FamiliarStriderJockeyEntity>> FAMILIAR_STRIDER_JOCKEY_ENTITY = ENTITY_TYPES.register("familiar_strider_jockey_entity", () -> {
      return EntityType.Builder.m_20704_(FamiliarStriderJockeyEntity::new, MobCategory.CREATURE).m_20699_(0.1F, 0.1F).m_20719_().m_20702_(3).m_20712_((new ResourceLocation("familiarsminecraftpack", "familiar_strider_jockey_entity")).toString());
   });
   /**
    * The explicit type argument on m_20704_ fixes the builder's type parameter at the first call
    * of the chain. Java gives that call no target type from the lambda's return, so the type is
    * stated here rather than left to inference from the constructor reference.
    */
   public static final RegistryObject<EntityType<RotatingGlowstoneEntity>> ROTATING_GLOWSTONE_ENTITY = ENTITY_TYPES.register("rotating_glowstone_entity", () -> {
      // Unlike the entries that build a ResourceLocation, this chain passes the bare path
      // "rotating_glowstone_entity" to m_20712_. The registered id still comes from the register
      // call and ENTITY_TYPES, so it is familiarsminecraftpack:rotating_glowstone_entity either
      // way. The entry uses MISC, passes 64 to m_20702_ and 20 to m_20717_, and has no m_20719_
      // call.
      return EntityType.Builder.<RotatingGlowstoneEntity>m_20704_(RotatingGlowstoneEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(64).m_20717_(20).m_20712_("rotating_glowstone_entity");
   });
   /**
    * Sizes from here on differ per entity. This entry uses 0.6F and 1.99F, the same pair as
    * DROWNED_SUMMON_ENTITY, and it passes 64 to m_20702_, where the familiars pass 3.
    */
   public static final RegistryObject<EntityType<SkeletonTrioEntity>> SKELETON_TRIO_ENTITY = ENTITY_TYPES.register("skeleton_trio_entity", () -> {
      return EntityType.Builder.m_20704_(SkeletonTrioEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.99F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "skeleton_trio_entity")).toString());
   });
   /**
    * Uses 0.4F and 0.8F with m_20719_ and 64. It is registered as CREATURE even though
    * FAMILIAR_VEX_ENTITY is a different class with the 0.1F pair.
    */
   public static final RegistryObject<EntityType<VexSummonEntity>> VEX_SUMMON_ENTITY = ENTITY_TYPES.register("vex_summon_entity", () -> {
      return EntityType.Builder.m_20704_(VexSummonEntity::new, MobCategory.CREATURE).m_20699_(0.4F, 0.8F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "vex_summon_entity")).toString());
   });
   /**
    * Same 0.6F and 1.99F pair as SKELETON_TRIO_ENTITY, with m_20719_ and 64. The two entries
    * differ only in class and id.
    */
   public static final RegistryObject<EntityType<DrownedSummonEntity>> DROWNED_SUMMON_ENTITY = ENTITY_TYPES.register("drowned_summon_entity", () -> {
      return EntityType.Builder.m_20704_(DrownedSummonEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.99F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "drowned_summon_entity")).toString());
   });
   /**
    * The first CREATURE entry without m_20719_. Its 1.2F and 1.7F pair is not shared with any
    * other entry.
    */
   public static final RegistryObject<EntityType<WolfSummonEntity>> WOLF_SUMMON_ENTITY = ENTITY_TYPES.register("wolf_summon_entity", () -> {
      return EntityType.Builder.m_20704_(WolfSummonEntity::new, MobCategory.CREATURE).m_20699_(1.2F, 1.7F).m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "wolf_summon_entity")).toString());
   });
   /**
    * Uses 3.75F and 3.5F, the same pair as RAID_ZOGLIN_ENTITY just below. That one, however, is
    * MONSTER and passes 80 instead of 64.
    */
   public static final RegistryObject<EntityType<ZoglinSummonEntity>> ZOGLIN_SUMMON_ENTITY = ENTITY_TYPES.register("zoglin_summon_entity", () -> {
      return EntityType.Builder.m_20704_(ZoglinSummonEntity::new, MobCategory.CREATURE).m_20699_(3.75F, 3.5F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "zoglin_summon_entity")).toString());
   });
   /**
    * One of three MONSTER entries passing 80 to m_20702_, along with GIANT_BOSS_SPIDER_ENTITY and
    * BOSS_EVOKER_ENTITY. All other summons pass 64 or less.
    */
   public static final RegistryObject<EntityType<RaidZoglinEntity>> RAID_ZOGLIN_ENTITY = ENTITY_TYPES.register("raid_zoglin_entity", () -> {
      return EntityType.Builder.m_20704_(RaidZoglinEntity::new, MobCategory.MONSTER).m_20699_(3.75F, 3.5F).m_20719_().m_20702_(80).m_20712_((new ResourceLocation("familiarsminecraftpack", "raid_zoglin_entity")).toString());
   });
   /**
    * The class sits in the zoglin subpackage of the bosses package. It is registered as MISC with
    * 3.5F and 3.5F, 64, and 10 for m_20717_, and it needs the explicit type argument for the same
    * reason as the rotating glowstone entry.
    */
   public static final RegistryObject<EntityType<RaidHoglinProjectile>> RAID_HOGLIN_PROJECTILE = ENTITY_TYPES.register("raid_hoglin_projectile", () -> {
      return EntityType.Builder.<RaidHoglinProjectile>m_20704_(RaidHoglinProjectile::new, MobCategory.MISC).m_20699_(3.5F, 3.5F).m_20702_(64).m_20717_(10).m_20712_((new ResourceLocation("familiarsminecraftpack", "raid_hoglin_projectile")).toString());
   });
   /**
    * Uses 0.6F and 0.85F and leaves out m_20719_, so this entry's chain has only m_20699_,
    * m_20702_ and m_20712_ after the m_20704_ call.
    */
   public static final RegistryObject<EntityType<GhastTurretEntity>> GHAST_TURRET_ENTITY = ENTITY_TYPES.register("ghast_turret_entity", () -> {
      return EntityType.Builder.m_20704_(GhastTurretEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F).m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "ghast_turret_entity")).toString());
   });
   /**
    * Uses 2.0F and 2.0F with 64 and no m_20719_. LAVA_SLIME_MINION_ENTITY below repeats this chain
    * with a different class.
    */
   public static final RegistryObject<EntityType<SlimeMinionEntity>> SLIME_MINION_ENTITY = ENTITY_TYPES.register("slime_minion_entity", () -> {
      return EntityType.Builder.m_20704_(SlimeMinionEntity::new, MobCategory.CREATURE).m_20699_(2.0F, 2.0F).m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "slime_minion_entity")).toString());
   });
   /**
    * The field is named LAVA_SLIME_MINION_ENTITY, but the registry name and the ResourceLocation
    * path are both "magma_cube_minion_entity". Saves, commands and lookups use that id. Renaming
    * the field only affects Java code, while changing the string would leave entities saved under
    * the old id without a matching registered type.
    */
   public static final RegistryObject<EntityType<LavaSlimeMinionEntity>> LAVA_SLIME_MINION_ENTITY = ENTITY_TYPES.register("magma_cube_minion_entity", () -> {
      return EntityType.Builder.m_20704_(LavaSlimeMinionEntity::new, MobCategory.CREATURE).m_20699_(2.0F, 2.0F).m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "magma_cube_minion_entity")).toString());
   });
   /**
    * Uses 0.9F and 1.87F with m_20719_ and 64. This entry is separate from FAMILIAR_LLAMA_ENTITY
    * and FAMILIAR_TRADER_LLAMA_ENTITY.
    */
   public static final RegistryObject<EntityType<LlamaTrioEntity>> LLAMA_TRIO_ENTITY = ENTITY_TYPES.register("llama_trio_entity", () -> {
      return EntityType.Builder.m_20704_(LlamaTrioEntity::new, MobCategory.CREATURE).m_20699_(0.9F, 1.87F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "llama_trio_entity")).toString());
   });
   /**
    * Uses 0.6F and 1.7F and, like the slime minions and the ghast turret, leaves out m_20719_.
    */
   public static final RegistryObject<EntityType<CreeperSummonEntity>> CREEPER_SUMMON_ENTITY = ENTITY_TYPES.register("creeper_summon_entity", () -> {
      return EntityType.Builder.m_20704_(CreeperSummonEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.7F).m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "creeper_summon_entity")).toString());
   });
   /**
    * The only entry that calls m_20698_. It also passes the smallest range values among the
    * summons, 10 to m_20702_ and 3 to m_20717_, and it is registered as MONSTER. m_20712_ stays
    * last because it returns the EntityType, not the builder.
    */
   public static final RegistryObject<EntityType<DiveBombPhantomEntity>> DIVE_BOMB_PHANTOM = ENTITY_TYPES.register("dive_bomb_phantom", () -> {
      return EntityType.Builder.m_20704_(DiveBombPhantomEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 0.5F).m_20702_(10).m_20717_(3).m_20698_().m_20719_().m_20712_((new ResourceLocation("familiarsminecraftpack", "dive_bomb_phantom")).toString());
   });
   /**
    * Uses 0.6F and 1.95F, the pair also used by PILLAGER_SUMMON_ENTITY, VINDICATOR_SUMMON_ENTITY
    * and BOSS_EVOKER_ENTITY.
    */
   public static final RegistryObject<EntityType<GoldenFrenzySummonEntity>> GOLDEN_FRENZY_SUMMON_ENTITY = ENTITY_TYPES.register("golden_frenzy_summon_entity", () -> {
      return EntityType.Builder.m_20704_(GoldenFrenzySummonEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "golden_frenzy_summon_entity")).toString());
   });
   /**
    * The 0.3F and 0.975F pair is exactly half of the 0.6F and 1.95F pair used by
    * GOLDEN_FRENZY_SUMMON_ENTITY: 0.6 / 2 = 0.3 and 1.95 / 2 = 0.975.
    */
   public static final RegistryObject<EntityType<BabyPiglinSummonEntity>> BABY_PIGLIN_SUMMON_ENTITY = ENTITY_TYPES.register("baby_piglin_summon_entity", () -> {
      return EntityType.Builder.m_20704_(BabyPiglinSummonEntity::new, MobCategory.CREATURE).m_20699_(0.3F, 0.975F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "baby_piglin_summon_entity")).toString());
   });
   /**
    * Uses 0.7F for both values, with m_20719_ and 64. This entry is separate from
    * FAMILIAR_HOGLIN_ENTITY and FAMILIAR_HOGLIN_JOCKEY_ENTITY.
    */
   public static final RegistryObject<EntityType<BabyHoglinSummonEntity>> BABY_HOGLIN_SUMMON_ENTITY = ENTITY_TYPES.register("baby_hoglin_summon_entity", () -> {
      return EntityType.Builder.m_20704_(BabyHoglinSummonEntity::new, MobCategory.CREATURE).m_20699_(0.7F, 0.7F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "baby_hoglin_summon_entity")).toString());
   });
   /**
    * A summon registered as MONSTER rather than CREATURE. It uses 0.8F and 2.6F with m_20719_ and
    * 64.
    */
   public static final RegistryObject<EntityType<WitherSkeletonHeraldEntity>> WITHER_SKELETON_HERALD_ENTITY = ENTITY_TYPES.register("wither_skeleton_herald_entity", () -> {
      return EntityType.Builder.m_20704_(WitherSkeletonHeraldEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 2.6F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "wither_skeleton_herald_entity")).toString());
   });
   /**
    * MISC with 0.3125F for both sizes, 4 for m_20702_ and 10 for m_20717_. It needs the explicit
    * type argument on m_20704_ like the other MISC entries that carry m_20717_.
    */
   public static final RegistryObject<EntityType<OblivionLanceSkullEntity>> OBLIVION_LANCE_SKULL_ENTITY = ENTITY_TYPES.register("oblivion_lance_skull_entity", () -> {
      return EntityType.Builder.<OblivionLanceSkullEntity>m_20704_(OblivionLanceSkullEntity::new, MobCategory.MISC).m_20699_(0.3125F, 0.3125F).m_20702_(4).m_20717_(10).m_20712_((new ResourceLocation("familiarsminecraftpack", "oblivion_lance_skull_entity")).toString());
   });
   /**
    * Although the class sits in the bosses package, this entry uses MISC rather than the MONSTER
    * category of the other boss entries. It uses 2.8F and 5.4F with m_20719_ and 64.
    */
   public static final RegistryObject<EntityType<IronGolemRaidEntity>> IRON_GOLEM_RAID_ENTITY = ENTITY_TYPES.register("iron_golem_raid_entity", () -> {
      return EntityType.Builder.m_20704_(IronGolemRaidEntity::new, MobCategory.MISC).m_20699_(2.8F, 5.4F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "iron_golem_raid_entity")).toString());
   });
   /**
    * Same chain and category as IRON_GOLEM_RAID_ENTITY, 2.8F and 5.4F with MISC. Only the class
    * and id differ.
    */
   public static final RegistryObject<EntityType<ExtremeRaidGolemEntity>> EXTREME_RAID_GOLEM_ENTITY = ENTITY_TYPES.register("extreme_raid_golem_entity", () -> {
      return EntityType.Builder.m_20704_(ExtremeRaidGolemEntity::new, MobCategory.MISC).m_20699_(2.8F, 5.4F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "extreme_raid_golem_entity")).toString());
   });
   /**
    * The third entry with the 2.8F and 5.4F pair under MISC. The class sits in the dep subpackage,
    * apart from the other ability entities.
    */
   public static final RegistryObject<EntityType<VariableCrystalEntity>> VARIABLE_CRYSTAL_ENTITY = ENTITY_TYPES.register("variable_crystal_entity", () -> {
      return EntityType.Builder.m_20704_(VariableCrystalEntity::new, MobCategory.MISC).m_20699_(2.8F, 5.4F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "variable_crystal_entity")).toString());
   });
   /**
    * MISC with 0.5F and 0.8F, 6 for m_20702_ and 2 for m_20717_, the smallest value passed to
    * m_20717_ in this file. It uses the explicit type argument like the other projectile-style
    * MISC entries.
    */
   public static final RegistryObject<EntityType<GiantEvokerFangEntity>> GIANT_EVOKER_FANG_ENTITY = ENTITY_TYPES.register("giant_evoker_fang_entity", () -> {
      return EntityType.Builder.<GiantEvokerFangEntity>m_20704_(GiantEvokerFangEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.8F).m_20702_(6).m_20717_(2).m_20712_((new ResourceLocation("familiarsminecraftpack", "giant_evoker_fang_entity")).toString());
   });
   /**
    * Uses 0.6F and 1.95F with m_20719_ and 64. It is registered as CREATURE, while
    * FAMILIAR_PILLAGER_ENTITY is a different class with the 0.1F pair.
    */
   public static final RegistryObject<EntityType<PillagerSummonEntity>> PILLAGER_SUMMON_ENTITY = ENTITY_TYPES.register("pillager_summon_entity", () -> {
      return EntityType.Builder.m_20704_(PillagerSummonEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "pillager_summon_entity")).toString());
   });
   /**
    * Same chain as PILLAGER_SUMMON_ENTITY. The class and id are the only differences.
    */
   public static final RegistryObject<EntityType<VindicatorSummonEntity>> VINDICATOR_SUMMON_ENTITY = ENTITY_TYPES.register("vindicator_summon_entity", () -> {
      return EntityType.Builder.m_20704_(VindicatorSummonEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20719_().m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "vindicator_summon_entity")).toString());
   });
   /**
    * Uses 0.7F and 0.45F with 64 and no m_20719_. Its first value, 0.7F, matches the baby hoglin
    * summon, but its second value does not.
    */
   public static final RegistryObject<EntityType<SpiderMinionEntity>> SPIDER_MINION_ENTITY = ENTITY_TYPES.register("spider_minion_entity", () -> {
      return EntityType.Builder.m_20704_(SpiderMinionEntity::new, MobCategory.CREATURE).m_20699_(0.7F, 0.45F).m_20702_(64).m_20712_((new ResourceLocation("familiarsminecraftpack", "spider_minion_entity")).toString());
   });
   /**
    * MONSTER with the largest first size in the file, 4.2F, paired with 2.7F. It passes 80 to
    * m_20702_ and has no m_20719_.
    */
   public static final RegistryObject<EntityType<GiantBossSpiderEntity>> GIANT_BOSS_SPIDER_ENTITY = ENTITY_TYPES.register("giant_boss_spider_entity", () -> {
      return EntityType.Builder.m_20704_(GiantBossSpiderEntity::new, MobCategory.MONSTER).m_20699_(4.2F, 2.7F).m_20702_(80).m_20712_((new ResourceLocation("familiarsminecraftpack", "giant_boss_spider_entity")).toString());
   });
   /**
    * Registered after all the summons. It is MONSTER, reuses 0.6F and 1.95F, and passes 80 like
    * the other two MONSTER bosses.
    */
   public static final RegistryObject<EntityType<BossEvokerEntity>> BOSS_EVOKER_ENTITY = ENTITY_TYPES.register("boss_evoker_entity", () -> {
      return EntityType.Builder.m_20704_(BossEvokerEntity::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20702_(80).m_20712_((new ResourceLocation("familiarsminecraftpack", "boss_evoker_entity")).toString());
   });

   /**
    * Attaches the DeferredRegister to the given bus so its queued suppliers run when Forge fires
    * the entity registry event. That event is posted on the mod event bus, so passing the game
    * event bus would leave the listener waiting for an event that never reaches it. Until this
    * call has been made and the event has fired, every RegistryObject field above is empty.
    */
   public static void register(IEventBus eventBus) {
      // Calling this static method first triggers initialization of ModEntityTypes. That runs
      // every field initializer above, so all register(name, supplier) calls are queued before the
      // listener is added to the bus.
      ENTITY_TYPES.register(eventBus);
   }
}
