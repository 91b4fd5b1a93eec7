/*
 * Defines the epic Piglin Brute familiar for a Forge mod: it registers the familiar, its two mob
 * effects, two quests and two abilities, all as static members. The kill quest counts Piglin Brute
 * kills made under a biome and block check, and at 10 it turns the killed brute into a ritual
 * entity. The tribute quest does the same on right-click once progress reaches 5, and a per-player
 * tick check then takes five tribute items after that ritual entity is gone. The Golden Frenzy
 * ability watches piglin barters: a confirmed hand-off adds an entry to a shared static map, and
 * the server tick handler pays it out 120 ticks later. The payout is weighted, enchanted loot
 * thrown toward the player, and two more handlers keep piglins from picking that loot up.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.constructors.QuestConstructors;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.BrutalResilienceEffect;
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.GoldenFrenzyEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarPiglinBrute {

    //========== Familiar Registration ==========
    public static void register() {
        // The registration event goes to the mod bus, not the Forge bus the handlers below use.
        // The id built here is rebuilt verbatim in bastionWarlord and offerTribute to fetch the
        // coloured familiar name, so renaming it means changing all three places.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_piglin_brute"),
                ModEntityTypes.FAMILIAR_PIGLIN_BRUTE_ENTITY,
                "Goldtusk, Bastion's Champion",
                FamiliarRarity.EPIC,
                30.0f,
                70,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_piglin_brute.png")
                ),
                "familiar.minecraftfamiliarspack.FamiliarPiglinBrute.description"
        ));
    }

    //========== Familiar Effects ==========
    public static final RegistryObject<MobEffect> GOLDEN_FRENZY =
            ModEffects.MOB_EFFECTS.register("golden_frenzy",
                    () -> new GoldenFrenzyEffect(MobEffectCategory.BENEFICIAL, 0xFFD700, 0xFFD700));

    /**
     * Both effects go into ModEffects.MOB_EFFECTS when the class loads. The .get() calls in
     * brutalResilience and applyGoldenFrenzyEffect only work after that deferred register has
     * fired.
     */
    public static final RegistryObject<MobEffect> BRUTAL_RESILIENCE =
            ModEffects.MOB_EFFECTS.register("brutal_resilience",
                    () -> new BrutalResilienceEffect(MobEffectCategory.BENEFICIAL, 0xFFD700, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/brutal_resilience.png"), 0xFFD700));

    //========== Constants - Golden Frenzy ==========
    private static final String GOLDEN_FRENZY_STRING = "Piglin's barters are LEGENDARY!";
    private static final int GOLDEN_FRENZY_COLOR = 0xFF4500;
    /**
     * 120 ticks. It is both the duration of the effect put on the piglin and the delay before
     * onFrenzyServerTick pays out, so the loot arrives as that effect runs out.
     */
    private static final int BARTER_ANIMATION_TIME = 6 * 20; // 6 seconds
    /**
     * Shared between the TickTask scheduled in goldenFrenzy, which adds entries, and
     * onFrenzyServerTick, which pays them out and removes them. Entries are keyed by piglin UUID,
     * so a second confirmed barter with the same piglin before payout overwrites the first and
     * only one payout happens.
     */
    private static final Map<UUID, FrenzyBarterInfo> PENDING_FRENZY_BARTERS = new HashMap<>();

    /**
     * Particle types for the two bursts in goldenFrenzy; the player one is also written out
     * literally in onFrenzyEntityJoin.
     */
    private static final SimpleParticleType PLAYER_PARTICLE = ParticleTypes.f_123748_;
    private static final SimpleParticleType PIGLIN_PARTICLE = ParticleTypes.f_175827_;

    /**
     * Burst sizes passed to createParticleExplosion; the offsets below lift each burst one block
     * above the entity's position.
     */
    private static final int PLAYER_PARTICLE_COUNT = 10;
    private static final int PIGLIN_PARTICLE_COUNT = 15;

    private static final double PLAYER_Y_OFFSET = 1.0;
    private static final double PIGLIN_Y_OFFSET = 1.0;

    //========== Constants - Frenzy Loot ==========
    private static final int FRENZY_MIN_ITEMS_PER_BARTER = 2;
    /**
     * itemCount is 2 + nextInt(1 + 1), so each payout throws 2 or 3 stacks.
     */
    private static final int FRENZY_MAX_ADDITIONAL_ITEMS = 1;
    /**
     * These are percentages for the first roll in generateFrenzyBarterItem: netherite 5, special
     * 10, diamond 20, iron 30, and the remaining 35 is rolled again. The five weights must sum to
     * 100 for the first roll to cover 0–100.
     */
    private static final float FRENZY_ENHANCED_VANILLA_WEIGHT = 35.0f;
    private static final float FRENZY_IRON_GEAR_WEIGHT = 30.0f;
    private static final float FRENZY_DIAMOND_GEAR_WEIGHT = 20.0f;
    private static final float FRENZY_SPECIAL_MATERIALS_WEIGHT = 10.0f;
    private static final float FRENZY_NETHERITE_WEIGHT = 5.0f;
    private static final float FRENZY_ENHANCED_STANDARD_WEIGHT = 15.0f;
    /**
     * Second-roll weights out of 35: potions take the first 5, valuable materials the next 15, and
     * the enhanced vanilla items get whatever is left.
     */
    private static final float FRENZY_ENHANCED_VALUABLE_WEIGHT = 15.0f;
    private static final float FRENZY_ENHANCED_POTIONS_WEIGHT = 5.0f;
    /**
     * Doubles the base count in createFrenzyEnhancedVanillaItems, before the random 0–4 extra and
     * the max-stack cap are applied.
     */
    private static final float FRENZY_STACK_MULTIPLIER = 2.0f;
    /**
     * Pearls are 2 + nextInt(4), which gives 2–5; obsidian is 4 + nextInt(5), which gives 4–8.
     */
    private static final int FRENZY_MIN_ENDER_PEARLS = 2;
    private static final int FRENZY_MAX_ADDITIONAL_ENDER_PEARLS = 3;
    private static final int FRENZY_MIN_OBSIDIAN = 4;
    private static final int FRENZY_MAX_ADDITIONAL_OBSIDIAN = 4;
    /**
     * MAX goes straight into nextInt with no plus one, so ingot stacks are 1 + nextInt(2), that is
     * 1 or 2.
     */
    private static final int FRENZY_MIN_NETHERITE_INGOTS = 1;
    private static final int FRENZY_MAX_NETHERITE_INGOTS = 2;
    /**
     * Persistent-data key that holds the owning player's UUID string. It is set when loot is
     * thrown, checked to block piglin pickup, and read back in onFrenzyEntityJoin.
     */
    private static final String PLAYER_ONLY_TAG = "PlayerOnlyItem";

    //========== Familiar Quest ==========
    @QuestCategory(value = "killQuest", titleColor = 0xD4AF37)
    @QuestProgress(targetInt = 10, currentInt = 0, targetString = "Piglin Brutes defeated in a Bastion")
    @SubscribeEvent
    public static void bastionWarlord(LivingDeathEvent event) {
        // Only kills whose source entity from m_7639_ is a Player count; kills by other mobs, or
        // with no entity source, fall through.
        if (event.getEntity() instanceof PiglinBrute piglinBrute) {
            if (event.getSource().m_7639_() instanceof Player player) {
                // Stops when the level's f_46443_ flag is true; the same guard opens offerTribute
                // and checkRitualRemoval.
                if (player.f_19853_.f_46443_) return;
                // By Java precedence this reads as (biome tag at the player's position AND block
                // below is Blocks.f_50734_) OR block below is Blocks.f_50706_. Standing on the
                // latter block therefore counts in any biome.
                boolean isInBastion = player.f_19853_.m_204166_(player.m_142538_()).m_203656_(BiomeTags.f_207612_) &&
                        player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50734_) ||
                        player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50706_);

                if (!isInBastion) {
                    return;
                }
                // Adds one kill with a cap of 10, then reads the total back. The check below fires
                // on the kill that reaches 10 and on every kill after it.
                QuestConstructors.noCompletionTracker(player, "bastionWarlord", 1, 10);
                int currentProgress = QuestConstructors.getQuestProgressForActions(player, "bastionWarlord");
                // A stored ritual UUID means a ritual entity for this quest is already out, so
                // further kills don't start another one.
                if (currentProgress >= 10 && RitualEntityHelper.getRitualEntityUUID(player, "RitualPiglinBrute") == null) {
                    ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_piglin_brute");
                    String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);
                    // The killed brute itself is passed in to become the ritual entity, and the
                    // trailing "bastionWarlord", 10 pair ties it back to this quest's target.
                    RitualEntityHelper.transformToRitualEntity(
                            player,
                            piglinBrute,
                            "RitualPiglinBrute",
                            overheadName,
                            overheadName + " acknowledges your strength!",
                            ParticleTypes.f_123744_,
                            SoundEvents.f_12302_,
                            true,
                            "bastionWarlord",
                            10
                    );
                }
            }
        }
    }

    //========== Familiar Abilities ==========
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:brutal_resilience", amplifier = 5)
    @AbilityFormat(targetString = "Brutal Resilience", color = 0xFFD700)
    public static void brutalResilience(Player player) {
        // When the factory gate returns false, no effect is applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "brutalResilience")) {
            return;
        }
        // A duration of Integer.MAX_VALUE keeps the effect running indefinitely, and amplifier 5
        // matches the amplifier in the @AbilityCategory annotation above.
        EffectCreationFactory.applyPotionEffect(player, BRUTAL_RESILIENCE.get(), Integer.MAX_VALUE, 5, false, true);
    }

    /**
     * Item quest whose accepted items are the one-element set returned here. The target of 5
     * matches the 5 required in offerTribute and taken in checkRitualRemoval.
     */
    @QuestCategory(value = "itemQuest", titleColor = 0xB8860B)
    @QuestProgress(currentInt = 0, targetInt = 5)
    public static Set<Item> warlordsTribute() {
        return Set.of(Items.f_41912_);
    }

    /**
     * Reads progress but never adds to it. It acts when the player right-clicks a PiglinBrute
     * while holding Items.f_41912_, with progress at 5 or more and no tribute ritual active.
     */
    @SubscribeEvent
    public static void offerTribute(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (player.f_19853_.f_46443_) return;
        if (event.getTarget() instanceof PiglinBrute piglinBrute) {
            if (!player.m_21120_(event.getHand()).m_150930_(Items.f_41912_)) return;
            int currentProgress = QuestConstructors.getQuestProgressForActions(player, "warlordsTribute");
            if (currentProgress >= 5 && RitualEntityHelper.getRitualEntityUUID(player, "RitualWarlordTribute") == null) {
                // The flag is stored before the transform. If transformToRitualEntity returns
                // null, no UUID follows, and checkRitualRemoval, which needs both keys, does
                // nothing.
                player.getPersistentData().m_128379_("PendingGoldBlockRemoval", true);
                ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_piglin_brute");
                String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId) + " (Tribute)";
                Mob ritualEntity = RitualEntityHelper.transformToRitualEntity(
                        player,
                        piglinBrute,
                        "RitualWarlordTribute",
                        overheadName,
                        "The Piglin Brute accepts your tribute of gold!",
                        ParticleTypes.f_123783_,
                        SoundEvents.f_12238_,
                        false,
                        "warlordsTribute",
                        5
                );
                if (ritualEntity != null) {
                    // checkRitualRemoval searches every level for this UUID to tell when the
                    // ritual has ended.
                    UUID ritualEntityUUID = ritualEntity.m_142081_();
                    player.getPersistentData().m_128362_("GoldBlockRitualEntityUUID", ritualEntityUUID);
                }
                // Cancelling stops the normal interaction from also running on the brute for this
                // click.
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void checkRitualRemoval(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Runs only where f_46443_ is false, and only in the END phase, so once per tick.
        if (player.f_19853_.f_46443_ || event.phase != TickEvent.Phase.END) return;
        // Limited to ticks where f_19797_ is a multiple of 20 (0, 20, 40 and so on), so the
        // world-wide search below runs about once a second.
        if (player.f_19797_ % 20 != 0) return;
        if (player.getPersistentData().m_128441_("PendingGoldBlockRemoval") &&
                player.getPersistentData().m_128441_("GoldBlockRitualEntityUUID")) {
            UUID ritualEntityUUID = player.getPersistentData().m_128342_("GoldBlockRitualEntityUUID");
            boolean ritualEntityExists = false;
            // Every level the server holds is searched, so a ritual entity in another dimension
            // still counts as present. If m_20194_ is null, the entity is treated as gone.
            if (player.m_20194_() != null) {
                for (ServerLevel level : player.m_20194_().m_129785_()) {
                    Entity entity = level.m_8791_(ritualEntityUUID);
                    if (entity != null) {
                        ritualEntityExists = true;
                        break;
                    }
                }
            }
            if (!ritualEntityExists) {
                // Completion is recorded before the items are taken, and the items are taken
                // whether or not the player still holds five.
                QuestConstructors.manualCompletionTrackerCheck(player, "warlordsTribute", 5);
                int blocksToRemove = 5;
                // Takes up to 5 tribute items in slot order. For example, with 3 in slot 0 and 4
                // in slot 4, it takes 3 from slot 0 and 2 from slot 4, leaving 2 there. With fewer
                // than 5 in total, all are taken and the loop stops at the last slot.
                for (int i = 0; i < player.m_150109_().m_6643_() && blocksToRemove > 0; i++) {
                    ItemStack stack = player.m_150109_().m_8020_(i);
                    if (stack.m_150930_(Items.f_41912_)) {
                        int toRemove = Math.min(blocksToRemove, stack.m_41613_());
                        stack.m_41774_(toRemove);
                        blocksToRemove -= toRemove;
                        player.m_150109_().m_6836_(i, stack);
                    }
                }
                // Clearing both keys makes this a one-shot check; a later tribute ritual sets them
                // again.
                player.getPersistentData().m_128473_("PendingGoldBlockRemoval");
                player.getPersistentData().m_128473_("GoldBlockRitualEntityUUID");
            }
        }
    }

    //========== Golden Frenzy Ability Implementation ==========
    private static class FrenzyBarterInfo {
        /**
         * Holds who bartered, the game-time tick the payout is due, and the level both entities
         * were in when it was scheduled. onFrenzyServerTick looks up the piglin and the player
         * only in that level.
         */
        final UUID playerUUID;
        final long executeAtTime;
        final ServerLevel level;

        FrenzyBarterInfo(UUID playerUUID, long executeAtTime, ServerLevel level) {
            this.playerUUID = playerUUID;
            this.executeAtTime = executeAtTime;
            this.level = level;
        }
    }

    /**
     * Confirms a real barter before scheduling the payout. It runs for a player who passes the
     * goldenFrenzy gate and interacts with a Piglin while holding Items.f_42417_; piglins for
     * which m_6162_ is true are skipped.
     */
    @AbilityCategory("custom")
    @LinkedAbilities(primed = "applyGoldenFrenzyEffect")
    @AbilityFormat(targetString = GOLDEN_FRENZY_STRING, color = GOLDEN_FRENZY_COLOR)
    @SubscribeEvent
    public static void goldenFrenzy(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "goldenFrenzy")) {
            return;
        }
        if (event.getTarget() instanceof Piglin piglin) {
            if (piglin.m_6162_()) return;
            ItemStack heldItem = event.getItemStack();
            if (heldItem.m_41720_() == Items.f_42417_) {
                // The count is captured now and compared one tick later against the same event's
                // stack. A drop, for example from 12 to 11, means the item left the hand.
                int currentCount = heldItem.m_41613_();
                // Check one tick later whether the piglin actually took the ingot
                player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                    int newCount = event.getItemStack().m_41613_();
                    if (newCount < currentCount) {
                        // The effect lasts exactly as long as the payout delay, so it covers the
                        // whole wait.
                        piglin.m_7292_(new MobEffectInstance(MobEffects.f_19619_, BARTER_ANIMATION_TIME, 0, false, true));
                        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                        if (serverLevel != null) {
                            EffectCreationFactory.createParticleExplosion(
                                    serverLevel,
                                    player.m_20182_().m_82520_(0, PLAYER_Y_OFFSET, 0),
                                    PLAYER_PARTICLE,
                                    PLAYER_PARTICLE_COUNT
                            );
                            EffectCreationFactory.createParticleExplosion(
                                    serverLevel,
                                    piglin.m_20182_().m_82520_(0, PIGLIN_Y_OFFSET, 0),
                                    PIGLIN_PARTICLE,
                                    PIGLIN_PARTICLE_COUNT
                            );
                            // The due time uses this level's game time, and onFrenzyServerTick
                            // checks it against the same level's clock. For example, at game time
                            // 1000 the payout is due at 1120.
                            long currentTime = serverLevel.m_46467_();
                            long executeTime = currentTime + BARTER_ANIMATION_TIME;
                            // If getServerLevel returns null, the particles and the pending entry
                            // are both skipped, and no frenzy loot follows.
                            PENDING_FRENZY_BARTERS.put(piglin.m_142081_(), new FrenzyBarterInfo(player.m_142081_(), executeTime, serverLevel));
                        }
                    }
                }));
            }
        }
    }

    /**
     * Named as the primed link of goldenFrenzy and gated by the same "goldenFrenzy" key, so both
     * pass or fail together. It keeps GOLDEN_FRENZY on the player at amplifier 0 with an unbounded
     * duration.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:golden_frenzy")
    @AbilityFormat(targetString = GOLDEN_FRENZY_STRING, color = GOLDEN_FRENZY_COLOR)
    public static void applyGoldenFrenzyEffect(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "goldenFrenzy")) {
            return;
        }
        EffectCreationFactory.applyPotionEffect(player, GOLDEN_FRENZY.get(), Integer.MAX_VALUE, 0, false, true);
    }

    @SubscribeEvent
    public static void onFrenzyServerTick(TickEvent.ServerTickEvent event) {
        // Early exit, since most server ticks have nothing pending.
        if (event.phase != TickEvent.Phase.END || PENDING_FRENZY_BARTERS.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // An explicit iterator lets due entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, FrenzyBarterInfo>> it = PENDING_FRENZY_BARTERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, FrenzyBarterInfo> entry = it.next();
            UUID piglinId = entry.getKey();
            FrenzyBarterInfo info = entry.getValue();
            ServerLevel level = info.level;
            if (level == null) continue;
            // Entries that are not yet due stay in place for a later tick.
            if (level.m_46467_() >= info.executeAtTime) {
                Entity piglinEntity = level.m_8791_(piglinId);
                Entity playerEntity = level.m_8791_(info.playerUUID);
                // Loot is thrown only if the piglin and the player are both still found in the
                // stored level and both pass m_6084_. A player who changed dimension is not found
                // there.
                if (piglinEntity instanceof Piglin validPiglin && playerEntity instanceof Player validPlayer) {
                    if (validPiglin.m_6084_() && validPlayer.m_6084_()) {
                        generateAndThrowFrenzyBarterLoot(level, validPiglin, validPlayer);
                    }
                }
                // Due entries are removed whether or not loot was thrown, so a failed lookup is
                // never retried.
                it.remove();
            }
        }
    }

    /**
     * Rolls 2–3 stacks and throws each one from the piglin toward the player.
     */
    private static void generateAndThrowFrenzyBarterLoot(ServerLevel level, Piglin piglin, Player player) {
        List<ItemStack> enhancedItems = new ArrayList<>();
        int itemCount = FRENZY_MIN_ITEMS_PER_BARTER + level.m_5822_().nextInt(FRENZY_MAX_ADDITIONAL_ITEMS + 1);
        for (int i = 0; i < itemCount; i++) {
            ItemStack enhancedItem = generateFrenzyBarterItem(level.m_5822_());
            enhancedItems.add(enhancedItem);
        }
        for (ItemStack stack : enhancedItems) {
            // Direction and distance are recomputed for each stack from the same two positions, so
            // all stacks share one heading apart from the jitter below.
            Vec3 direction = player.m_20182_().m_82546_(piglin.m_20182_()).m_82541_();
            double distanceToPlayer = player.m_20182_().m_82554_(piglin.m_20182_());
            // Each stack spawns 0.3 blocks from the piglin toward the player, one block up.
            ItemEntity itemEntity = new ItemEntity(
                    level,
                    piglin.m_20185_() + direction.f_82479_ * 0.3,
                    piglin.m_20186_() + 1.0,
                    piglin.m_20189_() + direction.f_82481_ * 0.3,
                    stack
            );
            CompoundTag itemTag = itemEntity.getPersistentData();
            // The player's UUID is stored as a string so onFrenzyItemPickup can keep piglins off
            // the stack and onFrenzyEntityJoin can restore m_32047_ when the entity loads again.
            itemTag.m_128359_(PLAYER_ONLY_TAG, player.m_142081_().toString());
            // Strength grows by 0.05 per block of distance, capped at +0.3 from 6 blocks on. At 4
            // blocks it is 0.3 + 0.2 = 0.5; at 10 blocks it is 0.6.
            float throwStrength = 0.3f + (float)Math.min(0.3f, distanceToPlayer * 0.05);
            // Horizontal jitter falls in [-0.05, 0.05) and the upward part in [0.2, 0.3).
            itemEntity.m_20334_(
                    direction.f_82479_ * throwStrength + level.f_46441_.nextDouble() * 0.1 - 0.05,
                    0.2 + level.f_46441_.nextDouble() * 0.1,
                    direction.f_82481_ * throwStrength + level.f_46441_.nextDouble() * 0.1 - 0.05
            );
            itemEntity.m_32047_(player.m_142081_());
            itemEntity.m_32010_(5);
            level.m_7967_(itemEntity);
        }
        // One sound and one particle burst play per payout, after all stacks are spawned.
        level.m_6263_(null, piglin.m_20185_(), piglin.m_20186_(), piglin.m_20189_(),
                SoundEvents.f_11887_, SoundSource.NEUTRAL, 1.0f, 1.0f);
        level.m_8767_(ParticleTypes.f_123809_, piglin.m_20185_(), piglin.m_20186_() + 1.0, piglin.m_20189_(),
                30, 0.3, 0.3, 0.3, 0.1);
    }

    @SubscribeEvent
    public static void onFrenzyItemPickup(EntityItemPickupEvent event) {
        // Only piglin pickups are blocked; other entities, players included, can still pick up the
        // marked stacks.
        if (!(event.getEntity() instanceof Piglin)) return;
        ItemEntity itemEntity = event.getItem();
        CompoundTag itemTag = itemEntity.getPersistentData();
        if (itemTag.m_128441_(PLAYER_ONLY_TAG)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFrenzyEntityJoin(EntityJoinWorldEvent event) {
        // Runs for every item entity that joins a level, for example when a chunk holding thrown
        // loot loads again; only entities carrying the tag are changed.
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        if (event.getWorld().m_5776_()) return;
        CompoundTag itemTag = itemEntity.getPersistentData();
        if (itemTag.m_128441_(PLAYER_ONLY_TAG)) {
            // A stored string that isn't a valid UUID, or a world that fails the ServerLevel cast,
            // throws here and is swallowed, leaving the entity as it was.
            try {
                UUID playerUuid = UUID.fromString(itemTag.m_128461_(PLAYER_ONLY_TAG));
                itemEntity.m_32047_(playerUuid);
                ServerLevel serverLevel = (ServerLevel) event.getWorld();
                serverLevel.m_8767_(
                        ParticleTypes.f_123748_,
                        itemEntity.m_20185_(), itemEntity.m_20186_() + 0.2, itemEntity.m_20189_(),
                        5, 0.1, 0.1, 0.1, 0.01);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Worked rolls: 3 gives netherite (below 5), 12 gives special (5–15), 30 gives diamond gear
     * (15–35) and 50 gives iron gear (35–65). Anything from 65 up draws a fresh roll in [0, 35):
     * below 5 gives potions, below 20 gives valuable materials, and the rest gives vanilla items.
     * Overall odds come to 5, 10, 20, 30, 5, 15 and 15 percent.
     */
    private static ItemStack generateFrenzyBarterItem(Random random) {
        // nextFloat is in [0, 1), so roll is in [0, 100) and every roll lands in one of the
        // branches.
        float roll = random.nextFloat() * 100.0f;
        float currentThreshold = 0.0f;
        if (roll < FRENZY_NETHERITE_WEIGHT) {
            return createFrenzyNetheriteItems(random);
        }
        currentThreshold += FRENZY_NETHERITE_WEIGHT;
        if (roll < currentThreshold + FRENZY_SPECIAL_MATERIALS_WEIGHT) {
            return createFrenzySpecialMaterials(random);
        }
        currentThreshold += FRENZY_SPECIAL_MATERIALS_WEIGHT;
        if (roll < currentThreshold + FRENZY_DIAMOND_GEAR_WEIGHT) {
            return createFrenzyEnhancedDiamondGear(random);
        }
        currentThreshold += FRENZY_DIAMOND_GEAR_WEIGHT;
        if (roll < currentThreshold + FRENZY_IRON_GEAR_WEIGHT) {
            return createFrenzySuperiorIronGear(random);
        }
        currentThreshold += FRENZY_IRON_GEAR_WEIGHT;
        float vanillaRoll = random.nextFloat() * FRENZY_ENHANCED_VANILLA_WEIGHT;
        float vanillaThreshold = 0.0f;
        vanillaThreshold += FRENZY_ENHANCED_POTIONS_WEIGHT;
        if (vanillaRoll < vanillaThreshold) {
            return createFrenzySuperiorPotions(random);
        }
        vanillaThreshold += FRENZY_ENHANCED_VALUABLE_WEIGHT;
        if (vanillaRoll < vanillaThreshold) {
            return createFrenzyValuableMaterials(random);
        }
        return createFrenzyEnhancedVanillaItems(random);
    }

    /**
     * 70% of the time this returns 1 or 2 of Items.f_42418_. Otherwise it picks one of five gear
     * items uniformly and enchants it.
     */
    private static ItemStack createFrenzyNetheriteItems(Random random) {
        float netheriteRoll = random.nextFloat();
        if (netheriteRoll < 0.7f) {
            ItemStack ingots = new ItemStack(Items.f_42418_);
            ingots.m_41764_(FRENZY_MIN_NETHERITE_INGOTS + random.nextInt(FRENZY_MAX_NETHERITE_INGOTS));
            return ingots;
        }
        Item[] netheriteGear = {
                Items.f_42480_,
                Items.f_42481_,
                Items.f_42482_,
                Items.f_42483_,
                Items.f_42393_
        };
        ItemStack netheriteItem = new ItemStack(netheriteGear[random.nextInt(netheriteGear.length)]);
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        // Items.f_42393_ gets f_44977_ at 3–4, with a 40% chance of f_44981_ at 1–2. The other
        // four get f_44965_ at 2–4, with a 30% chance of f_44986_ at 2–3. Levels are applied as
        // rolled, with no cap.
        if (netheriteItem.m_41720_() == Items.f_42393_) {
            enchantments.put(Enchantments.f_44977_, 3 + random.nextInt(2));
            if (random.nextFloat() < 0.4) {
                enchantments.put(Enchantments.f_44981_, 1 + random.nextInt(2));
            }
        } else {
            enchantments.put(Enchantments.f_44965_, 2 + random.nextInt(3));
            if (random.nextFloat() < 0.3) {
                enchantments.put(Enchantments.f_44986_, 2 + random.nextInt(2));
            }
        }
        // Every branch puts at least one entry into the map before m_44865_ writes it onto the
        // stack.
        EnchantmentHelper.m_44865_(enchantments, netheriteItem);
        return netheriteItem;
    }

    /**
     * Picks one of seven items uniformly; only three of them get counts above 1, and only one gets
     * an enchantment.
     */
    private static ItemStack createFrenzySpecialMaterials(Random random) {
        Item[] frenzySpecialItems = {
                Items.f_42612_,
                Items.f_42065_,
                Items.f_42686_,
                Items.f_42690_,
                Items.f_42747_,
                Items.f_42616_,
                Items.f_42415_
        };
        ItemStack stack = new ItemStack(frenzySpecialItems[random.nextInt(frenzySpecialItems.length)]);
        // One enchantment is drawn from seven at level 2 or 3, but never above that enchantment's
        // m_6586_ value. For example, a roll of 3 on one whose m_6586_ is 1 gives level 1.
        if (stack.m_41720_() == Items.f_42690_) {
            Map<Enchantment, Integer> enchantments = new HashMap<>();
            Enchantment[] goodEnchants = {
                    Enchantments.f_44977_,
                    Enchantments.f_44965_,
                    Enchantments.f_44984_,
                    Enchantments.f_44986_,
                    Enchantments.f_44962_,
                    Enchantments.f_44972_,
                    Enchantments.f_44985_
            };
            Enchantment enchant = goodEnchants[random.nextInt(goodEnchants.length)];
            int level = Math.min(enchant.m_6586_(), 2 + random.nextInt(2));
            enchantments.put(enchant, level);
            EnchantmentHelper.m_44865_(enchantments, stack);
        }
        // Counts: f_42616_ gets 3–7, f_42415_ 1–3 and f_42612_ 2–5. The other four keep the single
        // item a new ItemStack starts with.
        if (stack.m_41720_() == Items.f_42616_) {
            stack.m_41764_(3 + random.nextInt(5));
        } else if (stack.m_41720_() == Items.f_42415_) {
            stack.m_41764_(1 + random.nextInt(3));
        } else if (stack.m_41720_() == Items.f_42612_) {
            stack.m_41764_(2 + random.nextInt(4));
        }
        return stack;
    }

    /**
     * Picks one of eight items; its enchantments depend on the item's class, checked in the order
     * sword, pickaxe, axe, then everything else.
     */
    private static ItemStack createFrenzyEnhancedDiamondGear(Random random) {
        Item[] diamondGear = {
                Items.f_42472_,
                Items.f_42473_,
                Items.f_42474_,
                Items.f_42475_,
                Items.f_42388_,
                Items.f_42390_,
                Items.f_42391_,
                Items.f_42389_
        };
        ItemStack diamondItem = new ItemStack(diamondGear[random.nextInt(diamondGear.length)]);
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        // Swords get f_44977_ at 3–5, a 50% chance of f_44981_ at 1–2 and a 30% chance of f_44980_
        // at 1–2.
        if (diamondItem.m_41720_() instanceof SwordItem) {
            enchantments.put(Enchantments.f_44977_, 3 + random.nextInt(3));
            if (random.nextFloat() < 0.5) {
                enchantments.put(Enchantments.f_44981_, 1 + random.nextInt(2));
            }
            if (random.nextFloat() < 0.3) {
                enchantments.put(Enchantments.f_44980_, 1 + random.nextInt(2));
            }
        } else if (diamondItem.m_41720_() instanceof PickaxeItem) {
            // Pickaxes get f_44984_ at 4–5, with a 30% chance of f_44985_ at level 1.
            enchantments.put(Enchantments.f_44984_, 4 + random.nextInt(2));
            if (random.nextFloat() < 0.3) {
                enchantments.put(Enchantments.f_44985_, 1);
            }
        } else if (diamondItem.m_41720_() instanceof AxeItem) {
            // Axes get f_44984_ at 3–5 and nothing else from the class branches.
            enchantments.put(Enchantments.f_44984_, 3 + random.nextInt(3));
        } else {
            // The remaining items get f_44965_ at 3–4 and a 40% chance of f_44972_ at 1–2;
            // Items.f_42475_ always adds f_44976_ at 2–3.
            enchantments.put(Enchantments.f_44965_, 3 + random.nextInt(2));
            if (random.nextFloat() < 0.4) {
                enchantments.put(Enchantments.f_44972_, 1 + random.nextInt(2));
            }
            if (diamondItem.m_41720_() == Items.f_42475_) {
                enchantments.put(Enchantments.f_44976_, 2 + random.nextInt(2));
            }
        }
        // After the class-specific set, 60% of all items also gain f_44986_ at 2–3.
        if (random.nextFloat() < 0.6) {
            enchantments.put(Enchantments.f_44986_, 2 + random.nextInt(2));
        }
        EnchantmentHelper.m_44865_(enchantments, diamondItem);
        return diamondItem;
    }

    /**
     * Same branch layout as the diamond method over nine items, with different odds. Axes roll
     * f_44984_ at 3–4 instead of 3–5, swords get no third enchantment, f_44976_ needs
     * Items.f_42471_ plus a 60% roll, and the closing f_44986_ chance is 70%.
     */
    private static ItemStack createFrenzySuperiorIronGear(Random random) {
        Item[] ironGear = {
                Items.f_42468_,
                Items.f_42469_,
                Items.f_42470_,
                Items.f_42471_,
                Items.f_42383_,
                Items.f_42385_,
                Items.f_42386_,
                Items.f_42384_,
                Items.f_42387_
        };
        ItemStack ironItem = new ItemStack(ironGear[random.nextInt(ironGear.length)]);
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        if (ironItem.m_41720_() instanceof SwordItem) {
            enchantments.put(Enchantments.f_44977_, 3 + random.nextInt(3));
            if (random.nextFloat() < 0.5) {
                enchantments.put(Enchantments.f_44981_, 1 + random.nextInt(2));
            }
        } else if (ironItem.m_41720_() instanceof PickaxeItem) {
            enchantments.put(Enchantments.f_44984_, 4 + random.nextInt(2));
            if (random.nextFloat() < 0.3) {
                enchantments.put(Enchantments.f_44985_, 1);
            }
        } else if (ironItem.m_41720_() instanceof AxeItem) {
            enchantments.put(Enchantments.f_44984_, 3 + random.nextInt(2));
        } else {
            enchantments.put(Enchantments.f_44965_, 3 + random.nextInt(2));
            if (ironItem.m_41720_() == Items.f_42471_ && random.nextFloat() < 0.6) {
                enchantments.put(Enchantments.f_44976_, 2 + random.nextInt(2));
            }
        }
        if (random.nextFloat() < 0.7) {
            enchantments.put(Enchantments.f_44986_, 2 + random.nextInt(2));
        }
        EnchantmentHelper.m_44865_(enchantments, ironItem);
        return ironItem;
    }

    /**
     * 40% of the time the container is Items.f_42736_, otherwise Items.f_42589_. The potion type
     * is drawn uniformly from seven and written onto it with m_43549_.
     */
    private static ItemStack createFrenzySuperiorPotions(Random random) {
        Potion[] superiorPotions = {
                Potions.f_43581_,
                Potions.f_43614_,
                Potions.f_43592_,
                Potions.f_43610_,
                Potions.f_43603_,
                Potions.f_43621_,
                Potions.f_43605_
        };
        ItemStack potion = new ItemStack(random.nextFloat() < 0.4 ? Items.f_42736_ : Items.f_42589_);
        PotionUtils.m_43549_(potion, superiorPotions[random.nextInt(superiorPotions.length)]);
        return potion;
    }

    /**
     * An even split between pearls (2–5) and obsidian (4–8), using the constants above.
     */
    private static ItemStack createFrenzyValuableMaterials(Random random) {
        float materialRoll = random.nextFloat();
        if (materialRoll < 0.5) {
            ItemStack pearls = new ItemStack(Items.f_42584_);
            pearls.m_41764_(FRENZY_MIN_ENDER_PEARLS + random.nextInt(FRENZY_MAX_ADDITIONAL_ENDER_PEARLS + 1));
            return pearls;
        } else {
            ItemStack obsidian = new ItemStack(Items.f_41999_);
            obsidian.m_41764_(FRENZY_MIN_OBSIDIAN + random.nextInt(FRENZY_MAX_ADDITIONAL_OBSIDIAN + 1));
            return obsidian;
        }
    }

    /**
     * Picks one of fifteen items uniformly and scales the count from that item's m_41741_ value.
     */
    private static ItemStack createFrenzyEnhancedVanillaItems(Random random) {
        Item[] vanillaItems = {
                Items.f_42401_,
                Items.f_42691_,
                Items.f_42749_,
                Items.f_42613_,
                Items.f_42454_,
                Items.f_42049_,
                Items.f_42737_,
                Items.f_41832_,
                Items.f_42755_,
                Items.f_42692_,
                Items.f_42525_,
                Items.f_42542_,
                Items.f_42588_,
                Items.f_41956_,
                Items.f_41957_
        };
        Item selectedItem = vanillaItems[random.nextInt(vanillaItems.length)];
        ItemStack stack = new ItemStack(selectedItem);
        // baseCount is at least 4. For m_41741_ of 64, the base is 10 and the count is min(64, 20
        // + 0–4), so 20–24. For 16, the base is 4 and the count is 8–12. For 1, the count is
        // always 1.
        int baseCount = Math.max(4, stack.m_41741_() / 6);
        int finalCount = Math.min(stack.m_41741_(), (int)(baseCount * FRENZY_STACK_MULTIPLIER) + random.nextInt(5));
        stack.m_41764_(finalCount);
        return stack;
    }
}
