/*
 * Defines the piglin familiar: a quest that counts trades with piglins, an ability that turns
 * those trades into delayed custom loot, and handlers that keep that loot away from piglins.
 * goldenExchange and goldenOffers both react when a player interacts with a Piglin while holding
 * Items.f_42417_. Each waits DELAY_TICKS, then compares stack counts to learn whether the item was
 * taken. The quest path adds progress and, once GOLDEN_EXCHANGE_TARGET is reached, schedules the
 * ritual transform; the ability path records a BarterInfo in the static PENDING_BARTERS map, which
 * onServerTick later resolves through generateAndThrowBarterLoot. Thrown loot carries
 * PLAYER_ONLY_TAG in its persistent data, which onItemPickup and onEntityJoin read.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_piglin", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarPiglin {

    /**
     * register passes this to RegisterFamiliarEvent as the menu scale, with MENU_Y_OFFSET
     * alongside it as the vertical offset.
     */
    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 70;
    /**
     * register posts this ID and the ritual transform receives it, so both paths refer to one
     * familiar.
     */
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_piglin");
    /**
     * Used both as the GOLDEN_OFFERS effect color and in the ability's AbilityFormat, so changing
     * it recolors both.
     */
    private static final int ABILITY_COLOR = 0xFFD700;

    /**
     * Posts a RegisterFamiliarEvent on the mod event bus. It carries the ID, entity type, display
     * name, rarity, menu layout, pack name, a single texture path and the description translation
     * key.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_PIGLIN_ENTITY,
                "Guldan, Nether Trader",
                FamiliarRarity.UNCOMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation(
                        "familiarsminecraftpack",
                        "textures/entity/familiars/familiar_piglin.png"
                )),
                "familiar.familiarsminecraftpack.FamiliarPiglin.description"
        ));
    }

    /**
     * Deferred registration: GOLDEN_OFFERS.get() is valid only after Forge has run the MOB_EFFECTS
     * register, and applyGoldenOffersEffect relies on that. BaseEmptyEffect receives ABILITY_COLOR
     * twice plus an icon texture.
     */
    public static final RegistryObject<MobEffect> GOLDEN_OFFERS =
            ModEffects.MOB_EFFECTS.register("golden_offers",
                    () -> new BaseEmptyEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/golden_offers.png"),
                            ABILITY_COLOR
                    ));

    /**
     * FamiliarDataFactory stores quest progress under this key, so goldenExchange and the ritual
     * call must use the same string.
     */
    private static final String QUEST_NAME = "goldenExchange";
    /**
     * Also fed to QuestProgress, the tracker call and the ritual check, which keeps all three in
     * step.
     */
    private static final int GOLDEN_EXCHANGE_TARGET = 5;
    private static final int QUEST_COLOR = 0xFFD700;
    /**
     * Passed unchanged to the ritual util, {Name} token included.
     */
    private static final String CUSTOM_MESSAGE = "The deal is sealed. {Name} acknowledges your trade prowess.";

    /**
     * Wait before re-reading the held stack, so the interaction has had a chance to consume the
     * item.
     */
    private static final int DELAY_TICKS = 1;
    /**
     * Extra wait before the ritual transform runs, once progress has reached the target.
     */
    private static final int RITUAL_DELAY_TICKS = 10;
    private static final int QUEST_PARTICLE_COUNT = 7;

    /**
     * Number of ticks between a successful offer and the loot throw. It is added to the level's
     * time value to form BarterInfo.executeAtTime.
     */
    private static final int BARTER_ANIMATION_TIME = 120;
    /**
     * Passed to shouldProcessTick, so applyGoldenOffersEffect reapplies the effect at most once
     * per this many ticks.
     */
    private static final int VISUAL_TICK_INTERVAL = 5;

    /**
     * itemCount is MIN_ITEMS_PER_BARTER + nextInt(MAX_ADDITIONAL_ITEMS + 1); with 1 and 0 that is
     * 1 + nextInt(1) = 1 item per barter. MAX_ADDITIONAL_ITEMS + 1 must stay positive, because
     * nextInt rejects a zero bound.
     */
    private static final int MIN_ITEMS_PER_BARTER = 1;
    private static final int MAX_ADDITIONAL_ITEMS = 0;
    private static final int PIGLIN_GLOW_DURATION = 120;
    private static final int PIGLIN_GLOW_AMPLIFIER = 0;
    private static final int ABILITY_PARTICLE_COUNT = 10;
    /**
     * Persistent-data key that holds the owning player's UUID string. onItemPickup checks only
     * whether the key is present; onEntityJoin parses its value.
     */
    private static final String PLAYER_ONLY_TAG = "PlayerOnlyItem";
    private static final int ITEM_PICKUP_DELAY = 5;
    /**
     * The four category weights sum to 100 (70 + 20 + 8 + 2), matching the nextFloat() * 100 roll
     * in generateEnhancedBarterItem. Changing one without the others shifts the leftover share.
     */
    private static final float ENHANCED_VANILLA_WEIGHT = 70f;
    private static final float IRON_GEAR_WEIGHT = 20f;
    private static final float DIAMOND_TOOLS_WEIGHT = 8f;
    private static final float SPECIAL_MATERIALS_WEIGHT = 2f;

    /**
     * Inside the 70-point vanilla share, a nextFloat() * ENHANCED_VANILLA_WEIGHT roll gives
     * potions 10 points and modest materials 20. The remaining 40, equal to
     * ENHANCED_STANDARD_WEIGHT, falls through to createEnhancedVanillaItems, so overall these are
     * 10%, 20% and 40% of barters.
     */
    private static final float ENHANCED_STANDARD_WEIGHT = 40f;
    private static final float ENHANCED_VALUABLE_WEIGHT = 20f;
    private static final float ENHANCED_POTIONS_WEIGHT = 10f;
    /**
     * Scales the base count in createEnhancedVanillaItems before the random bonus is added.
     */
    private static final float MODEST_STACK_MULTIPLIER = 1.5f;
    /**
     * Pearl counts come out as 1 + nextInt(3), so 1 to 3; obsidian counts as 2 + nextInt(3), so 2
     * to 4.
     */
    private static final int MIN_ENDER_PEARLS = 1;
    private static final int MAX_ADDITIONAL_ENDER_PEARLS = 2;
    private static final int MIN_OBSIDIAN = 2;
    private static final int MAX_ADDITIONAL_OBSIDIAN = 2;

    /**
     * Quest handler: each interaction in which the piglin takes the held item counts once toward
     * GOLDEN_EXCHANGE_TARGET, and reaching the target triggers the ritual that unlocks the
     * familiar.
     */
    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 20
    )
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = GOLDEN_EXCHANGE_TARGET)
    @SubscribeEvent
    public static void goldenExchange(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Returns at once when the preemptive checks for QUEST_NAME fail; everything below assumes
        // they passed.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (event.getTarget() instanceof Piglin piglin) {
            ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);

            // Only Items.f_42417_ in the hand starts the check. The count is captured now because
            // the interaction itself may change the stack.
            if (heldItem.m_41720_() == Items.f_42417_) {
                int goldCountBefore = heldItem.m_41613_();

                // Check a tick later whether the piglin actually took the gold
                player.f_19853_.m_142572_().m_6937_(new TickTask(DELAY_TICKS, () -> {
                    // Reads whatever stack is now in the interacting hand. Example: 12 before and
                    // 11 now means one item was taken and progress rises by 1; an unchanged 12
                    // records nothing.
                    int goldCountAfter = player.m_21120_(event.getHand()).m_41613_();

                    if (goldCountAfter < goldCountBefore) {
                        // Adds 1 toward the target without completing the quest; the boolean it
                        // returns decides whether the particle burst plays.
                        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                                player, QUEST_NAME, 1, GOLDEN_EXCHANGE_TARGET
                        );

                        if (progressUpdated) {
                            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                            if (serverLevel != null) {
                                EffectCreationFactory.createParticleExplosion(
                                        serverLevel,
                                        piglin.m_20182_().m_82520_(0, 0.5, 0),
                                        ParticleTypes.f_175827_,
                                        QUEST_PARTICLE_COUNT
                                );
                            }
                        }

                        // Progress is re-read rather than taken from the tracker result, and the
                        // target check runs even when progressUpdated is false.
                        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);

                        if (currentProgress >= GOLDEN_EXCHANGE_TARGET) {
                            // The ritual waits a further RITUAL_DELAY_TICKS and uses the same
                            // player and piglin references, so it sees whatever state they have by
                            // then.
                            player.f_19853_.m_142572_().m_6937_(new TickTask(RITUAL_DELAY_TICKS, () -> {
                                // Passes QUEST_NAME and the target so the util re-checks progress
                                // itself before transforming the piglin as "RitualPiglin" under
                                // FAMILIAR_ID, with the given particle, sound and message.
                                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                                        player, piglin,
                                        QUEST_NAME, GOLDEN_EXCHANGE_TARGET,
                                        "RitualPiglin",
                                        FAMILIAR_ID,
                                        ParticleTypes.f_175827_,
                                        SoundEvents.f_12238_,
                                        CUSTOM_MESSAGE
                                );
                            }));
                        }
                    }
                }));
            }
        }
    }

    // Piglin UUID -> barter waiting to be resolved
    private static final Map<UUID, BarterInfo> PENDING_BARTERS = new HashMap<>();

    /**
     * Snapshot of one pending barter: who traded, when to pay out, and which level to search for
     * both entities.
     */
    private static class BarterInfo {
        final UUID playerUUID;
        final long executeAtTime;
        /**
         * Kept so onServerTick compares executeAtTime against this level's own time and looks up
         * both UUIDs in this level.
         */
        final ServerLevel level;

        BarterInfo(UUID playerUUID, long executeAtTime, ServerLevel level) {
            this.playerUUID = playerUUID;
            this.executeAtTime = executeAtTime;
            this.level = level;
        }
    }

    /**
     * Ability handler for slot 1; it starts the barter that onServerTick finishes.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory("custom")
    @LinkedAbilities(primed = "applyGoldenOffersEffect")
    @AbilityFormat(color = ABILITY_COLOR)
    @SubscribeEvent
    public static void goldenOffers(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Gates on the "goldenOffers" ability, the same key applyGoldenOffersEffect checks.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "goldenOffers")) return;

        if (event.getTarget() instanceof Piglin piglin) {
            // Returns when m_6162_ is true for the piglin, so no barter is queued for it.
            if(piglin.m_6162_()) return;
            // Unlike the quest, this takes the stack from the event, and the delayed check reads
            // it from the event again.
            ItemStack heldItem = event.getItemStack();

            if(heldItem.m_41720_() == Items.f_42417_){
                int currentCount = heldItem.m_41613_();

                player.f_19853_.m_142572_().m_6937_(new TickTask(DELAY_TICKS, () -> {
                    // Same before/after count comparison as the quest; only a drop in count
                    // proceeds.
                    int newCount = event.getItemStack().m_41613_();
                    if(newCount < currentCount) {
                        // Applies MobEffects.f_19619_ to the piglin for PIGLIN_GLOW_DURATION ticks
                        // at amplifier 0, with the last two flags false and true.
                        piglin.m_7292_(new MobEffectInstance(
                                MobEffects.f_19619_, PIGLIN_GLOW_DURATION, PIGLIN_GLOW_AMPLIFIER, false, true
                        ));

                        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                        // Nothing is queued when no server level is found, so the loot depends on
                        // this branch as well as on the particles.
                        if (serverLevel != null) {
                            EffectCreationFactory.createParticleExplosion(
                                    serverLevel,
                                    piglin.m_20182_().m_82520_(0, 1, 0),
                                    ParticleTypes.f_175827_,
                                    ABILITY_PARTICLE_COUNT
                            );
                            // Example: at level time 1000 the barter pays out once the time
                            // reaches 1120. Entries are keyed by the piglin's UUID, so a second
                            // offer to the same piglin before then replaces the first entry and
                            // restarts the wait.
                            long currentTime = serverLevel.m_46467_();
                            long executeTime = currentTime + BARTER_ANIMATION_TIME;
                            PENDING_BARTERS.put(piglin.m_142081_(), new BarterInfo(player.m_142081_(), executeTime, serverLevel));
                        }
                    }
                }));
            }
        }
    }

    /**
     * Ticking potion ability, named as the primed side of goldenOffers in its LinkedAbilities.
     */
    @AbilityCategory(
            value = "potion",
            potionEffect = "familiarsminecraftpack:golden_offers",
            ticking = true
    )
    public static void applyGoldenOffersEffect(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "goldenOffers")) return;
        // Once the ability check passes, this throttles the method to one pass every
        // VISUAL_TICK_INTERVAL ticks.
        if (!MethodCreationFactory.shouldProcessTick(player, VISUAL_TICK_INTERVAL)) return;

        // Uses duration Integer.MAX_VALUE and amplifier 0, and refreshes the effect on each pass
        // that gets through both checks.
        EffectCreationFactory.applyPotionEffect(
                player,
                GOLDEN_OFFERS.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, and an empty map returns before the server lookup.
        if (event.phase != TickEvent.Phase.END || PENDING_BARTERS.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // An explicit iterator lets finished entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, BarterInfo>> it = PENDING_BARTERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, BarterInfo> entry = it.next();
            UUID piglinId = entry.getKey();
            BarterInfo info = entry.getValue();
            ServerLevel level = info.level;
            // An entry whose time has not yet come, or whose level is null, stays in the map for a
            // later tick.
            if (level == null || level.m_46467_() < info.executeAtTime) continue;
            // Both UUIDs are looked up in the stored level via m_8791_; an entity that is not
            // found there fails the Piglin and Player checks below.
            Entity piglinEntity = level.m_8791_(piglinId);
            Entity playerEntity = level.m_8791_(info.playerUUID);

            if (piglinEntity instanceof Piglin validPiglin &&
                    playerEntity instanceof Player validPlayer) {

                // Loot is thrown only when both entities pass m_6084_.
                if (validPiglin.m_6084_() && validPlayer.m_6084_()) {
                    generateAndThrowBarterLoot(level, validPiglin, validPlayer);
                }
            }
            // Every due entry is removed whether or not it paid out, so a barter whose piglin or
            // player is missing is dropped rather than retried.
            it.remove();
        }
    }

    /**
     * Builds itemCount stacks and throws each one from the piglin toward the player, then plays
     * one sound and one particle burst at the piglin.
     */
    private static void generateAndThrowBarterLoot(ServerLevel level, Piglin piglin, Player player) {
        List<ItemStack> enhancedItems = new ArrayList<>();

        // With the current constants, nextInt(1) is always 0, so exactly one item is made.
        int itemCount = MIN_ITEMS_PER_BARTER + level.m_5822_().nextInt(
                MAX_ADDITIONAL_ITEMS + 1
        );

        for (int i = 0; i < itemCount; i++) {
            ItemStack enhancedItem = generateEnhancedBarterItem(level.m_5822_());
            enhancedItems.add(enhancedItem);
        }

        for (ItemStack stack : enhancedItems) {
            // Unit vector from piglin to player, recomputed for each stack; only its x and z parts
            // set the spawn offset and the throw.
            Vec3 direction = player.m_20182_().m_82546_(piglin.m_20182_()).m_82541_();
            double distanceToPlayer = player.m_20182_().m_82554_(piglin.m_20182_());

            // The item spawns 0.3 blocks toward the player horizontally and 1 block above the
            // piglin's position.
            ItemEntity itemEntity = new ItemEntity(
                    level,
                    piglin.m_20185_() + direction.f_82479_ * 0.3,
                    piglin.m_20186_() + 1,
                    piglin.m_20189_() + direction.f_82481_ * 0.3,
                    stack
            );

            // Marks the item so piglins can't pick it back up
            CompoundTag itemTag = itemEntity.getPersistentData();
            // Stores the player's UUID as a string. Forge keeps persistent data with the entity,
            // so onEntityJoin can read it back later.
            itemTag.m_128359_(PLAYER_ONLY_TAG, player.m_142081_().toString());

            // Adds 0.05 per block of distance to a base of 0.3, capped at +0.3: at 4 blocks the
            // strength is 0.5, and at 10 blocks or more it is 0.6.
            float throwStrength = 0.3f + (float)Math.min(0.3, distanceToPlayer * 0.05);
            // Each horizontal component gets jitter in [-0.05, 0.05); vertical speed falls in
            // [0.2, 0.3).
            itemEntity.m_20334_(
                    direction.f_82479_ * throwStrength + level.f_46441_.nextDouble() * 0.1 - 0.05,
                    0.2 + level.f_46441_.nextDouble() * 0.1,
                    direction.f_82481_ * throwStrength + level.f_46441_.nextDouble() * 0.1 - 0.05
            );

            // m_32047_ gets the same UUID that onEntityJoin later re-applies from the tag.
            itemEntity.m_32047_(player.m_142081_());
            itemEntity.m_32010_(ITEM_PICKUP_DELAY);
            level.m_7967_(itemEntity);
        }

        // Plays f_11887_ once per barter rather than once per item, with a null player argument
        // and volume and pitch of 1.
        level.m_6263_(
                null,
                piglin.m_20185_(),
                piglin.m_20186_(),
                piglin.m_20189_(),
                SoundEvents.f_11887_,
                SoundSource.NEUTRAL,
                1.0f,
                1.0f
        );

        // Sends 30 f_123809_ particles around the piglin, with a spread of 0.3 on each axis and
        // speed 0.1.
        level.m_8767_(
                ParticleTypes.f_123809_,
                piglin.m_20185_(),
                piglin.m_20186_() + 1,
                piglin.m_20189_(),
                30,
                0.3, 0.3, 0.3,
                0.1
        );
    }

    /**
     * Cancels pickup by any Piglin of any item carrying PLAYER_ONLY_TAG, whatever UUID the tag
     * holds; pickups by other entities go ahead.
     */
    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof Piglin)) return;

        ItemEntity itemEntity = event.getItem();
        CompoundTag itemTag = itemEntity.getPersistentData();

        if (itemTag.m_128441_(PLAYER_ONLY_TAG)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinWorldEvent event) {
        // Runs for every item entity that joins a level, so the cheap type check comes first.
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;

        // Skips when m_5776_ is true; the ServerLevel cast below relies on being reached only
        // otherwise.
        if (!event.getWorld().m_5776_()) {
            CompoundTag itemTag = itemEntity.getPersistentData();

            if (itemTag.m_128441_(PLAYER_ONLY_TAG)) {
                try {
                    // UUID.fromString throws on a malformed value and the catch below swallows it,
                    // so such an item gets no m_32047_ call and no particles.
                    UUID playerUuid = UUID.fromString(itemTag.m_128461_(PLAYER_ONLY_TAG));
                    itemEntity.m_32047_(playerUuid);

                    ServerLevel level = (ServerLevel) event.getWorld();
                    // Marks a tagged item with 5 small f_123748_ particles as it joins.
                    level.m_8767_(
                            ParticleTypes.f_123748_,
                            itemEntity.m_20185_(),
                            itemEntity.m_20186_() + 0.2,
                            itemEntity.m_20189_(),
                            5,
                            0.1, 0.1, 0.1,
                            0.01
                    );
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Two-stage weighted pick. Example: a roll of 15.4 fails < 2 and < 10 but passes < 30, giving
     * iron gear. A roll of 55 goes to the second stage, where a vanillaRoll of 25 fails < 10 but
     * passes < 30, giving modest materials.
     */
    private static ItemStack generateEnhancedBarterItem(Random random) {
        float roll = random.nextFloat() * 100.0f;
        float currentThreshold = 0.0f;

        if (roll < SPECIAL_MATERIALS_WEIGHT) {
            return createSpecialMaterials(random);
        }
        currentThreshold += SPECIAL_MATERIALS_WEIGHT;

        if (roll < currentThreshold + DIAMOND_TOOLS_WEIGHT) {
            return createBasicDiamondTools(random);
        }
        currentThreshold += DIAMOND_TOOLS_WEIGHT;

        if (roll < currentThreshold + IRON_GEAR_WEIGHT) {
            return createEnchantedIronGear(random);
        }
        currentThreshold += IRON_GEAR_WEIGHT;

        // Remaining share is split by a second roll
        float vanillaRoll = random.nextFloat() * ENHANCED_VANILLA_WEIGHT;
        float vanillaThreshold = 0.0f;

        vanillaThreshold += ENHANCED_POTIONS_WEIGHT;
        if (vanillaRoll < vanillaThreshold) {
            return createBasicPotions(random);
        }

        vanillaThreshold += ENHANCED_VALUABLE_WEIGHT;
        if (vanillaRoll < vanillaThreshold) {
            return createModestMaterials(random);
        }

        return createEnhancedVanillaItems(random);
    }

    /**
     * Picks one of five items uniformly; only f_42690_ gets an enchantment, and only f_42616_ gets
     * a count above one.
     */
    private static ItemStack createSpecialMaterials(Random random) {
        Item[] specialItems = {
                Items.f_42612_,
                Items.f_42656_,
                Items.f_42450_,
                Items.f_42690_,
                Items.f_42616_
        };

        ItemStack stack = new ItemStack(specialItems[random.nextInt(specialItems.length)]);

        if (stack.m_41720_() == Items.f_42690_) {
            Map<Enchantment, Integer> enchantments = new HashMap<>();
            Enchantment[] basicEnchants = {
                    Enchantments.f_44977_,
                    Enchantments.f_44965_,
                    Enchantments.f_44984_,
                    Enchantments.f_44986_
            };
            Enchantment enchant = basicEnchants[random.nextInt(basicEnchants.length)];
            // m_6586_ must return at least 1, since nextInt rejects a zero bound. A value of 1
            // always gives level 1; a value of 2 or more gives level 1 or 2.
            int level = 1 + random.nextInt(Math.min(2, enchant.m_6586_()));
            enchantments.put(enchant, level);
            EnchantmentHelper.m_44865_(enchantments, stack);
        }

        if (stack.m_41720_() == Items.f_42616_) {
            // 1 + nextInt(3) gives a count of 1 to 3.
            stack.m_41764_(1 + random.nextInt(3));
        }

        return stack;
    }

    private static ItemStack createBasicDiamondTools(Random random) {
        Item[] diamondTools = {
                Items.f_42388_,
                Items.f_42390_,
                Items.f_42391_,
                Items.f_42389_,
                Items.f_42392_
        };
        // Plain stack with no enchantments, one of five items chosen uniformly.
        return new ItemStack(diamondTools[random.nextInt(diamondTools.length)]);
    }

    private static ItemStack createEnchantedIronGear(Random random) {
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

        // The checks run sword, pickaxe, axe in that order, and anything else in the array takes
        // the last branch. Example: a sword gets f_44977_ at level 2 to 4, plus a 30% chance of
        // f_44981_ at level 1.
        if (ironItem.m_41720_() instanceof SwordItem) {
            enchantments.put(Enchantments.f_44977_, 2 + random.nextInt(3));
            if (random.nextFloat() < 0.3) {
                enchantments.put(Enchantments.f_44981_, 1);
            }
        } else if (ironItem.m_41720_() instanceof PickaxeItem) {
            // Level 3 or 4 here, with a 20% chance of adding f_44985_.
            enchantments.put(Enchantments.f_44984_, 3 + random.nextInt(2));
            if (random.nextFloat() < 0.2) {
                enchantments.put(Enchantments.f_44985_, 1);
            }
        } else if (ironItem.m_41720_() instanceof AxeItem) {
            enchantments.put(Enchantments.f_44984_, 2 + random.nextInt(2));
        } else {
            // f_44965_ at level 2 or 3; only f_42471_ can also gain f_44976_ at level 1 or 2, with
            // a 40% chance.
            enchantments.put(Enchantments.f_44965_, 2 + random.nextInt(2));
            if (ironItem.m_41720_() == Items.f_42471_ && random.nextFloat() < 0.4) {
                enchantments.put(Enchantments.f_44976_, 1 + random.nextInt(2));
            }
        }

        // A 40% roll adds f_44986_ at level 1 or 2, whichever branch ran above.
        if (random.nextFloat() < 0.4) {
            enchantments.put(Enchantments.f_44986_, 1 + random.nextInt(2));
        }

        // Writes the whole map onto the stack in one call.
        EnchantmentHelper.m_44865_(enchantments, ironItem);
        return ironItem;
    }

    private static ItemStack createBasicPotions(Random random) {
        Potion[] basicPotions = {
                Potions.f_43623_,
                Potions.f_43612_,
                Potions.f_43610_,
                Potions.f_43603_,
                Potions.f_43621_
        };

        // 30% of potions use f_42736_ as the base item and the rest use f_42589_; one of five
        // potions is then set on it.
        ItemStack potion = new ItemStack(
                random.nextFloat() < 0.3 ? Items.f_42736_ : Items.f_42589_
        );
        PotionUtils.m_43549_(potion, basicPotions[random.nextInt(basicPotions.length)]);
        return potion;
    }

    private static ItemStack createModestMaterials(Random random) {
        float materialRoll = random.nextFloat();

        // Even split between the two materials.
        if (materialRoll < 0.5) {
            ItemStack pearls = new ItemStack(Items.f_42584_);
            pearls.m_41764_(MIN_ENDER_PEARLS + random.nextInt(MAX_ADDITIONAL_ENDER_PEARLS + 1));
            return pearls;
        } else {
            ItemStack obsidian = new ItemStack(Items.f_41999_);
            obsidian.m_41764_(MIN_OBSIDIAN + random.nextInt(MAX_ADDITIONAL_OBSIDIAN + 1));
            return obsidian;
        }
    }

    private static ItemStack createEnhancedVanillaItems(Random random) {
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

        // m_41741_ is read twice: baseCount is at least 2, and the final count never exceeds that
        // value. Example: for 64, baseCount is 8, 8 × 1.5 = 12, plus 0–2 gives 12 to 14; for 16,
        // baseCount is 2, giving 3 to 5; for 1, the cap forces a count of 1.
        int baseCount = Math.max(2, stack.m_41741_() / 8);
        int finalCount = Math.min(stack.m_41741_(),
                (int)(baseCount * MODEST_STACK_MULTIPLIER) + random.nextInt(3));
        stack.m_41764_(finalCount);

        return stack;
    }
}
