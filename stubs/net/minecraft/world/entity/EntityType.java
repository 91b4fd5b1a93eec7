// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory, category and size; the vanilla kinds are registered by name. */
public class EntityType<T extends Entity> extends net.minecraftforge.registries.ForgeRegistryEntry<EntityType<?>>
    implements net.minecraft.world.level.entity.EntityTypeTest<Entity, T> {
    /** GOAT */
    public static final EntityType<net.minecraft.world.entity.animal.goat.Goat> f_147035_ = register("goat",
        Builder.<net.minecraft.world.entity.animal.goat.Goat>m_20704_(net.minecraft.world.entity.animal.goat.Goat::new, MobCategory.CREATURE).m_20699_(0.9F, 1.3F).m_20712_("goat"));
    /** AXOLOTL */
    public static final EntityType<net.minecraft.world.entity.animal.axolotl.Axolotl> f_147039_ = register("axolotl",
        Builder.<net.minecraft.world.entity.animal.axolotl.Axolotl>m_20704_(net.minecraft.world.entity.animal.axolotl.Axolotl::new, MobCategory.CREATURE).m_20699_(0.75F, 0.42F).m_20712_("axolotl"));
    /** BLAZE */
    public static final EntityType<net.minecraft.world.entity.monster.Blaze> f_20551_ = register("blaze",
        Builder.<net.minecraft.world.entity.monster.Blaze>m_20704_(net.minecraft.world.entity.monster.Blaze::new, MobCategory.MONSTER).m_20699_(0.6F, 1.8F).m_20712_("blaze"));
    /** CHICKEN */
    public static final EntityType<net.minecraft.world.entity.animal.Chicken> f_20555_ = register("chicken",
        Builder.<net.minecraft.world.entity.animal.Chicken>m_20704_(net.minecraft.world.entity.animal.Chicken::new, MobCategory.CREATURE).m_20699_(0.4F, 0.7F).m_20712_("chicken"));
    /** COD */
    public static final EntityType<net.minecraft.world.entity.animal.Cod> f_20556_ = register("cod",
        Builder.<net.minecraft.world.entity.animal.Cod>m_20704_(net.minecraft.world.entity.animal.Cod::new, MobCategory.WATER_AMBIENT).m_20699_(0.5F, 0.3F).m_20712_("cod"));
    /** COW */
    public static final EntityType<net.minecraft.world.entity.animal.Cow> f_20557_ = register("cow",
        Builder.<net.minecraft.world.entity.animal.Cow>m_20704_(net.minecraft.world.entity.animal.Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F).m_20712_("cow"));
    /** CREEPER */
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> f_20558_ = register("creeper",
        Builder.<net.minecraft.world.entity.monster.Creeper>m_20704_(net.minecraft.world.entity.monster.Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F).m_20712_("creeper"));
    /** DROWNED */
    public static final EntityType<net.minecraft.world.entity.monster.Drowned> f_20562_ = register("drowned",
        Builder.<net.minecraft.world.entity.monster.Drowned>m_20704_(net.minecraft.world.entity.monster.Drowned::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("drowned"));
    /** ELDER_GUARDIAN */
    public static final EntityType<net.minecraft.world.entity.monster.ElderGuardian> f_20563_ = register("elder_guardian",
        Builder.<net.minecraft.world.entity.monster.ElderGuardian>m_20704_(net.minecraft.world.entity.monster.ElderGuardian::new, MobCategory.MONSTER).m_20699_(1.9975F, 1.9975F).m_20712_("elder_guardian"));
    /** ENDER_DRAGON */
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EnderDragon> f_20565_ = register("ender_dragon",
        Builder.<net.minecraft.world.entity.boss.enderdragon.EnderDragon>m_20704_(net.minecraft.world.entity.boss.enderdragon.EnderDragon::new, MobCategory.MONSTER).m_20699_(16.0F, 8.0F).m_20712_("ender_dragon"));
    /** ENDERMAN */
    public static final EntityType<net.minecraft.world.entity.monster.EnderMan> f_20566_ = register("enderman",
        Builder.<net.minecraft.world.entity.monster.EnderMan>m_20704_(net.minecraft.world.entity.monster.EnderMan::new, MobCategory.MONSTER).m_20699_(0.6F, 2.9F).m_20712_("enderman"));
    /** ENDERMITE */
    public static final EntityType<net.minecraft.world.entity.monster.Endermite> f_20567_ = register("endermite",
        Builder.<net.minecraft.world.entity.monster.Endermite>m_20704_(net.minecraft.world.entity.monster.Endermite::new, MobCategory.MONSTER).m_20699_(0.4F, 0.3F).m_20712_("endermite"));
    /** EVOKER */
    public static final EntityType<net.minecraft.world.entity.monster.Evoker> f_20568_ = register("evoker",
        Builder.<net.minecraft.world.entity.monster.Evoker>m_20704_(net.minecraft.world.entity.monster.Evoker::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("evoker"));
    /** FOX */
    public static final EntityType<net.minecraft.world.entity.animal.Fox> f_20452_ = register("fox",
        Builder.<net.minecraft.world.entity.animal.Fox>m_20704_(net.minecraft.world.entity.animal.Fox::new, MobCategory.CREATURE).m_20699_(0.6F, 0.7F).m_20712_("fox"));
    /** GHAST */
    public static final EntityType<net.minecraft.world.entity.monster.Ghast> f_20453_ = register("ghast",
        Builder.<net.minecraft.world.entity.monster.Ghast>m_20704_(net.minecraft.world.entity.monster.Ghast::new, MobCategory.MONSTER).m_20699_(4.0F, 4.0F).m_20712_("ghast"));
    /** GUARDIAN */
    public static final EntityType<net.minecraft.world.entity.monster.Guardian> f_20455_ = register("guardian",
        Builder.<net.minecraft.world.entity.monster.Guardian>m_20704_(net.minecraft.world.entity.monster.Guardian::new, MobCategory.MONSTER).m_20699_(0.85F, 0.85F).m_20712_("guardian"));
    /** HOGLIN */
    public static final EntityType<net.minecraft.world.entity.monster.hoglin.Hoglin> f_20456_ = register("hoglin",
        Builder.<net.minecraft.world.entity.monster.hoglin.Hoglin>m_20704_(net.minecraft.world.entity.monster.hoglin.Hoglin::new, MobCategory.MONSTER).m_20699_(1.3964844F, 1.4F).m_20712_("hoglin"));
    /** HORSE */
    public static final EntityType<net.minecraft.world.entity.animal.horse.Horse> f_20457_ = register("horse",
        Builder.<net.minecraft.world.entity.animal.horse.Horse>m_20704_(net.minecraft.world.entity.animal.horse.Horse::new, MobCategory.CREATURE).m_20699_(1.3964844F, 1.6F).m_20712_("horse"));
    /** HUSK */
    public static final EntityType<net.minecraft.world.entity.monster.Husk> f_20458_ = register("husk",
        Builder.<net.minecraft.world.entity.monster.Husk>m_20704_(net.minecraft.world.entity.monster.Husk::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("husk"));
    /** ILLUSIONER */
    public static final EntityType<net.minecraft.world.entity.monster.Illusioner> f_20459_ = register("illusioner",
        Builder.<net.minecraft.world.entity.monster.Illusioner>m_20704_(net.minecraft.world.entity.monster.Illusioner::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("illusioner"));
    /** IRON_GOLEM */
    public static final EntityType<net.minecraft.world.entity.animal.IronGolem> f_20460_ = register("iron_golem",
        Builder.<net.minecraft.world.entity.animal.IronGolem>m_20704_(net.minecraft.world.entity.animal.IronGolem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F).m_20712_("iron_golem"));
    /** LIGHTNING_BOLT */
    public static final EntityType<net.minecraft.world.entity.LightningBolt> f_20465_ = register("lightning_bolt",
        Builder.<net.minecraft.world.entity.LightningBolt>m_20704_(net.minecraft.world.entity.LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F).m_20712_("lightning_bolt"));
    /** MAGMA_CUBE */
    public static final EntityType<net.minecraft.world.entity.monster.MagmaCube> f_20468_ = register("magma_cube",
        Builder.<net.minecraft.world.entity.monster.MagmaCube>m_20704_(net.minecraft.world.entity.monster.MagmaCube::new, MobCategory.MONSTER).m_20699_(2.04F, 2.04F).m_20712_("magma_cube"));
    /** MOOSHROOM */
    public static final EntityType<net.minecraft.world.entity.animal.MushroomCow> f_20504_ = register("mooshroom",
        Builder.<net.minecraft.world.entity.animal.MushroomCow>m_20704_(net.minecraft.world.entity.animal.MushroomCow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F).m_20712_("mooshroom"));
    /** PHANTOM */
    public static final EntityType<net.minecraft.world.entity.monster.Phantom> f_20509_ = register("phantom",
        Builder.<net.minecraft.world.entity.monster.Phantom>m_20704_(net.minecraft.world.entity.monster.Phantom::new, MobCategory.MONSTER).m_20699_(0.9F, 0.5F).m_20712_("phantom"));
    /** PIG */
    public static final EntityType<net.minecraft.world.entity.animal.Pig> f_20510_ = register("pig",
        Builder.<net.minecraft.world.entity.animal.Pig>m_20704_(net.minecraft.world.entity.animal.Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F).m_20712_("pig"));
    /** PIGLIN */
    public static final EntityType<net.minecraft.world.entity.monster.piglin.Piglin> f_20511_ = register("piglin",
        Builder.<net.minecraft.world.entity.monster.piglin.Piglin>m_20704_(net.minecraft.world.entity.monster.piglin.Piglin::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("piglin"));
    /** PIGLIN_BRUTE */
    public static final EntityType<net.minecraft.world.entity.monster.piglin.PiglinBrute> f_20512_ = register("piglin_brute",
        Builder.<net.minecraft.world.entity.monster.piglin.PiglinBrute>m_20704_(net.minecraft.world.entity.monster.piglin.PiglinBrute::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("piglin_brute"));
    /** PILLAGER */
    public static final EntityType<net.minecraft.world.entity.monster.Pillager> f_20513_ = register("pillager",
        Builder.<net.minecraft.world.entity.monster.Pillager>m_20704_(net.minecraft.world.entity.monster.Pillager::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("pillager"));
    /** PUFFERFISH */
    public static final EntityType<net.minecraft.world.entity.animal.Pufferfish> f_20516_ = register("pufferfish",
        Builder.<net.minecraft.world.entity.animal.Pufferfish>m_20704_(net.minecraft.world.entity.animal.Pufferfish::new, MobCategory.WATER_AMBIENT).m_20699_(0.7F, 0.7F).m_20712_("pufferfish"));
    /** RAVAGER */
    public static final EntityType<net.minecraft.world.entity.monster.Ravager> f_20518_ = register("ravager",
        Builder.<net.minecraft.world.entity.monster.Ravager>m_20704_(net.minecraft.world.entity.monster.Ravager::new, MobCategory.MONSTER).m_20699_(1.95F, 2.2F).m_20712_("ravager"));
    /** SALMON */
    public static final EntityType<net.minecraft.world.entity.animal.Salmon> f_20519_ = register("salmon",
        Builder.<net.minecraft.world.entity.animal.Salmon>m_20704_(net.minecraft.world.entity.animal.Salmon::new, MobCategory.WATER_AMBIENT).m_20699_(0.7F, 0.4F).m_20712_("salmon"));
    /** SHULKER */
    public static final EntityType<net.minecraft.world.entity.monster.Shulker> f_20521_ = register("shulker",
        Builder.<net.minecraft.world.entity.monster.Shulker>m_20704_(net.minecraft.world.entity.monster.Shulker::new, MobCategory.MONSTER).m_20699_(1.0F, 1.0F).m_20712_("shulker"));
    /** SILVERFISH */
    public static final EntityType<net.minecraft.world.entity.monster.Silverfish> f_20523_ = register("silverfish",
        Builder.<net.minecraft.world.entity.monster.Silverfish>m_20704_(net.minecraft.world.entity.monster.Silverfish::new, MobCategory.MONSTER).m_20699_(0.4F, 0.3F).m_20712_("silverfish"));
    /** SKELETON */
    public static final EntityType<net.minecraft.world.entity.monster.Skeleton> f_20524_ = register("skeleton",
        Builder.<net.minecraft.world.entity.monster.Skeleton>m_20704_(net.minecraft.world.entity.monster.Skeleton::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F).m_20712_("skeleton"));
    /** SKELETON_HORSE */
    public static final EntityType<net.minecraft.world.entity.animal.horse.SkeletonHorse> f_20525_ = register("skeleton_horse",
        Builder.<net.minecraft.world.entity.animal.horse.SkeletonHorse>m_20704_(net.minecraft.world.entity.animal.horse.SkeletonHorse::new, MobCategory.CREATURE).m_20699_(1.3964844F, 1.6F).m_20712_("skeleton_horse"));
    /** SLIME */
    public static final EntityType<net.minecraft.world.entity.monster.Slime> f_20526_ = register("slime",
        Builder.<net.minecraft.world.entity.monster.Slime>m_20704_(net.minecraft.world.entity.monster.Slime::new, MobCategory.MONSTER).m_20699_(2.04F, 2.04F).m_20712_("slime"));
    /** SPIDER */
    public static final EntityType<net.minecraft.world.entity.monster.Spider> f_20479_ = register("spider",
        Builder.<net.minecraft.world.entity.monster.Spider>m_20704_(net.minecraft.world.entity.monster.Spider::new, MobCategory.MONSTER).m_20699_(1.4F, 0.9F).m_20712_("spider"));
    /** STRAY */
    public static final EntityType<net.minecraft.world.entity.monster.Stray> f_20481_ = register("stray",
        Builder.<net.minecraft.world.entity.monster.Stray>m_20704_(net.minecraft.world.entity.monster.Stray::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F).m_20712_("stray"));
    /** TROPICAL_FISH */
    public static final EntityType<net.minecraft.world.entity.animal.TropicalFish> f_20489_ = register("tropical_fish",
        Builder.<net.minecraft.world.entity.animal.TropicalFish>m_20704_(net.minecraft.world.entity.animal.TropicalFish::new, MobCategory.WATER_AMBIENT).m_20699_(0.5F, 0.4F).m_20712_("tropical_fish"));
    /** VEX */
    public static final EntityType<net.minecraft.world.entity.monster.Vex> f_20491_ = register("vex",
        Builder.<net.minecraft.world.entity.monster.Vex>m_20704_(net.minecraft.world.entity.monster.Vex::new, MobCategory.MONSTER).m_20699_(0.4F, 0.8F).m_20712_("vex"));
    /** VILLAGER */
    public static final EntityType<net.minecraft.world.entity.npc.Villager> f_20492_ = register("villager",
        Builder.<net.minecraft.world.entity.npc.Villager>m_20704_(net.minecraft.world.entity.npc.Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20712_("villager"));
    /** VINDICATOR */
    public static final EntityType<net.minecraft.world.entity.monster.Vindicator> f_20493_ = register("vindicator",
        Builder.<net.minecraft.world.entity.monster.Vindicator>m_20704_(net.minecraft.world.entity.monster.Vindicator::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("vindicator"));
    /** WITCH */
    public static final EntityType<net.minecraft.world.entity.monster.Witch> f_20495_ = register("witch",
        Builder.<net.minecraft.world.entity.monster.Witch>m_20704_(net.minecraft.world.entity.monster.Witch::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("witch"));
    /** WITHER */
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> f_20496_ = register("wither",
        Builder.<net.minecraft.world.entity.boss.wither.WitherBoss>m_20704_(net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER).m_20699_(0.9F, 3.5F).m_20712_("wither"));
    /** WITHER_SKELETON */
    public static final EntityType<net.minecraft.world.entity.monster.WitherSkeleton> f_20497_ = register("wither_skeleton",
        Builder.<net.minecraft.world.entity.monster.WitherSkeleton>m_20704_(net.minecraft.world.entity.monster.WitherSkeleton::new, MobCategory.MONSTER).m_20699_(0.7F, 2.4F).m_20712_("wither_skeleton"));
    /** WOLF */
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> f_20499_ = register("wolf",
        Builder.<net.minecraft.world.entity.animal.Wolf>m_20704_(net.minecraft.world.entity.animal.Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F).m_20712_("wolf"));
    /** ZOGLIN */
    public static final EntityType<net.minecraft.world.entity.monster.Zoglin> f_20500_ = register("zoglin",
        Builder.<net.minecraft.world.entity.monster.Zoglin>m_20704_(net.minecraft.world.entity.monster.Zoglin::new, MobCategory.MONSTER).m_20699_(1.3964844F, 1.4F).m_20712_("zoglin"));
    /** ZOMBIE */
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = register("zombie",
        Builder.<net.minecraft.world.entity.monster.Zombie>m_20704_(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie"));
    /** ZOMBIE_VILLAGER */
    public static final EntityType<net.minecraft.world.entity.monster.ZombieVillager> f_20530_ = register("zombie_villager",
        Builder.<net.minecraft.world.entity.monster.ZombieVillager>m_20704_(net.minecraft.world.entity.monster.ZombieVillager::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie_villager"));
    /** ARROW */
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> f_20548_ = register("arrow",
        Builder.<net.minecraft.world.entity.projectile.Arrow>m_20704_(net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("arrow"));
    /** SNOWBALL */
    public static final EntityType<net.minecraft.world.entity.projectile.Snowball> f_20477_ = register("snowball",
        Builder.<net.minecraft.world.entity.projectile.Snowball>m_20704_(net.minecraft.world.entity.projectile.Snowball::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("snowball"));
    /** LLAMA_SPIT */
    public static final EntityType<net.minecraft.world.entity.projectile.LlamaSpit> f_20467_ = register("llama_spit",
        Builder.<net.minecraft.world.entity.projectile.LlamaSpit>m_20704_(net.minecraft.world.entity.projectile.LlamaSpit::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("llama_spit"));
    /** TRIDENT */
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownTrident> f_20487_ = register("trident",
        Builder.<net.minecraft.world.entity.projectile.ThrownTrident>m_20704_(net.minecraft.world.entity.projectile.ThrownTrident::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("trident"));
    /** ITEM */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = register("item",
        Builder.<net.minecraft.world.entity.item.ItemEntity>m_20704_(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item"));
    /** FIREBALL */
    public static final EntityType<net.minecraft.world.entity.projectile.LargeFireball> f_20463_ = register("fireball",
        Builder.<net.minecraft.world.entity.projectile.LargeFireball>m_20704_(net.minecraft.world.entity.projectile.LargeFireball::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20712_("fireball"));
    /** SMALL_FIREBALL */
    public static final EntityType<net.minecraft.world.entity.projectile.SmallFireball> f_20527_ = register("small_fireball",
        Builder.<net.minecraft.world.entity.projectile.SmallFireball>m_20704_(net.minecraft.world.entity.projectile.SmallFireball::new, MobCategory.MISC).m_20699_(0.3125F, 0.3125F).m_20712_("small_fireball"));
    /** WITHER_SKULL */
    public static final EntityType<net.minecraft.world.entity.projectile.WitherSkull> f_20498_ = register("wither_skull",
        Builder.<net.minecraft.world.entity.projectile.WitherSkull>m_20704_(net.minecraft.world.entity.projectile.WitherSkull::new, MobCategory.MISC).m_20699_(0.3125F, 0.3125F).m_20712_("wither_skull"));
    /** PARROT */
    public static final EntityType<net.minecraft.world.entity.animal.Parrot> f_20508_ = register("parrot",
        Builder.<net.minecraft.world.entity.animal.Parrot>m_20704_(net.minecraft.world.entity.animal.Parrot::new, MobCategory.CREATURE).m_20699_(0.5F, 0.9F).m_20712_("parrot"));
    /** FISHING_BOBBER */
    public static final EntityType<net.minecraft.world.entity.projectile.FishingHook> f_20533_ = register("fishing_bobber",
        Builder.<net.minecraft.world.entity.projectile.FishingHook>m_20704_(net.minecraft.world.entity.projectile.FishingHook::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("fishing_bobber"));
    /** PLAYER: players are made by the server, never by the type. */
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = register("player",
        Builder.<net.minecraft.world.entity.player.Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player"));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private String descriptionId;
    private boolean fireImmune;
    /**
     * serialize, clientTrackingRange and updateInterval are copied from the builder, but this stub
     * has no getter for any of them. In Minecraft, canSerialize, clientTrackingRange and
     * updateInterval return these values.
     */
    private boolean serialize = true;
    private int clientTrackingRange = 5;
    private int updateInterval = 3;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    /** create */
    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        net.minecraftforge.registries.ForgeRegistries.ENTITIES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** tryCast: the entity when it is of this type */
    @Override
    @SuppressWarnings("unchecked")
    public T m_141992_(Entity entity) {
        return entity.m_6095_() == this ? (T) entity : null;
    }

    /** getDescription: the type's name as text */
    public net.minecraft.network.chat.Component m_20676_() {
        // The stub returns the key itself as literal text, with "entity" when no key is set.
        // Minecraft instead returns a translatable component, which shows the name from the
        // language files rather than the raw key such as "entity.minecraft.goat".
        return new net.minecraft.network.chat.TextComponent(descriptionId == null ? "entity" : descriptionId);
    }

    /** fireImmune */
    public boolean m_20672_() {
        return fireImmune;
    }

    /** getCategory */
    public MobCategory m_20674_() {
        return category;
    }

    /** getDimensions */
    public EntityDimensions m_20680_() {
        return dimensions;
    }

    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private boolean serialize = true;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** createNothing: a type whose entities are not made by a factory */
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** fireImmune */
        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /** noSave */
        public Builder<T> m_20698_() {
            this.serialize = false;
            return this;
        }

        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /** updateInterval */
        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /** build */
        public EntityType<T> m_20712_(String id) {
            EntityType<T> type = new EntityType<>(factory, category, dimensions);
            // The key is fixed here from the id passed to build. For "goat", the id has no colon,
            // so it becomes "minecraft:goat" and then "entity.minecraft.goat". Minecraft works
            // differently: it builds the key lazily from the type's registry name. The two
            // therefore agree only when the build id matches the name the type is registered
            // under. This stub also skips the data-fixer type lookup that Minecraft's build does
            // with the id.
            type.descriptionId = "entity." + (id.indexOf(':') >= 0 ? id : "minecraft:" + id).replace(':', '.');
            type.fireImmune = fireImmune;
            type.serialize = serialize;
            type.clientTrackingRange = clientTrackingRange;
            type.updateInterval = updateInterval;
            return type;
        }
    }
}
