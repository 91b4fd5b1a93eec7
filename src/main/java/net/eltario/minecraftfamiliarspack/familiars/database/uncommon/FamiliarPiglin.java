/*
 * Registers one familiar and handles two Piglin interactions for it: a click quest and an ability.
 * Both handlers fire when a player interacts with a Piglin while the held item is Items.f_42417_,
 * then check one tick later whether the held stack's m_41613_ value dropped. On a drop, the quest
 * handler records progress and, once the target is reached, schedules a transform of the Piglin.
 * On a drop, the ability handler queues an entry in the static PENDING_BARTERS map keyed by the
 * Piglin's UUID. onServerTick drains due entries into generateAndThrowBarterLoot, which throws
 * weighted random stacks tagged with the player's UUID, and onItemPickup and onEntityJoin read
 * that tag back.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarPiglin {

    /**
     * Posts a RegisterFamiliarEvent on the mod event bus carrying the familiar id, entity type,
     * display name, rarity, two numeric values whose meaning the event's constructor defines, the
     * pack name, a texture list and a translation key.
     */
    public static void register() {

        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_piglin"),
                ModEntityTypes.FAMILIAR_PIGLIN_ENTITY,
                "Guldan, Nether Trader",
                FamiliarRarity.UNCOMMON,
                30f,
                70,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_piglin.png")),
                "familiar.minecraftfamiliarspack.FamiliarPiglin.description"
        ));
    }

    //Golden Exchange//

    public static final RegistryObject<MobEffect> GOLDEN_OFFERS = ModEffects.MOB_EFFECTS.register("golden_offers",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xFFD700, // Golden color
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/golden_offers.png"),
                    0xFFD700)); // Golden color

    /**
     * Label and color handed to the quest annotations below, so the quest display and the tracker
     * calls share these values.
     */
    private static final String GOLDEN_EXCHANGE_STRING = "Barters Completed";
    private static final int QUEST_COLOR = 0xFFD700; // Golden color
    private static final int GOLDEN_EXCHANGE_TARGET = 10;
    /**
     * Key under which FamiliarDataFactory stores and reads this quest's progress; the tracker, the
     * progress read and the transform call must all use the same string.
     */
    private static final String QUEST_NAME = "goldenExchange";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_piglin");
    /**
     * Passed unchanged to RitualCreationUtil; the {Name} placeholder is left for that call to
     * handle.
     */
    private static final String CUSTOM_MESSAGE = "The deal is sealed. {Name} acknowledges your trade prowess."; // Custom message for piglin bartering

    @QuestCategory(value = "clickQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = GOLDEN_EXCHANGE_TARGET, currentInt = 0, targetString = GOLDEN_EXCHANGE_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void goldenExchange(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        // A false result from the shared quest checks ends the handler before any item or target
        // inspection.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        // Interactions with any entity other than a Piglin are ignored.
        if (event.getTarget() instanceof Piglin piglin) {
            // Reads the held stack through MethodCreationFactory with the event, whereas
            // goldenOffers uses event.getItemStack().
            ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
            // Check if player is holding gold
            if (heldItem.m_41720_() == Items.f_42417_) {
                // The count is captured now because the Piglin's own interaction runs after this
                // event handler, so only a later read can show whether the item was taken.
                int goldCountBefore = heldItem.m_41613_();

                // Deferred through a TickTask so the hand is re-read after the interaction has had
                // its chance to consume the item.
                player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                    // The hand is read again rather than reusing heldItem, so a stack that was
                    // swapped out is still compared correctly; for example 5 before and 4 after
                    // counts as one barter.
                    int goldCountAfter = player.m_21120_(event.getHand()).m_41613_();

                    if (goldCountAfter < goldCountBefore) {
                        // Adds 1 toward GOLDEN_EXCHANGE_TARGET; progress is recorded before the
                        // level check, so it counts even when no effects can be shown.
                        FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, GOLDEN_EXCHANGE_TARGET);

                        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                        // With no server level, the particles and sound are skipped but the
                        // progress check below still runs.
                        if (serverLevel != null) {
                            EffectCreationFactory.createParticleExplosion(
                                    serverLevel,
                                    piglin.m_20182_().m_82520_(0, 1, 0),
                                    ParticleTypes.f_123749_,
                                    10
                            );
                            MethodCreationFactory.playSound(player, SoundEvents.f_12238_, 1.0F, 1.0F);
                        }

                        // Once the highest progress is 10 or more, each further qualifying trade
                        // schedules another transform call.
                        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                        if (currentProgress >= GOLDEN_EXCHANGE_TARGET) {
                            // The extra 10-tick delay lets the particle and sound feedback play
                            // before the transform call runs.
                            player.f_19853_.m_142572_().m_6937_(new TickTask(10, () -> {
                                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                                        player,
                                        piglin,
                                        QUEST_NAME,
                                        GOLDEN_EXCHANGE_TARGET,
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

    //Golden Offers//

    // Track pending barter executions
    private static final Map<UUID, BarterInfo> PENDING_BARTERS = new HashMap<>();

    /**
     * Pending loot for one Piglin, stored in PENDING_BARTERS under the Piglin's UUID; a second
     * trade with the same Piglin before the first is due replaces the earlier entry, because
     * HashMap.put overwrites.
     */
    private static class BarterInfo {
        final UUID playerUUID;
        /**
         * Game time from the stored level at which the loot becomes due; it is compared against
         * that same level's m_46467_ in onServerTick.
         */
        final long executeAtTime;
        final ServerLevel level;

        BarterInfo(UUID playerUUID, long executeAtTime, ServerLevel level) {
            this.playerUUID = playerUUID;
            this.executeAtTime = executeAtTime;
            this.level = level;
        }
    }

    // Particle types for visual effects
    private static final SimpleParticleType PLAYER_PARTICLE = ParticleTypes.f_123748_;
    private static final SimpleParticleType PIGLIN_PARTICLE = ParticleTypes.f_175827_;

    // Particle configuration constants
    private static final int PLAYER_PARTICLE_COUNT = 10;
    private static final int PIGLIN_PARTICLE_COUNT = 15;
    private static final double PLAYER_Y_OFFSET = 1.0;
    private static final double PIGLIN_Y_OFFSET = 1.0;

    // Random loot generation constants
    private static final int MIN_ITEMS_PER_BARTER = 1;
    /**
     * With 0 here, nextInt(0 + 1) always returns 0, so each barter yields exactly
     * MIN_ITEMS_PER_BARTER, one stack.
     */
    private static final int MAX_ADDITIONAL_ITEMS = 0;

    // Barter category weights (should sum to 100)
    private static final float ENHANCED_VANILLA_WEIGHT = 70.0f;
    private static final float IRON_GEAR_WEIGHT = 20.0f;
    private static final float DIAMOND_TOOLS_WEIGHT = 8.0f;
    private static final float SPECIAL_MATERIALS_WEIGHT = 2.0f;

    // Enhanced vanilla category weights (should sum to 70)
    private static final float ENHANCED_STANDARD_WEIGHT = 40.0f;
    private static final float ENHANCED_VALUABLE_WEIGHT = 20.0f;
    private static final float ENHANCED_POTIONS_WEIGHT = 10.0f;

    // Stack multipliers
    private static final float MODEST_STACK_MULTIPLIER = 1.5f;

    // Ender pearl configuration
    private static final int MIN_ENDER_PEARLS = 1;
    private static final int MAX_ADDITIONAL_ENDER_PEARLS = 2;

    // Obsidian configuration
    private static final int MIN_OBSIDIAN = 2;
    private static final int MAX_ADDITIONAL_OBSIDIAN = 2;

    /**
     * Key in an item entity's persistent data whose value is the receiving player's UUID as a
     * string; written when loot is thrown and read on pickup and on world join.
     */
    private static final String PLAYER_ONLY_TAG = "PlayerOnlyItem";

    // Ability constants
    private static final String GOLDEN_OFFERS_STRING = "Piglin's barters are enhanced!";
    private static final int GOLDEN_OFFERS_COLOR = 0xFFD700; // Golden color
    /**
     * Serves as both the duration of the effect put on the Piglin and the delay before the loot is
     * thrown, so the two end on the same game tick.
     */
    private static final int BARTER_ANIMATION_TIME = 120; // 6 seconds

    /**
     * Ability form of the trade: it applies an effect to the Piglin, shows particles at the player
     * and the Piglin, and queues loot instead of granting it at once.
     */
    @AbilityCategory("custom")
    @LinkedAbilities(primed = "applyGoldenOffersEffect")
    @AbilityFormat(targetString = GOLDEN_OFFERS_STRING, color = GOLDEN_OFFERS_COLOR)
    @SubscribeEvent
    public static void goldenOffers(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "goldenOffers")) {
            return;
        }

        if (event.getTarget() instanceof Piglin piglin) {
            // Piglins for which m_6162_ returns true get no enhanced barter.
            if (piglin.m_6162_()) {
                return;
            }
            ItemStack heldItem = event.getItemStack();
            // Check if player is holding gold
            if (heldItem.m_41720_() == Items.f_42417_) {
                int currentCount = heldItem.m_41613_();
                player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                    // event.getItemStack() is read again after one tick; the count must have
                    // fallen below the captured value for the trade to count.
                    int newCount = event.getItemStack().m_41613_();
                    if (newCount < currentCount) {
                        // The MobEffectInstance flags are ambient false and visible true, with
                        // amplifier 0, for BARTER_ANIMATION_TIME ticks.
                        piglin.m_7292_(new MobEffectInstance(
                                MobEffects.f_19619_,
                                BARTER_ANIMATION_TIME,
                                0,
                                false,
                                true
                        ));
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
                            // Due time is the current game time plus 120; for example, at game
                            // time 5000 the loot is thrown at 5120 or on the first END tick after
                            // it.
                            long currentTime = serverLevel.m_46467_();
                            long executeTime = currentTime + BARTER_ANIMATION_TIME;
                            // Queued only inside the level check, so with no server level the
                            // Piglin gets the effect but no loot is scheduled.
                            PENDING_BARTERS.put(piglin.m_142081_(), new BarterInfo(player.m_142081_(), executeTime, serverLevel));
                        }
                    }
                }));
            }
        }
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:golden_offers")
    @AbilityFormat(targetString = GOLDEN_OFFERS_STRING, color = GOLDEN_OFFERS_COLOR)
    public static void applyGoldenOffersEffect(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "goldenOffers")) {
            return;
        }
        EffectCreationFactory.applyPotionEffect(player, GOLDEN_OFFERS.get(), Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Polls the pending barters once per server tick and throws loot for each entry whose due time
     * has passed.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, and an empty map returns before the server lookup and
        // iteration.
        if (event.phase != TickEvent.Phase.END || PENDING_BARTERS.isEmpty()) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // An explicit iterator lets due entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, BarterInfo>> it = PENDING_BARTERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, BarterInfo> entry = it.next();
            UUID piglinId = entry.getKey();
            BarterInfo info = entry.getValue();

            ServerLevel level = info.level;
            if (level == null) {
                continue;
            }

            long currentTime = level.m_46467_();
            // Each entry uses its own level's game time, so entries stored for different levels
            // are judged by their own clocks.
            if (currentTime >= info.executeAtTime) {
                Entity piglinEntity = level.m_8791_(piglinId);
                Entity playerEntity = level.m_8791_(info.playerUUID);

                // Loot is thrown only when both UUIDs resolve in the stored level to a Piglin and
                // a Player that pass m_6084_.
                if (piglinEntity instanceof Piglin validPiglin &&
                    playerEntity instanceof Player validPlayer &&
                    validPiglin.m_6084_() && validPlayer.m_6084_()) {

                    generateAndThrowBarterLoot(level, validPiglin, validPlayer);
                }
                // Due entries are removed even when the lookup fails, so a trade whose Piglin or
                // player is gone is dropped rather than retried.
                it.remove();
            }
        }
    }

    /**
     * Builds the loot stacks, throws each from the Piglin toward the player with a random arc,
     * tags each with the player's UUID, then plays one sound and one particle burst per call.
     */
    private static void generateAndThrowBarterLoot(ServerLevel level, Piglin piglin, Player player) {
        // Generate the random enhanced barter items
        List<ItemStack> enhancedItems = new ArrayList<>();
        // Resolves to 1 + nextInt(1), which is always 1 while MAX_ADDITIONAL_ITEMS is 0.
        int itemCount = MIN_ITEMS_PER_BARTER + level.m_5822_().nextInt(MAX_ADDITIONAL_ITEMS + 1);

        for (int i = 0; i < itemCount; i++) {
            ItemStack enhancedItem = generateEnhancedBarterItem(level.m_5822_());
            enhancedItems.add(enhancedItem);
        }

        // Throw each item as a separate entity with physics
        for (ItemStack stack : enhancedItems) {
            // Calculate direction FROM Piglin TO Player
            Vec3 direction = player.m_20182_().m_82546_(piglin.m_20182_()).m_82541_();

            // Create item entity at Piglin's position
            double distanceToPlayer = player.m_20182_().m_82554_(piglin.m_20182_());
            // The spawn point is offset 0.3 blocks horizontally along the direction to the player
            // and 1 block up from the Piglin.
            ItemEntity itemEntity = new ItemEntity(level,
                piglin.m_20185_() + direction.f_82479_ * 0.3,
                piglin.m_20186_() + 1.0,
                piglin.m_20189_() + direction.f_82481_ * 0.3,
                stack);

            // Tag as player-only
            CompoundTag itemTag = itemEntity.getPersistentData();
            // Stored as a string so onEntityJoin can parse it back with UUID.fromString.
            itemTag.m_128359_(PLAYER_ONLY_TAG, player.m_142081_().toString());

            // Realistic throw velocity with slight upward arc
            float throwStrength = 0.3f + (float)Math.min(0.3f, distanceToPlayer * 0.05);
            // Horizontal speed follows the direction with jitter in [-0.05, 0.05); vertical speed
            // lies in [0.2, 0.3) to give an upward arc.
            itemEntity.m_20334_(
                direction.f_82479_ * throwStrength + (level.f_46441_.nextDouble() * 0.1 - 0.05),
                0.2 + level.f_46441_.nextDouble() * 0.1,  // Slight upward arc
                direction.f_82481_ * throwStrength + (level.f_46441_.nextDouble() * 0.1 - 0.05)
            );

            // Calls m_32047_ with the player's UUID, the same call onEntityJoin repeats from the
            // stored tag.
            itemEntity.m_32047_(player.m_142081_());
            itemEntity.m_32010_(5);

            level.m_7967_(itemEntity);
        }

        // Trade sounds and particles
        level.m_6263_(null, piglin.m_20185_(), piglin.m_20186_(), piglin.m_20189_(),
            SoundEvents.f_11887_, SoundSource.NEUTRAL, 1.0f, 1.0f);

        // The particle burst is sent once per call, after all stacks have been spawned.
        level.m_8767_(ParticleTypes.f_123809_, piglin.m_20185_(), piglin.m_20186_() + 1.0, piglin.m_20189_(),
            30, 0.3, 0.3, 0.3, 0.1);
    }

    /**
     * Cancels the pickup when the picking entity is a Piglin and the item carries the player-only
     * tag, whichever UUID that tag holds.
     */
    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof Piglin)) {
            return;
        }

        ItemEntity itemEntity = event.getItem();
        CompoundTag itemTag = itemEntity.getPersistentData();

        // Only the presence of the key is checked; its value is not compared.
        if (itemTag.m_128441_(PLAYER_ONLY_TAG)) {
            event.setCanceled(true);
        }
    }

    /**
     * When a tagged item entity joins a server-side world, it calls m_32047_ again with the stored
     * UUID and shows a small particle burst.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinWorldEvent event) {
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) {
            return;
        }

        // Worlds for which m_5776_ is true are skipped, which is also what makes the ServerLevel
        // cast below hold.
        if (event.getWorld().m_5776_()) {
            return;
        }

        // Handle player-only items
        CompoundTag itemTag = itemEntity.getPersistentData();
        if (itemTag.m_128441_(PLAYER_ONLY_TAG)) {
            try {
                // A value that is not a valid UUID string makes fromString throw; the catch
                // swallows it, so that entity gets neither the m_32047_ call nor the particles.
                UUID playerUuid = UUID.fromString(itemTag.m_128461_(PLAYER_ONLY_TAG));
                itemEntity.m_32047_(playerUuid);

                // Cast to ServerLevel since we checked the client side above
                ServerLevel level = (ServerLevel) event.getWorld();
                level.m_8767_(ParticleTypes.f_123748_,
                    itemEntity.m_20185_(), itemEntity.m_20186_() + 0.2, itemEntity.m_20189_(),
                    5, 0.1, 0.1, 0.1, 0.01);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Picks a loot category from a roll in [0, 100) using cumulative thresholds: below 2 special,
     * below 10 diamond, below 30 iron, otherwise vanilla; for example, a roll of 25.0 passes the
     * first two tests and lands in iron gear.
     */
    private static ItemStack generateEnhancedBarterItem(Random random) {
        // Each else-if adds the next weight to currentThreshold inside its own condition, so the
        // thresholds build up only as the tests are reached.
        float roll = random.nextFloat() * 100.0f;
        float currentThreshold = 0.0f;

        // Use the weights in order
        if (roll < (currentThreshold += SPECIAL_MATERIALS_WEIGHT)) { // 2%
            // Special materials
            return createSpecialMaterials(random);
        } else if (roll < (currentThreshold += DIAMOND_TOOLS_WEIGHT)) { // 8%
            // Basic diamond tools
            return createBasicDiamondTools(random);
        } else if (roll < (currentThreshold += IRON_GEAR_WEIGHT)) { // 20%
            // Standard iron items with enchants
            return createEnchantedIronGear(random);
        } else { // 70%
            // Enhanced vanilla items
            float vanillaRoll = random.nextFloat() * 70.0f;
            float vanillaThreshold = 0.0f;

            // A second roll in [0, 70) splits the vanilla branch: below 10 potions, below 30
            // modest materials, else enhanced items, giving 10%, 20% and 40% of all barters.
            if (vanillaRoll < (vanillaThreshold += ENHANCED_POTIONS_WEIGHT)) { // 10%
                return createBasicPotions(random);
            } else if (vanillaRoll < (vanillaThreshold += ENHANCED_VALUABLE_WEIGHT)) { // 20%
                return createModestMaterials(random);
            } else { // 40%
                return createEnhancedVanillaItems(random);
            }
        }
    }

    /**
     * Chooses one of five items uniformly; only Items.f_42690_ gets an enchantment, and only
     * Items.f_42616_ gets a stack size above one.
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

        // Add enchantments to books
        if (stack.m_41720_() == Items.f_42690_) {
            Map<Enchantment, Integer> enchantments = new HashMap<>();
            Enchantment[] basicEnchants = {
                Enchantments.f_44977_,
                Enchantments.f_44965_,
                Enchantments.f_44984_,
                Enchantments.f_44986_
            };

            Enchantment enchant = basicEnchants[random.nextInt(basicEnchants.length)];
            // The level is 1 + nextInt(min(2, m_6586_())): 1 when m_6586_ returns 1, otherwise 1
            // or 2.
            int level = 1 + random.nextInt(Math.min(2, enchant.m_6586_()));
            enchantments.put(enchant, level);
            EnchantmentHelper.m_44865_(enchantments, stack);
        }

        // This item comes as a small stack
        if (stack.m_41720_() == Items.f_42616_) {
            // Gives a count of 1 + nextInt(3), so 1 to 3.
            stack.m_41764_(MIN_ENDER_PEARLS + random.nextInt(MAX_ADDITIONAL_ENDER_PEARLS + 1));
        }

        return stack;
    }

    /**
     * Picks one of five items uniformly and returns it with no enchantments.
     */
    private static ItemStack createBasicDiamondTools(Random random) {
        Item[] diamondTools = {
            Items.f_42388_,
            Items.f_42390_,
            Items.f_42391_,
            Items.f_42389_,
            Items.f_42392_
        };

        ItemStack diamond = new ItemStack(diamondTools[random.nextInt(diamondTools.length)]);

        // Unenchanted
        return diamond;
    }

    /**
     * Picks one of nine items uniformly, then chooses enchantments by item class, with a shared
     * 40% chance for an extra enchantment at the end.
     */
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

        // Each branch writes to the same map, and put with a key already present would replace its
        // level.
        ItemStack ironItem = new ItemStack(ironGear[random.nextInt(ironGear.length)]);
        Map<Enchantment, Integer> enchantments = new HashMap<>();

        // Better enchants for valuable trades
        if (ironItem.m_41720_() instanceof SwordItem) {
            enchantments.put(Enchantments.f_44977_, 2 + random.nextInt(3));
            if (random.nextFloat() < 0.3) {
                enchantments.put(Enchantments.f_44981_, 1);
            }
        } else if (ironItem.m_41720_() instanceof PickaxeItem) {
            enchantments.put(Enchantments.f_44984_, 3 + random.nextInt(2));
            if (random.nextFloat() < 0.2) {
                enchantments.put(Enchantments.f_44985_, 1);
            }
        } else if (ironItem.m_41720_() instanceof AxeItem) {
            enchantments.put(Enchantments.f_44984_, 2 + random.nextInt(2));
        } else { // Armor
            // Anything that is not a SwordItem, PickaxeItem or AxeItem takes this branch, gaining
            // f_44965_ at level 2 or 3.
            enchantments.put(Enchantments.f_44965_, 2 + random.nextInt(2));
            // One specific piece may get an extra enchantment
            if (ironItem.m_41720_() == Items.f_42471_ && random.nextFloat() < 0.4) {
                enchantments.put(Enchantments.f_44976_, 1 + random.nextInt(2));
            }
        }

        // 40% chance for a second enchantment
        if (random.nextFloat() < 0.4) {
            // This roll is independent of the class-specific extras above, so a sword can end up
            // with up to three enchantments.
            enchantments.put(Enchantments.f_44986_, 1 + random.nextInt(2));
        }

        // All collected enchantments are written onto the stack in one call after the map is
        // complete.
        EnchantmentHelper.m_44865_(enchantments, ironItem);
        return ironItem;
    }

    /**
     * Builds a single potion item: 30% Items.f_42736_, otherwise Items.f_42589_, carrying one of
     * five potions chosen uniformly.
     */
    private static ItemStack createBasicPotions(Random random) {
        Potion[] basicPotions = {
            Potions.f_43623_,
            Potions.f_43612_,
            Potions.f_43610_,
            Potions.f_43603_,
            Potions.f_43621_
        };

        ItemStack potion = new ItemStack(
            random.nextFloat() < 0.3 ? Items.f_42736_ : Items.f_42589_
        );
        PotionUtils.m_43549_(potion, basicPotions[random.nextInt(basicPotions.length)]);
        return potion;
    }

    /**
     * Chooses between two materials with equal odds.
     */
    private static ItemStack createModestMaterials(Random random) {
        // Only the best materials in this tier
        float materialRoll = random.nextFloat();
        if (materialRoll < 0.5f) {
            // Some ender pearls
            ItemStack pearls = new ItemStack(Items.f_42584_);
            // Count 1 + nextInt(3), so 1 to 3.
            pearls.m_41764_(1 + random.nextInt(3));
            return pearls;
        } else {
            // Obsidian
            ItemStack obsidian = new ItemStack(Items.f_41999_);
            // Count 2 + nextInt(3), so 2 to 4.
            obsidian.m_41764_(MIN_OBSIDIAN + random.nextInt(MAX_ADDITIONAL_OBSIDIAN + 1));
            return obsidian;
        }
    }

    /**
     * Picks one of 15 items uniformly and sizes the stack from that item's m_41741_ value.
     */
    private static ItemStack createEnhancedVanillaItems(Random random) {
        // Pick a vanilla item and give it a larger stack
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

        // Add some stack size for more valuable items
        int baseCount = Math.max(2, stack.m_41741_() / 8);
        // The result is 1.5 times the base, truncated, plus 0 to 2, then capped at m_41741_: 64
        // gives 12 to 14, 16 gives 3 to 5, and 1 is capped to 1.
        int finalCount = Math.min(stack.m_41741_(),
            (int)(baseCount * MODEST_STACK_MULTIPLIER) + random.nextInt(3));
        stack.m_41764_(finalCount);

        return stack;
    }
}
