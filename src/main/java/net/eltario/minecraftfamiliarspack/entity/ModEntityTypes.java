/*
 * Declares the entity types listed here and queues them with Forge through one DeferredRegister
 * for the entity registry, under the namespace minecraftfamiliarspack, with one public
 * RegistryObject handle per type. Each handle is created while the class initializes, but its
 * supplier lambda, which runs the EntityType.Builder chain and returns the built type, runs only
 * when Forge fires the entity registration event on the bus passed to register. Other code reads a
 * type through its handle's get(), which has a value only after that event. All familiar entries
 * share one builder chain and differ only in class, name and MobCategory, while the ability
 * entries at the end each pass their own arguments.
 */
package net.eltario.minecraftfamiliarspack.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.DiveBombPhantomEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.DrownedSummonEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.GhastTurretEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.LlamaTrioEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.MagmaCubeMinionEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.RotatingGlowstoneEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.SkeletonTrioEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.SlimeMinionEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.WolfSummonEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarAxolotlEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBatEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBeeEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBlazeEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBrownMooshroomEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCatEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCaveSpiderEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarChickenEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarChickenJockeyEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCodEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCowEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCreeperEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarDolphinEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarDonkeyEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarDrownedEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarElderGuardianEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarEnderDragonEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarEndermanEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarEndermiteEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarEvokerEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarFoxEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarGhastEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarGlowSquidEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarGoatEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarGuardianEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarHoglinEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarHoglinJockeyEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarHorseEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarHuskEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarIronGolemEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarLlamaEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarMagmaCubeEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarMooshroomEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarMuleEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarOcelotEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPandaEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarParrotEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPhantomEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPigEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPiglinBruteEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPiglinEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPillagerEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPolarBearEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPufferfishEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarRabbitEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarRavagerEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarRavagerJockeyEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSalmonEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSheepEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarShulkerEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSilverfishEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSkeletonEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSkeletonHorseEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSkeletonHorsemanEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSlimeEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSnowGolemEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSpiderEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSpiderJockeyEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSquidEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarStrayEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarStriderEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarStriderJockeyEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarTraderLlamaEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarTropicalFishEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarTurtleEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarVexEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarVillagerEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarVindicatorEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWanderingTraderEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWitchEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWitherEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWitherSkeletonEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWolfEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarZoglinEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarZombieEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarZombieVillagerEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarZombifiedPiglinEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.classic.NaviEntity;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.classic.OneUpEntity;

/**
 * All members are static. Static initializers run from top to bottom, so ENTITY_TYPES has to stay
 * declared above every RegistryObject field: each of those initializers calls
 * ENTITY_TYPES.register, and would throw a NullPointerException during class initialization if the
 * register were still null.
 */
public class ModEntityTypes {

    /**
     * Every name passed to this register's register method becomes the path of an id in the
     * minecraftfamiliarspack namespace, so "navi_entity" becomes
     * minecraftfamiliarspack:navi_entity. Entries are only collected here, and nothing reaches the
     * game's entity registry until the register is attached to a bus and the registration event
     * fires. Each name should appear once in this register, because a repeated name would clash
     * with the entry already queued under it.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITIES, "minecraftfamiliarspack");

    /**
     * Must be called with the mod event bus during mod construction, before the entity
     * registration event fires. Calling this static method first initializes the class, which runs
     * every static field initializer in the class in textual order, including those written below
     * this method. So all entries are already queued by the time the register is attached, and a
     * field added anywhere in the class is picked up the same way.
     */
    public static void register(IEventBus eventBus) {
        // Subscribes the register's listeners on the bus. When the registration event for entity
        // types fires, Forge calls each queued supplier once and binds the returned EntityType to
        // its RegistryObject.
        ENTITY_TYPES.register(eventBus);
    }

    // ====================================================================
    //  CUSTOM ENTITIES
    // ====================================================================

    public static final RegistryObject<EntityType<NaviEntity>> NAVI_ENTITY =
            ENTITY_TYPES.register("navi_entity",
                    () -> EntityType.Builder.<NaviEntity>m_20704_(NaviEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "navi_entity").toString()));

    /**
     * Built with the same chain as the Navi entry above it. OneUpEntity::new has to fit
     * EntityType.EntityFactory, which means OneUpEntity needs a constructor that takes the
     * EntityType and the Level.
     */
    public static final RegistryObject<EntityType<OneUpEntity>> ONE_UP_ENTITY =
            ENTITY_TYPES.register("one_up_entity",
                    () -> EntityType.Builder.<OneUpEntity>m_20704_(OneUpEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "one_up_entity").toString()));

    /**
     * The type witness <FamiliarBatEntity> on the first builder call fixes the builder's type
     * parameter. That keeps the supplier's result as EntityType<FamiliarBatEntity>, exactly the
     * type the RegistryObject field declares, without any cast.
     */
    public static final RegistryObject<EntityType<FamiliarBatEntity>> FAMILIAR_BAT_ENTITY =
            ENTITY_TYPES.register("familiar_bat_entity",
                    () -> EntityType.Builder.<FamiliarBatEntity>m_20704_(FamiliarBatEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_bat_entity").toString()));

    /**
     * The argument to m_20712_ is new ResourceLocation(namespace, path).toString(), which joins
     * the two parts with a colon. Here that yields "minecraftfamiliarspack:familiar_cat_entity",
     * the same id the register gives this entry.
     */
    public static final RegistryObject<EntityType<FamiliarCatEntity>> FAMILIAR_CAT_ENTITY =
            ENTITY_TYPES.register("familiar_cat_entity",
                    () -> EntityType.Builder.<FamiliarCatEntity>m_20704_(FamiliarCatEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_cat_entity").toString()));

    /**
     * m_20712_ must stay the last call of each chain. The supplier has to return an EntityType,
     * and this is the call whose result is returned, while each earlier call hands the builder on
     * to the next.
     */
    public static final RegistryObject<EntityType<FamiliarChickenEntity>> FAMILIAR_CHICKEN_ENTITY =
            ENTITY_TYPES.register("familiar_chicken_entity",
                    () -> EntityType.Builder.<FamiliarChickenEntity>m_20704_(FamiliarChickenEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_chicken_entity").toString()));

    /**
     * The path in the ResourceLocation repeats the name given to register, and nothing ties the
     * two strings together. A rename therefore has to change both strings, and the field name too
     * if it should keep matching.
     */
    public static final RegistryObject<EntityType<FamiliarCowEntity>> FAMILIAR_COW_ENTITY =
            ENTITY_TYPES.register("familiar_cow_entity",
                    () -> EntityType.Builder.<FamiliarCowEntity>m_20704_(FamiliarCowEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_cow_entity").toString()));

    /**
     * ResourceLocation refuses paths with characters outside lowercase letters, digits and a few
     * marks such as underscore. A mistyped name here would therefore throw when the supplier runs
     * during registration, not when the class is first loaded, because the string is only checked
     * inside the lambda.
     */
    public static final RegistryObject<EntityType<FamiliarHuskEntity>> FAMILIAR_HUSK_ENTITY =
            ENTITY_TYPES.register("familiar_husk_entity",
                    () -> EntityType.Builder.<FamiliarHuskEntity>m_20704_(FamiliarHuskEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_husk_entity").toString()));

    /**
     * As with every handle in this class, calling FAMILIAR_IRON_GOLEM_ENTITY.get() before the
     * registration event has run fails. The handle exists from class initialization, but it holds
     * no EntityType until Forge has run the supplier.
     */
    public static final RegistryObject<EntityType<FamiliarIronGolemEntity>> FAMILIAR_IRON_GOLEM_ENTITY =
            ENTITY_TYPES.register("familiar_iron_golem_entity",
                    () -> EntityType.Builder.<FamiliarIronGolemEntity>m_20704_(FamiliarIronGolemEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_iron_golem_entity").toString()));

    /**
     * Every familiar entry passes the same arguments: the 0.1f, 0.1f pair, the no-argument
     * m_20719_ call and 3. Only the class, the name and the MobCategory change from block to
     * block.
     */
    public static final RegistryObject<EntityType<FamiliarPigEntity>> FAMILIAR_PIG_ENTITY =
            ENTITY_TYPES.register("familiar_pig_entity",
                    () -> EntityType.Builder.<FamiliarPigEntity>m_20704_(FamiliarPigEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_pig_entity").toString()));

    /**
     * To add a familiar, copy a block like this one. Change the class in all three places it
     * appears (field type, type witness and constructor reference), the name in both strings, and
     * the field name, and keep the new field below ENTITY_TYPES.
     */
    public static final RegistryObject<EntityType<FamiliarRabbitEntity>> FAMILIAR_RABBIT_ENTITY =
            ENTITY_TYPES.register("familiar_rabbit_entity",
                    () -> EntityType.Builder.<FamiliarRabbitEntity>m_20704_(FamiliarRabbitEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_rabbit_entity").toString()));

    /**
     * The supplier builds a fresh EntityType each time it runs. Forge runs it once at
     * registration, and from then on the RegistryObject returns that one instance, so comparisons
     * against FAMILIAR_SALMON_ENTITY.get() can use identity.
     */
    public static final RegistryObject<EntityType<FamiliarSalmonEntity>> FAMILIAR_SALMON_ENTITY =
            ENTITY_TYPES.register("familiar_salmon_entity",
                    () -> EntityType.Builder.<FamiliarSalmonEntity>m_20704_(FamiliarSalmonEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_salmon_entity").toString()));

    /**
     * This familiar and SLIME_MINION_ENTITY in the ability section are separate types with
     * separate ids, minecraftfamiliarspack:familiar_slime_entity and
     * minecraftfamiliarspack:slime_minion_entity. Their chains differ in every argument.
     */
    public static final RegistryObject<EntityType<FamiliarSlimeEntity>> FAMILIAR_SLIME_ENTITY =
            ENTITY_TYPES.register("familiar_slime_entity",
                    () -> EntityType.Builder.<FamiliarSlimeEntity>m_20704_(FamiliarSlimeEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_slime_entity").toString()));

    /**
     * Registered as minecraftfamiliarspack:familiar_squid_entity. The glow squid entry further
     * down is a distinct type with its own class and a differently spelled id.
     */
    public static final RegistryObject<EntityType<FamiliarSquidEntity>> FAMILIAR_SQUID_ENTITY =
            ENTITY_TYPES.register("familiar_squid_entity",
                    () -> EntityType.Builder.<FamiliarSquidEntity>m_20704_(FamiliarSquidEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_squid_entity").toString()));

    /**
     * The zombie and zombie villager entries are independent. Neither refers to the other, each
     * gets its own id, and each handle returns its own EntityType.
     */
    public static final RegistryObject<EntityType<FamiliarZombieEntity>> FAMILIAR_ZOMBIE_ENTITY =
            ENTITY_TYPES.register("familiar_zombie_entity",
                    () -> EntityType.Builder.<FamiliarZombieEntity>m_20704_(FamiliarZombieEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_zombie_entity").toString()));

    /**
     * The longer name familiar_zombie_villager_entity still fits ResourceLocation's path rules,
     * because it uses only lowercase letters and underscores.
     */
    public static final RegistryObject<EntityType<FamiliarZombieVillagerEntity>> FAMILIAR_ZOMBIE_VILLAGER_ENTITY =
            ENTITY_TYPES.register("familiar_zombie_villager_entity",
                    () -> EntityType.Builder.<FamiliarZombieVillagerEntity>m_20704_(FamiliarZombieVillagerEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_zombie_villager_entity").toString()));

    /**
     * Field order decides the order in which entries are queued on ENTITY_TYPES. The string ids
     * come only from the names, so moving a block to another place in the class changes no id.
     */
    public static final RegistryObject<EntityType<FamiliarBeeEntity>> FAMILIAR_BEE_ENTITY =
            ENTITY_TYPES.register("familiar_bee_entity",
                    () -> EntityType.Builder.<FamiliarBeeEntity>m_20704_(FamiliarBeeEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_bee_entity").toString()));

    /**
     * FamiliarCodEntity::new is not called here. It is handed to the builder as the factory, and
     * the built EntityType keeps it and calls it each time the game creates an entity of this
     * type.
     */
    public static final RegistryObject<EntityType<FamiliarCodEntity>> FAMILIAR_COD_ENTITY =
            ENTITY_TYPES.register("familiar_cod_entity",
                    () -> EntityType.Builder.<FamiliarCodEntity>m_20704_(FamiliarCodEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_cod_entity").toString()));

    /**
     * The MobCategory is passed together with the factory in the first builder call. It becomes
     * part of the built type, so every entity of this type reports CREATURE.
     */
    public static final RegistryObject<EntityType<FamiliarCreeperEntity>> FAMILIAR_CREEPER_ENTITY =
            ENTITY_TYPES.register("familiar_creeper_entity",
                    () -> EntityType.Builder.<FamiliarCreeperEntity>m_20704_(FamiliarCreeperEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_creeper_entity").toString()));

    /**
     * Separate from DROWNED_SUMMON_ENTITY in the ability section, which registers its own class
     * under its own name and with its own builder arguments.
     */
    public static final RegistryObject<EntityType<FamiliarDrownedEntity>> FAMILIAR_DROWNED_ENTITY =
            ENTITY_TYPES.register("familiar_drowned_entity",
                    () -> EntityType.Builder.<FamiliarDrownedEntity>m_20704_(FamiliarDrownedEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_drowned_entity").toString()));

    /**
     * Registered as minecraftfamiliarspack:familiar_enderman_entity. The endermite entry further
     * down is a distinct type and does not share this handle.
     */
    public static final RegistryObject<EntityType<FamiliarEndermanEntity>> FAMILIAR_ENDERMAN_ENTITY =
            ENTITY_TYPES.register("familiar_enderman_entity",
                    () -> EntityType.Builder.<FamiliarEndermanEntity>m_20704_(FamiliarEndermanEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_enderman_entity").toString()));

    /**
     * Distinct from GHAST_TURRET_ENTITY below. The two entries share nothing beyond the register
     * they are added to.
     */
    public static final RegistryObject<EntityType<FamiliarGhastEntity>> FAMILIAR_GHAST_ENTITY =
            ENTITY_TYPES.register("familiar_ghast_entity",
                    () -> EntityType.Builder.<FamiliarGhastEntity>m_20704_(FamiliarGhastEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_ghast_entity").toString()));

    /**
     * Registered with CREATURE, as is the elder guardian entry further down. The two are separate
     * types with separate handles.
     */
    public static final RegistryObject<EntityType<FamiliarGuardianEntity>> FAMILIAR_GUARDIAN_ENTITY =
            ENTITY_TYPES.register("familiar_guardian_entity",
                    () -> EntityType.Builder.<FamiliarGuardianEntity>m_20704_(FamiliarGuardianEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_guardian_entity").toString()));

    /**
     * The horse, donkey, mule and skeleton horse familiars each get their own entry and id. None
     * of them is registered as a variant of another.
     */
    public static final RegistryObject<EntityType<FamiliarHorseEntity>> FAMILIAR_HORSE_ENTITY =
            ENTITY_TYPES.register("familiar_horse_entity",
                    () -> EntityType.Builder.<FamiliarHorseEntity>m_20704_(FamiliarHorseEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_horse_entity").toString()));

    /**
     * The piglin familiar uses CREATURE, while the piglin brute entry further down uses MONSTER.
     * The category is picked per entry, not per family of classes.
     */
    public static final RegistryObject<EntityType<FamiliarPiglinEntity>> FAMILIAR_PIGLIN_ENTITY =
            ENTITY_TYPES.register("familiar_piglin_entity",
                    () -> EntityType.Builder.<FamiliarPiglinEntity>m_20704_(FamiliarPiglinEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_piglin_entity").toString()));

    /**
     * Registered as minecraftfamiliarspack:familiar_pillager_entity with the standard familiar
     * chain.
     */
    public static final RegistryObject<EntityType<FamiliarPillagerEntity>> FAMILIAR_PILLAGER_ENTITY =
            ENTITY_TYPES.register("familiar_pillager_entity",
                    () -> EntityType.Builder.<FamiliarPillagerEntity>m_20704_(FamiliarPillagerEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_pillager_entity").toString()));

    /**
     * Registered with the standard familiar chain. Its id is built from the same
     * "familiar_sheep_entity" string as its register name.
     */
    public static final RegistryObject<EntityType<FamiliarSheepEntity>> FAMILIAR_SHEEP_ENTITY =
            ENTITY_TYPES.register("familiar_sheep_entity",
                    () -> EntityType.Builder.<FamiliarSheepEntity>m_20704_(FamiliarSheepEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_sheep_entity").toString()));

    /**
     * Not the same type as SKELETON_TRIO_ENTITY, which registers its own class with the 0.6F,
     * 1.99F pair and 64 instead of the familiar arguments.
     */
    public static final RegistryObject<EntityType<FamiliarSkeletonEntity>> FAMILIAR_SKELETON_ENTITY =
            ENTITY_TYPES.register("familiar_skeleton_entity",
                    () -> EntityType.Builder.<FamiliarSkeletonEntity>m_20704_(FamiliarSkeletonEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_snow_golem_entity.
     */
    public static final RegistryObject<EntityType<FamiliarSnowGolemEntity>> FAMILIAR_SNOW_GOLEM_ENTITY =
            ENTITY_TYPES.register("familiar_snow_golem_entity",
                    () -> EntityType.Builder.<FamiliarSnowGolemEntity>m_20704_(FamiliarSnowGolemEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_snow_golem_entity").toString()));

    /**
     * The spider, cave spider and spider jockey familiars are three separate entries, each with
     * its own class and id.
     */
    public static final RegistryObject<EntityType<FamiliarSpiderEntity>> FAMILIAR_SPIDER_ENTITY =
            ENTITY_TYPES.register("familiar_spider_entity",
                    () -> EntityType.Builder.<FamiliarSpiderEntity>m_20704_(FamiliarSpiderEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_spider_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_stray_entity.
     */
    public static final RegistryObject<EntityType<FamiliarStrayEntity>> FAMILIAR_STRAY_ENTITY =
            ENTITY_TYPES.register("familiar_stray_entity",
                    () -> EntityType.Builder.<FamiliarStrayEntity>m_20704_(FamiliarStrayEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_stray_entity").toString()));

    /**
     * The plain strider familiar. FAMILIAR_STRIDER_JOCKEY_ENTITY further down is its own type with
     * its own class.
     */
    public static final RegistryObject<EntityType<FamiliarStriderEntity>> FAMILIAR_STRIDER_ENTITY =
            ENTITY_TYPES.register("familiar_strider_entity",
                    () -> EntityType.Builder.<FamiliarStriderEntity>m_20704_(FamiliarStriderEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_strider_entity").toString()));

    /**
     * The villager, wandering trader and zombie villager familiars each have their own entry.
     * Looking up one handle never yields another's type.
     */
    public static final RegistryObject<EntityType<FamiliarVillagerEntity>> FAMILIAR_VILLAGER_ENTITY =
            ENTITY_TYPES.register("familiar_villager_entity",
                    () -> EntityType.Builder.<FamiliarVillagerEntity>m_20704_(FamiliarVillagerEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_villager_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_witch_entity.
     */
    public static final RegistryObject<EntityType<FamiliarWitchEntity>> FAMILIAR_WITCH_ENTITY =
            ENTITY_TYPES.register("familiar_witch_entity",
                    () -> EntityType.Builder.<FamiliarWitchEntity>m_20704_(FamiliarWitchEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_witch_entity").toString()));

    /**
     * Separate from WOLF_SUMMON_ENTITY. A check against FAMILIAR_WOLF_ENTITY.get() will not match
     * an entity of the summoned wolf type, because the two handles hold different EntityType
     * instances.
     */
    public static final RegistryObject<EntityType<FamiliarWolfEntity>> FAMILIAR_WOLF_ENTITY =
            ENTITY_TYPES.register("familiar_wolf_entity",
                    () -> EntityType.Builder.<FamiliarWolfEntity>m_20704_(FamiliarWolfEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_wolf_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_blaze_entity.
     */
    public static final RegistryObject<EntityType<FamiliarBlazeEntity>> FAMILIAR_BLAZE_ENTITY =
            ENTITY_TYPES.register("familiar_blaze_entity",
                    () -> EntityType.Builder.<FamiliarBlazeEntity>m_20704_(FamiliarBlazeEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_blaze_entity").toString()));

    /**
     * The name uses underscores between every word, so the id is
     * minecraftfamiliarspack:familiar_cave_spider_entity.
     */
    public static final RegistryObject<EntityType<FamiliarCaveSpiderEntity>> FAMILIAR_CAVE_SPIDER_ENTITY =
            ENTITY_TYPES.register("familiar_cave_spider_entity",
                    () -> EntityType.Builder.<FamiliarCaveSpiderEntity>m_20704_(FamiliarCaveSpiderEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_cave_spider_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_dolphin_entity.
     */
    public static final RegistryObject<EntityType<FamiliarDolphinEntity>> FAMILIAR_DOLPHIN_ENTITY =
            ENTITY_TYPES.register("familiar_dolphin_entity",
                    () -> EntityType.Builder.<FamiliarDolphinEntity>m_20704_(FamiliarDolphinEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_dolphin_entity").toString()));

    /**
     * Registered with the standard familiar chain, independent of the horse and mule entries.
     */
    public static final RegistryObject<EntityType<FamiliarDonkeyEntity>> FAMILIAR_DONKEY_ENTITY =
            ENTITY_TYPES.register("familiar_donkey_entity",
                    () -> EntityType.Builder.<FamiliarDonkeyEntity>m_20704_(FamiliarDonkeyEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_donkey_entity").toString()));

    /**
     * The name is familiar_glowsquid_entity, with no underscore between glow and squid, although
     * the class is FamiliarGlowSquidEntity. Anything that looks this type up by id must use this
     * exact spelling.
     */
    public static final RegistryObject<EntityType<FamiliarGlowSquidEntity>> FAMILIAR_GLOWSQUID_ENTITY =
            ENTITY_TYPES.register("familiar_glowsquid_entity",
                    () -> EntityType.Builder.<FamiliarGlowSquidEntity>m_20704_(FamiliarGlowSquidEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_glowsquid_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_goat_entity.
     */
    public static final RegistryObject<EntityType<FamiliarGoatEntity>> FAMILIAR_GOAT_ENTITY =
            ENTITY_TYPES.register("familiar_goat_entity",
                    () -> EntityType.Builder.<FamiliarGoatEntity>m_20704_(FamiliarGoatEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_goat_entity").toString()));

    /**
     * The plain hoglin familiar. The hoglin jockey and zoglin entries further down are separate
     * types.
     */
    public static final RegistryObject<EntityType<FamiliarHoglinEntity>> FAMILIAR_HOGLIN_ENTITY =
            ENTITY_TYPES.register("familiar_hoglin_entity",
                    () -> EntityType.Builder.<FamiliarHoglinEntity>m_20704_(FamiliarHoglinEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_hoglin_entity").toString()));

    /**
     * LLAMA_TRIO_ENTITY and FAMILIAR_TRADER_LLAMA_ENTITY are further types with their own ids and
     * classes. This handle returns only the familiar llama type.
     */
    public static final RegistryObject<EntityType<FamiliarLlamaEntity>> FAMILIAR_LLAMA_ENTITY =
            ENTITY_TYPES.register("familiar_llama_entity",
                    () -> EntityType.Builder.<FamiliarLlamaEntity>m_20704_(FamiliarLlamaEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_llama_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_parrot_entity.
     */
    public static final RegistryObject<EntityType<FamiliarParrotEntity>> FAMILIAR_PARROT_ENTITY =
            ENTITY_TYPES.register("familiar_parrot_entity",
                    () -> EntityType.Builder.<FamiliarParrotEntity>m_20704_(FamiliarParrotEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_parrot_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_pufferfish_entity.
     */
    public static final RegistryObject<EntityType<FamiliarPufferfishEntity>> FAMILIAR_PUFFERFISH_ENTITY =
            ENTITY_TYPES.register("familiar_pufferfish_entity",
                    () -> EntityType.Builder.<FamiliarPufferfishEntity>m_20704_(FamiliarPufferfishEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_pufferfish_entity").toString()));

    /**
     * The plain ravager familiar. FAMILIAR_RAVAGER_JOCKEY_ENTITY is registered separately further
     * down.
     */
    public static final RegistryObject<EntityType<FamiliarRavagerEntity>> FAMILIAR_RAVAGER_ENTITY =
            ENTITY_TYPES.register("familiar_ravager_entity",
                    () -> EntityType.Builder.<FamiliarRavagerEntity>m_20704_(FamiliarRavagerEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_ravager_entity").toString()));

    /**
     * The name familiar_tropical_fish_entity keeps the underscore between tropical and fish,
     * unlike the glow squid name above.
     */
    public static final RegistryObject<EntityType<FamiliarTropicalFishEntity>> FAMILIAR_TROPICAL_FISH_ENTITY =
            ENTITY_TYPES.register("familiar_tropical_fish_entity",
                    () -> EntityType.Builder.<FamiliarTropicalFishEntity>m_20704_(FamiliarTropicalFishEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_tropical_fish_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_turtle_entity.
     */
    public static final RegistryObject<EntityType<FamiliarTurtleEntity>> FAMILIAR_TURTLE_ENTITY =
            ENTITY_TYPES.register("familiar_turtle_entity",
                    () -> EntityType.Builder.<FamiliarTurtleEntity>m_20704_(FamiliarTurtleEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_turtle_entity").toString()));

    /**
     * Registered with CREATURE, unlike the piglin brute entry, which uses MONSTER.
     */
    public static final RegistryObject<EntityType<FamiliarZombifiedPiglinEntity>> FAMILIAR_ZOMBIFIED_PIGLIN_ENTITY =
            ENTITY_TYPES.register("familiar_zombified_piglin_entity",
                    () -> EntityType.Builder.<FamiliarZombifiedPiglinEntity>m_20704_(FamiliarZombifiedPiglinEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_zombified_piglin_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_axolotl_entity.
     */
    public static final RegistryObject<EntityType<FamiliarAxolotlEntity>> FAMILIAR_AXOLOTL_ENTITY =
            ENTITY_TYPES.register("familiar_axolotl_entity",
                    () -> EntityType.Builder.<FamiliarAxolotlEntity>m_20704_(FamiliarAxolotlEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_axolotl_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_fox_entity.
     */
    public static final RegistryObject<EntityType<FamiliarFoxEntity>> FAMILIAR_FOX_ENTITY =
            ENTITY_TYPES.register("familiar_fox_entity",
                    () -> EntityType.Builder.<FamiliarFoxEntity>m_20704_(FamiliarFoxEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_fox_entity").toString()));

    /**
     * Registered with the standard familiar chain and kept separate from the cat familiar.
     */
    public static final RegistryObject<EntityType<FamiliarOcelotEntity>> FAMILIAR_OCELOT_ENTITY =
            ENTITY_TYPES.register("familiar_ocelot_entity",
                    () -> EntityType.Builder.<FamiliarOcelotEntity>m_20704_(FamiliarOcelotEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_ocelot_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_panda_entity.
     */
    public static final RegistryObject<EntityType<FamiliarPandaEntity>> FAMILIAR_PANDA_ENTITY =
            ENTITY_TYPES.register("familiar_panda_entity",
                    () -> EntityType.Builder.<FamiliarPandaEntity>m_20704_(FamiliarPandaEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_panda_entity").toString()));

    /**
     * The name familiar_polar_bear_entity becomes the id
     * minecraftfamiliarspack:familiar_polar_bear_entity.
     */
    public static final RegistryObject<EntityType<FamiliarPolarBearEntity>> FAMILIAR_POLAR_BEAR_ENTITY =
            ENTITY_TYPES.register("familiar_polar_bear_entity",
                    () -> EntityType.Builder.<FamiliarPolarBearEntity>m_20704_(FamiliarPolarBearEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_polar_bear_entity").toString()));

    /**
     * First entry that passes MobCategory.MONSTER. From here through the vindicator entry, MONSTER
     * and CREATURE are mixed, so check each block's category rather than assuming CREATURE.
     */
    public static final RegistryObject<EntityType<FamiliarPiglinBruteEntity>> FAMILIAR_PIGLIN_BRUTE_ENTITY =
            ENTITY_TYPES.register("familiar_piglin_brute_entity",
                    () -> EntityType.Builder.<FamiliarPiglinBruteEntity>m_20704_(FamiliarPiglinBruteEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_piglin_brute_entity").toString()));

    /**
     * Also MONSTER. DIVE_BOMB_PHANTOM at the end of the class is a separate MONSTER type with a
     * different chain.
     */
    public static final RegistryObject<EntityType<FamiliarPhantomEntity>> FAMILIAR_PHANTOM_ENTITY =
            ENTITY_TYPES.register("familiar_phantom_entity",
                    () -> EntityType.Builder.<FamiliarPhantomEntity>m_20704_(FamiliarPhantomEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_phantom_entity").toString()));

    /**
     * Uses CREATURE, although the entries just before and after it use MONSTER.
     */
    public static final RegistryObject<EntityType<FamiliarWanderingTraderEntity>> FAMILIAR_WANDERING_TRADER_ENTITY =
            ENTITY_TYPES.register("familiar_wandering_trader_entity",
                    () -> EntityType.Builder.<FamiliarWanderingTraderEntity>m_20704_(FamiliarWanderingTraderEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_wandering_trader_entity").toString()));

    /**
     * MONSTER, and otherwise the standard familiar chain.
     */
    public static final RegistryObject<EntityType<FamiliarShulkerEntity>> FAMILIAR_SHULKER_ENTITY =
            ENTITY_TYPES.register("familiar_shulker_entity",
                    () -> EntityType.Builder.<FamiliarShulkerEntity>m_20704_(FamiliarShulkerEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_shulker_entity").toString()));

    /**
     * MONSTER, and otherwise the standard familiar chain, under
     * minecraftfamiliarspack:familiar_wither_skeleton_entity.
     */
    public static final RegistryObject<EntityType<FamiliarWitherSkeletonEntity>> FAMILIAR_WITHER_SKELETON_ENTITY =
            ENTITY_TYPES.register("familiar_wither_skeleton_entity",
                    () -> EntityType.Builder.<FamiliarWitherSkeletonEntity>m_20704_(FamiliarWitherSkeletonEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_wither_skeleton_entity").toString()));

    /**
     * MONSTER, and otherwise the standard familiar chain.
     */
    public static final RegistryObject<EntityType<FamiliarSilverfishEntity>> FAMILIAR_SILVERFISH_ENTITY =
            ENTITY_TYPES.register("familiar_silverfish_entity",
                    () -> EntityType.Builder.<FamiliarSilverfishEntity>m_20704_(FamiliarSilverfishEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_silverfish_entity").toString()));

    /**
     * The familiar magma cube keeps the familiar chain with MONSTER. MAGMA_CUBE_MINION_ENTITY
     * below uses CREATURE with the 2.0F, 2.0F pair and 64 and has no m_20719_ call.
     */
    public static final RegistryObject<EntityType<FamiliarMagmaCubeEntity>> FAMILIAR_MAGMA_CUBE_ENTITY =
            ENTITY_TYPES.register("familiar_magma_cube_entity",
                    () -> EntityType.Builder.<FamiliarMagmaCubeEntity>m_20704_(FamiliarMagmaCubeEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_magma_cube_entity").toString()));

    /**
     * Last MONSTER entry among the familiars. Every familiar entry after it uses CREATURE again.
     */
    public static final RegistryObject<EntityType<FamiliarVindicatorEntity>> FAMILIAR_VINDICATOR_ENTITY =
            ENTITY_TYPES.register("familiar_vindicator_entity",
                    () -> EntityType.Builder.<FamiliarVindicatorEntity>m_20704_(FamiliarVindicatorEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_vindicator_entity").toString()));

    /**
     * Back to CREATURE. Its id is minecraftfamiliarspack:familiar_elder_guardian_entity, separate
     * from the guardian entry.
     */
    public static final RegistryObject<EntityType<FamiliarElderGuardianEntity>> FAMILIAR_ELDER_GUARDIAN_ENTITY =
            ENTITY_TYPES.register("familiar_elder_guardian_entity",
                    () -> EntityType.Builder.<FamiliarElderGuardianEntity>m_20704_(FamiliarElderGuardianEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_elder_guardian_entity").toString()));

    /**
     * Registered with CREATURE and the standard familiar chain.
     */
    public static final RegistryObject<EntityType<FamiliarEnderDragonEntity>> FAMILIAR_ENDER_DRAGON_ENTITY =
            ENTITY_TYPES.register("familiar_ender_dragon_entity",
                    () -> EntityType.Builder.<FamiliarEnderDragonEntity>m_20704_(FamiliarEnderDragonEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_ender_dragon_entity").toString()));

    /**
     * Registered with CREATURE and the standard familiar chain under
     * minecraftfamiliarspack:familiar_evoker_entity.
     */
    public static final RegistryObject<EntityType<FamiliarEvokerEntity>> FAMILIAR_EVOKER_ENTITY =
            ENTITY_TYPES.register("familiar_evoker_entity",
                    () -> EntityType.Builder.<FamiliarEvokerEntity>m_20704_(FamiliarEvokerEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_evoker_entity").toString()));

    /**
     * The red mooshroom familiar. The brown one below is a separate type, not a variant stored on
     * this one.
     */
    public static final RegistryObject<EntityType<FamiliarMooshroomEntity>> FAMILIAR_MOOSHROOM_ENTITY =
            ENTITY_TYPES.register("familiar_mooshroom_entity",
                    () -> EntityType.Builder.<FamiliarMooshroomEntity>m_20704_(FamiliarMooshroomEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_mooshroom_entity").toString()));

    /**
     * Registered with CREATURE and the standard familiar chain, independent of the wither skeleton
     * entry.
     */
    public static final RegistryObject<EntityType<FamiliarWitherEntity>> FAMILIAR_WITHER_ENTITY =
            ENTITY_TYPES.register("familiar_wither_entity",
                    () -> EntityType.Builder.<FamiliarWitherEntity>m_20704_(FamiliarWitherEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_wither_entity").toString()));

    /**
     * Registered as its own type with the id
     * minecraftfamiliarspack:familiar_brown_mooshroom_entity. FAMILIAR_MOOSHROOM_ENTITY.get() and
     * this handle return different EntityType instances.
     */
    public static final RegistryObject<EntityType<FamiliarBrownMooshroomEntity>> FAMILIAR_BROWN_MOOSHROOM_ENTITY =
            ENTITY_TYPES.register("familiar_brown_mooshroom_entity",
                    () -> EntityType.Builder.<FamiliarBrownMooshroomEntity>m_20704_(FamiliarBrownMooshroomEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_brown_mooshroom_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_endermite_entity.
     */
    public static final RegistryObject<EntityType<FamiliarEndermiteEntity>> FAMILIAR_ENDERMITE_ENTITY =
            ENTITY_TYPES.register("familiar_endermite_entity",
                    () -> EntityType.Builder.<FamiliarEndermiteEntity>m_20704_(FamiliarEndermiteEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_endermite_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_mule_entity.
     */
    public static final RegistryObject<EntityType<FamiliarMuleEntity>> FAMILIAR_MULE_ENTITY =
            ENTITY_TYPES.register("familiar_mule_entity",
                    () -> EntityType.Builder.<FamiliarMuleEntity>m_20704_(FamiliarMuleEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_mule_entity").toString()));

    /**
     * Distinct from the skeleton horseman entry further down, which registers its own class.
     */
    public static final RegistryObject<EntityType<FamiliarSkeletonHorseEntity>> FAMILIAR_SKELETON_HORSE_ENTITY =
            ENTITY_TYPES.register("familiar_skeleton_horse_entity",
                    () -> EntityType.Builder.<FamiliarSkeletonHorseEntity>m_20704_(FamiliarSkeletonHorseEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton_horse_entity").toString()));

    /**
     * Distinct from FAMILIAR_LLAMA_ENTITY and LLAMA_TRIO_ENTITY, with its own class and id.
     */
    public static final RegistryObject<EntityType<FamiliarTraderLlamaEntity>> FAMILIAR_TRADER_LLAMA_ENTITY =
            ENTITY_TYPES.register("familiar_trader_llama_entity",
                    () -> EntityType.Builder.<FamiliarTraderLlamaEntity>m_20704_(FamiliarTraderLlamaEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_trader_llama_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_vex_entity.
     */
    public static final RegistryObject<EntityType<FamiliarVexEntity>> FAMILIAR_VEX_ENTITY =
            ENTITY_TYPES.register("familiar_vex_entity",
                    () -> EntityType.Builder.<FamiliarVexEntity>m_20704_(FamiliarVexEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_vex_entity").toString()));

    /**
     * Registered with the standard familiar chain, separate from the hoglin entries.
     */
    public static final RegistryObject<EntityType<FamiliarZoglinEntity>> FAMILIAR_ZOGLIN_ENTITY =
            ENTITY_TYPES.register("familiar_zoglin_entity",
                    () -> EntityType.Builder.<FamiliarZoglinEntity>m_20704_(FamiliarZoglinEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_zoglin_entity").toString()));

    /**
     * Each jockey entry registers a single class under a single id, with the same chain as the
     * plain familiar entries.
     */
    public static final RegistryObject<EntityType<FamiliarChickenJockeyEntity>> FAMILIAR_CHICKEN_JOCKEY_ENTITY =
            ENTITY_TYPES.register("familiar_chicken_jockey_entity",
                    () -> EntityType.Builder.<FamiliarChickenJockeyEntity>m_20704_(FamiliarChickenJockeyEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_chicken_jockey_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_hoglin_jockey_entity.
     */
    public static final RegistryObject<EntityType<FamiliarHoglinJockeyEntity>> FAMILIAR_HOGLIN_JOCKEY_ENTITY =
            ENTITY_TYPES.register("familiar_hoglin_jockey_entity",
                    () -> EntityType.Builder.<FamiliarHoglinJockeyEntity>m_20704_(FamiliarHoglinJockeyEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_hoglin_jockey_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_ravager_jockey_entity.
     */
    public static final RegistryObject<EntityType<FamiliarRavagerJockeyEntity>> FAMILIAR_RAVAGER_JOCKEY_ENTITY =
            ENTITY_TYPES.register("familiar_ravager_jockey_entity",
                    () -> EntityType.Builder.<FamiliarRavagerJockeyEntity>m_20704_(FamiliarRavagerJockeyEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_ravager_jockey_entity").toString()));

    /**
     * The name familiar_skeleton_horseman_entity is the longest in the class, and it still uses
     * only lowercase letters and underscores.
     */
    public static final RegistryObject<EntityType<FamiliarSkeletonHorsemanEntity>> FAMILIAR_SKELETON_HORSEMAN_ENTITY =
            ENTITY_TYPES.register("familiar_skeleton_horseman_entity",
                    () -> EntityType.Builder.<FamiliarSkeletonHorsemanEntity>m_20704_(FamiliarSkeletonHorsemanEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_skeleton_horseman_entity").toString()));

    /**
     * Registered with the standard familiar chain under
     * minecraftfamiliarspack:familiar_spider_jockey_entity.
     */
    public static final RegistryObject<EntityType<FamiliarSpiderJockeyEntity>> FAMILIAR_SPIDER_JOCKEY_ENTITY =
            ENTITY_TYPES.register("familiar_spider_jockey_entity",
                    () -> EntityType.Builder.<FamiliarSpiderJockeyEntity>m_20704_(FamiliarSpiderJockeyEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_spider_jockey_entity").toString()));

    /**
     * Last familiar entry. The ability entries that follow use other categories and builder
     * arguments, so copy a familiar block, not one of those, when adding a familiar.
     */
    public static final RegistryObject<EntityType<FamiliarStriderJockeyEntity>> FAMILIAR_STRIDER_JOCKEY_ENTITY =
            ENTITY_TYPES.register("familiar_strider_jockey_entity",
                    () -> EntityType.Builder.<FamiliarStriderJockeyEntity>m_20704_(FamiliarStriderJockeyEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.1f, 0.1f)
                            .m_20719_()
                            .m_20702_(3)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "familiar_strider_jockey_entity").toString()));

    // ====================================================================
    //  ABILITY ENTITIES
    // ====================================================================

    public static final RegistryObject<EntityType<RotatingGlowstoneEntity>> ROTATING_GLOWSTONE_ENTITY =
            ENTITY_TYPES.register("rotating_glowstone_entity",
                    () -> EntityType.Builder.<RotatingGlowstoneEntity>m_20704_(RotatingGlowstoneEntity::new, MobCategory.MISC)
                            .m_20699_(0.5F, 0.5F)
                            .m_20702_(64)
                            .m_20717_(20)
                            .m_20712_("rotating_glowstone_entity"));

    /**
     * The rotating glowstone entry just above uses MobCategory.MISC, the 0.5F, 0.5F pair, 64 and
     * m_20717_(20), and passes the bare string "rotating_glowstone_entity" to m_20712_. This entry
     * and the ones below it instead build the prefixed "minecraftfamiliarspack:..." string, and
     * this one passes 0.6F, 1.99F, m_20719_ and 64.
     */
    public static final RegistryObject<EntityType<SkeletonTrioEntity>> SKELETON_TRIO_ENTITY =
            ENTITY_TYPES.register("skeleton_trio_entity",
                    () -> EntityType.Builder.<SkeletonTrioEntity>m_20704_(SkeletonTrioEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6F, 1.99F)
                            .m_20719_()
                            .m_20702_(64)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "skeleton_trio_entity").toString()));

    /**
     * Same 0.6F, 1.99F pair, m_20719_ call and 64 as the skeleton trio entry. Only the class and
     * the name differ.
     */
    public static final RegistryObject<EntityType<DrownedSummonEntity>> DROWNED_SUMMON_ENTITY =
            ENTITY_TYPES.register("drowned_summon_entity",
                    () -> EntityType.Builder.<DrownedSummonEntity>m_20704_(DrownedSummonEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6F, 1.99F)
                            .m_20719_()
                            .m_20702_(64)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "drowned_summon_entity").toString()));

    /**
     * Passes 1.2F, 1.7F and 64. Unlike the two entries above, its chain has no m_20719_ call.
     */
    public static final RegistryObject<EntityType<WolfSummonEntity>> WOLF_SUMMON_ENTITY =
            ENTITY_TYPES.register("wolf_summon_entity",
                    () -> EntityType.Builder.<WolfSummonEntity>m_20704_(WolfSummonEntity::new, MobCategory.CREATURE)
                            .m_20699_(1.2F, 1.7F)
                            .m_20702_(64)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "wolf_summon_entity").toString()));

    /**
     * Passes 0.6F, 0.85F and 64, again without m_20719_.
     */
    public static final RegistryObject<EntityType<GhastTurretEntity>> GHAST_TURRET_ENTITY =
            ENTITY_TYPES.register("ghast_turret_entity",
                    () -> EntityType.Builder.<GhastTurretEntity>m_20704_(GhastTurretEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6F, 0.85F)
                            .m_20702_(64)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "ghast_turret_entity").toString()));

    /**
     * Passes 2.0F, 2.0F and 64 without m_20719_, the same arguments as the magma cube minion entry
     * below.
     */
    public static final RegistryObject<EntityType<SlimeMinionEntity>> SLIME_MINION_ENTITY =
            ENTITY_TYPES.register("slime_minion_entity",
                    () -> EntityType.Builder.<SlimeMinionEntity>m_20704_(SlimeMinionEntity::new, MobCategory.CREATURE)
                            .m_20699_(2.0F, 2.0F)
                            .m_20702_(64)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "slime_minion_entity").toString()));

    /**
     * Identical chain to SLIME_MINION_ENTITY apart from the class and the name, so a change to one
     * pair of arguments usually needs checking against the other.
     */
    public static final RegistryObject<EntityType<MagmaCubeMinionEntity>> MAGMA_CUBE_MINION_ENTITY =
            ENTITY_TYPES.register("magma_cube_minion_entity",
                    () -> EntityType.Builder.<MagmaCubeMinionEntity>m_20704_(MagmaCubeMinionEntity::new, MobCategory.CREATURE)
                            .m_20699_(2.0F, 2.0F)
                            .m_20702_(64)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "magma_cube_minion_entity").toString()));

    /**
     * Passes 0.9F, 1.87F and 64, and brings the m_20719_ call back into the chain.
     */
    public static final RegistryObject<EntityType<LlamaTrioEntity>> LLAMA_TRIO_ENTITY =
            ENTITY_TYPES.register("llama_trio_entity",
                    () -> EntityType.Builder.<LlamaTrioEntity>m_20704_(LlamaTrioEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.9F, 1.87F)
                            .m_20719_()
                            .m_20702_(64)
                            .m_20712_(new ResourceLocation("minecraftfamiliarspack", "llama_trio_entity").toString()));

    /**
     * The only entry without a type witness on the first builder call, so the builder's type is
     * inferred from DiveBombPhantomEntity::new and the field's declared type. It is also the only
     * chain that calls m_20698_, and it passes 10 and m_20717_(3). Its name dive_bomb_phantom
     * lacks the _entity suffix every other name carries, so its id is
     * minecraftfamiliarspack:dive_bomb_phantom.
     */
    public static final RegistryObject<EntityType<DiveBombPhantomEntity>> DIVE_BOMB_PHANTOM = ENTITY_TYPES.register(
            "dive_bomb_phantom",
            () -> EntityType.Builder.m_20704_(DiveBombPhantomEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 0.5F)
                    .m_20702_(10)
                    .m_20717_(3)
                    .m_20698_()
                    .m_20719_()
                    .m_20712_(new ResourceLocation("minecraftfamiliarspack", "dive_bomb_phantom").toString())
    );
}
