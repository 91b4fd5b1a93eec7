/*
 * Defines a unique llama-and-trader familiar. It registers the familiar and three mob effects,
 * tracks three quests through Forge event handlers, and exposes abilities that apply effects or
 * refresh a wandering trader's offers. The quest handlers share one sequence: they pass
 * zInitializePreemptiveQuestChecks, add one progress with zTRACKER_NoCompletion, show feedback
 * only when that call reports an increment, and then compare getHighestQuestProgress with the
 * target to finish the quest. The pilgrimage quest relies on llamas tagged by
 * tradingLlamaPreparation, or tied to the player through m_21523_/m_21524_, and records each
 * visited village as a persistent boolean under FAMILIAR_ID. merchantsRenewal and
 * merchantsRenewalVisual share the "merchantsRenewal" cooldown key, so the visual effect shows
 * whether the refresh is ready.
 */
package net.eltario.familiarsminecraftpack.familiars.database.unique;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.MerchantsShieldEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.SpitBarrageEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarTraderLlama {

    /**
     * MENU_SCALE and MENU_Y_OFFSET go only into RegisterFamiliarEvent in register.
     */
    private static final float MENU_SCALE = 34;
    private static final int MENU_Y_OFFSET = 70;
    /**
     * The same id names the familiar at registration, namespaces the per-player village flags in
     * merchantsPilgrimage, and is handed to the ritual transform, so changing it disconnects flags
     * that are already saved.
     */
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_trader_llama");
    /**
     * These colours are used inside annotation attributes, which accept only compile-time
     * constants, so they must stay static final primitives with constant initialisers.
     */
    private static final int ABILITY_COLOR = 13789470;
    private static final int QUEST_COLOR = 13789470;
    private static final int ULTIMATE_COLOR = 5294200;

    /**
     * Uses FMLJavaModLoadingContext.get() to find the mod bus, so it only works when called while
     * that context belongs to this mod, as during mod loading.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The familiar is described by posting a RegisterFamiliarEvent carrying id, entity type,
        // display name, rarity, menu layout, pack name, texture list and description key.
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_TRADER_LLAMA_ENTITY,
                "The Merchant's Friend",
                FamiliarRarity.UNIQUE,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_trader_llama.png")),
                "familiar.familiarsminecraftpack.FamiliarTraderLlama.description"
        ));
    }


    /**
     * The supplier lambda builds the effect only when the deferred register runs it, so
     * MERCHANTS_SHIELD.get() inside merchantsShield only resolves after registration has happened.
     */
    public static final RegistryObject<MobEffect> MERCHANTS_SHIELD = ModEffects.MOB_EFFECTS.register(
            "merchants_shield",
            () -> new MerchantsShieldEffect(
                    MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/merchants_shield.png"),
                    ABILITY_COLOR
            )
    );
    // Constants for quest and abilities
    private static final String QUEST_NAME = "traderLlamaBriberyQuest";
    private static final int TRADER_BRIBERY_TARGET = 64;
    private static final int BRIBERY_PARTICLE_COUNT = 6;
    /**
     * Passed unchanged as the last argument of checkProgressAndtransformInteractedEntity once the
     * bribery target is reached.
     */
    private static final String CUSTOM_MESSAGE = "The merchant's loyalty has been purchased. {Name} joins your caravan!";
    /**
     * Shared by the merchantsShield annotation and both applyPotionEffect calls, so each effect is
     * applied at amplifier 0.
     */
    private static final int EFFECT_AMPLIFIER = 0;
    /**
     * The colour is written as a literal here and repeated in SPIT_BARRAGE_COLOR; the two must be
     * edited together to stay matched.
     */
    public static final RegistryObject<MobEffect> SPIT_BARRAGE = ModEffects.MOB_EFFECTS.register(
            "spit_barrage",
            () -> new SpitBarrageEffect(
                    MobEffectCategory.BENEFICIAL, 9127187,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/spit_barrage.png"),
                    9127187
            )
    );

    private static final String QUEST_NAME_2 = "trialOfTheCaravanGuard";
    private static final int SPIT_SURVIVAL_TARGET = 25;
    private static final int SPIT_PARTICLE_COUNT = 6;
    private static final String SPIT_BARRAGE_STRING = "fires projectiles at multiple foes";
    private static final int SPIT_BARRAGE_COLOR = 9127187;

    /**
     * Counts hurt events on players whose damage source's m_7640_ result is a LlamaSpit, one step
     * per hit, and runs the completion check once stored progress reaches SPIT_SURVIVAL_TARGET.
     */
    @QuestCategory(value = "damageQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = SPIT_SURVIVAL_TARGET)
    @SubscribeEvent
    public static void trialOfTheCaravanGuard(LivingHurtEvent event) {
        // Any non-player victim is ignored, and the pattern binding gives the Player used below.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Skips players for whom the shared preemptive checks fail for this quest name.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME_2)) {
            return;
        }
        // Other damage leaves progress untouched; only a hit whose m_7640_ result is a LlamaSpit
        // counts.
        if (event.getSource().m_7640_() instanceof LlamaSpit) {
            // Adds 1 toward the target of 25 without completing the quest; the boolean result
            // gates only the particles.
            boolean progressIncremented = FamiliarDataFactory.zTRACKER_NoCompletion(
                    player, QUEST_NAME_2, 1, SPIT_SURVIVAL_TARGET);
            if (progressIncremented) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(
                            serverLevel,
                            player.m_20182_().m_82520_(0, 1.0, 0),
                            ParticleTypes.f_123797_,
                            SPIT_PARTICLE_COUNT
                    );
                }
            }
            // Completion reads the highest stored progress, not the increment result, so it also
            // fires when progress reached 25 on an earlier hit, e.g. a stored value of 25 with a
            // false increment still reaches the completion check.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(
                    player, QUEST_NAME_2);
            if (currentProgress >= SPIT_SURVIVAL_TARGET) {
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(
                        player, QUEST_NAME_2, SPIT_SURVIVAL_TARGET);
            }
        }
    }

    /**
     * Each right-click on a trader llama while holding the f_42110_ item spends one of that item
     * and adds one bribe; at 64 bribes the llama itself is turned into the familiar through the
     * ritual helper.
     */
    @QuestCategory(value = "customQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = TRADER_BRIBERY_TARGET)
    @SubscribeEvent
    public static void traderLlamaBriberyQuest(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }
        // TraderLlama is checked first so the cast below cannot fail.
        if (!(event.getTarget() instanceof TraderLlama)) {
            return;
        }
        TraderLlama traderLlama = (TraderLlama) event.getTarget();
        // getHeldItem receives the event as well as the player, so the stack comes from the player
        // and the interaction event together rather than a fixed slot.
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // This is the same item merchantsRenewal demands; any other held item falls through
        // without cancelling, so normal llama interaction continues.
        if (heldItem.m_150930_(Items.f_42110_)) {
            // Spends the item before counting, so a creative player keeps it while a survival
            // player pays one per bribe even when progress no longer rises.
            MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
            boolean progressIncremented = FamiliarDataFactory.zTRACKER_NoCompletion(
                    player, QUEST_NAME, 1, TRADER_BRIBERY_TARGET);
            if (progressIncremented) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(
                            serverLevel,
                            traderLlama.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123748_,
                            BRIBERY_PARTICLE_COUNT
                    );
                }
            }
            // With a target of 64, the 64th bribe, or any bribe after it, reaches the transform
            // step.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            if (currentProgress >= TRADER_BRIBERY_TARGET) {
                // The transform runs only when no entity UUID is stored for "RitualTraderLlama",
                // so a player already holding a ritual llama cannot start a second one.
                if (RitualEntityHelper.getRitualEntityUUID(player, "RitualTraderLlama") == null) {
                    RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                            player,
                            traderLlama,
                            QUEST_NAME,
                            TRADER_BRIBERY_TARGET,
                            "RitualTraderLlama",
                            FAMILIAR_ID,
                            ParticleTypes.f_123748_,
                            SoundEvents.f_12092_,
                            CUSTOM_MESSAGE
                    );
                }
            }
            // Cancelling with SUCCESS stops the vanilla interaction from also running for the same
            // click, whether or not progress changed.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * A potion ability: after the shared ability checks pass it applies MERCHANTS_SHIELD with a
     * duration of Integer.MAX_VALUE ticks, the effect's own class handling what it does.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:merchants_shield", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void merchantsShield(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsShield")) {
            return;
        }
        EffectCreationFactory.applyPotionEffect(player, MERCHANTS_SHIELD.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
    /**
     * Works like merchantsShield but applies SPIT_BARRAGE; its annotation gives no amplifier while
     * the call passes EFFECT_AMPLIFIER, which is 0.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:spit_barrage")
    @AbilityFormat(targetString = SPIT_BARRAGE_STRING, color = SPIT_BARRAGE_COLOR)
    public static void spitBarrage(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "spitBarrage")) {
            return;
        }
        EffectCreationFactory.applyPotionEffect(player, SPIT_BARRAGE.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

    private static final String QUEST_NAME_3 = "merchantsPilgrimage";
    /**
     * Three distinct villages complete the pilgrimage quest.
     */
    private static final int PILGRIMAGE_TARGET = 3;
    private static final double LLAMA_DETECTION_RADIUS = 8.0;
    private static final double VILLAGER_DETECTION_RADIUS = 16.0;
    /**
     * Compared in squared form below, so a trading llama counts when its m_20280_ value from the
     * player is at most 25.
     */
    private static final double PROXIMITY_RADIUS = 5.0;
    private static final int TRADING_CHECK_INTERVAL = 20; // Check once per second
    /**
     * Key of the boolean written into a llama's persistent data by tradingLlamaPreparation and
     * read here and in its duplicate check.
     */
    private static final String TRADING_LLAMA_TAG = "TradingLlama";
    private static final String TRADING_VILLAGES_KEY = "villagesVisited";

    /**
     * Once every TRADING_CHECK_INTERVAL ticks it asks whether the player stands inside a village
     * with villagers nearby and a trading llama close by; each newly found village start adds one
     * progress, up to PILGRIMAGE_TARGET.
     */
    @QuestCategory(value = "proximityQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = PILGRIMAGE_TARGET)
    @SubscribeEvent
    public static void merchantsPilgrimage(TickEvent.PlayerTickEvent event) {
        // Only process on the END phase
        if (event.phase != TickEvent.Phase.END) {
            // Player ticks fire in both START and END phases, so filtering to END keeps the work
            // to once per tick.
            return;
        }

        Player player = event.player;

        // This overload also receives the tick event, unlike the calls in the interaction
        // handlers.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME_3, event)) {
            return;
        }

        // With an interval of 20 ticks the expensive entity and structure searches below run at
        // most about once a second.
        if (!MethodCreationFactory.processTickEveryInterval(event, TRADING_CHECK_INTERVAL)) {
            return;
        }

        // First stage of a narrowing filter: llamas within 8 blocks, then qualifying llamas, then
        // villagers within 16, then a llama within 5 blocks.
        List<Llama> nearbyLlamas = MethodCreationFactory.findNearbyEntities(
                player, Llama.class, LLAMA_DETECTION_RADIUS);

        // A llama qualifies when m_6162_ is false and it either carries the TRADING_LLAMA_TAG flag
        // or its m_21523_ is true with m_21524_ returning this player.
        List<Llama> tradingLlamas = nearbyLlamas.stream()
                .filter(llama -> !llama.m_6162_() && (llama.getPersistentData().m_128471_(TRADING_LLAMA_TAG) ||
                        (llama.m_21523_() && llama.m_21524_() == player)))
                .collect(Collectors.toList());

        if (tradingLlamas.isEmpty()) {
            return;
        }

        // Any villager within 16 blocks is enough; their number is never used.
        List<Villager> nearbyVillagers = MethodCreationFactory.findNearbyEntities(
                player, Villager.class, VILLAGER_DETECTION_RADIUS);

        if (nearbyVillagers.isEmpty()) {
            return;
        }

        // Only whether this count is zero matters; one close llama suffices.
        long closeLlamas = tradingLlamas.stream()
                .filter(llama -> player.m_20280_(llama) <= PROXIMITY_RADIUS * PROXIMITY_RADIUS)
                .count();

        if (closeLlamas == 0) {
            return;
        }

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }

        // Try each village type until a valid structure is found at the player's position
        StructureStart villageStructure = serverLevel.m_8595_().m_207791_(player.m_142538_(), BuiltinStructures.f_209864_);
        // Five village structure types are tried in a fixed order and the first start that is
        // non-null with m_73603_ true is kept; later lookups run only while no such start has been
        // found.
        if (villageStructure == null || !villageStructure.m_73603_()) {
            villageStructure = serverLevel.m_8595_().m_207791_(player.m_142538_(), BuiltinStructures.f_209865_);
        }
        if (villageStructure == null || !villageStructure.m_73603_()) {
            villageStructure = serverLevel.m_8595_().m_207791_(player.m_142538_(), BuiltinStructures.f_209866_);
        }
        if (villageStructure == null || !villageStructure.m_73603_()) {
            villageStructure = serverLevel.m_8595_().m_207791_(player.m_142538_(), BuiltinStructures.f_209867_);
        }
        if (villageStructure == null || !villageStructure.m_73603_()) {
            villageStructure = serverLevel.m_8595_().m_207791_(player.m_142538_(), BuiltinStructures.f_209868_);
        }

        // Outside every listed village type the tick ends here with no progress.
        if (villageStructure == null || !villageStructure.m_73603_()) {
            return;
        }

        // The key is built from the structure start's m_73601_ chain, so standing in the same
        // village on later ticks produces the same key and is caught by the flag check.
        String villageKey = "village_" + villageStructure.m_73601_().m_162394_().m_123344_();
        // Missing flags read as false, so a village never seen before passes through.
        boolean alreadyVisited = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, villageKey, false);

        if (alreadyVisited) {
            return;
        }

        // The village is marked before progress is added, so repeated ticks inside one village add
        // at most one step even when the increment reports false.
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, villageKey, true);

        // Adds one village toward the target of 3; the particles and sound follow only when the
        // counter actually rose.
        boolean progressIncremented = FamiliarDataFactory.zTRACKER_NoCompletion(
                player, QUEST_NAME_3, 1, PILGRIMAGE_TARGET);

        if (progressIncremented) {
            EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    player.m_20182_().m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123748_,
                    8
            );

            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_12509_,
                    1.0F, 1.0F
            );
        }

        // As in the other quests, completion is judged from stored progress, so reaching 3
        // villages triggers the manual completion check.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME_3);
        if (currentProgress >= PILGRIMAGE_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_NAME_3, PILGRIMAGE_TARGET);
        }
    }

    // Helper method to mark a llama as a trading llama when the player interacts with it
    @SubscribeEvent
    public static void tradingLlamaPreparation(PlayerInteractEvent.EntityInteract event) {
        // Runs only while the pilgrimage quest passes its preemptive checks, so llamas can be
        // tagged only by players on that quest.
        Player player = event.getPlayer();

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME_3)) {
            return;
        }

        // TraderLlama extends Llama, so trader llamas are handled here as well when the held item
        // matches.
        if (!(event.getTarget() instanceof Llama)) {
            return;
        }

        Llama llama = (Llama) event.getTarget();
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);

        // Requires the f_42405_ item and a llama whose m_6162_ is false, the same condition
        // merchantsPilgrimage applies when filtering.
        if (heldItem.m_150930_(Items.f_42405_) && !llama.m_6162_()) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) {
                return;
            }

            // Searches 64 blocks for any llama already carrying the tag regardless of who tagged
            // it; finding one refuses the new tag, so at most one tagged llama is created near a
            // player.
            List<Llama> existingTradingLlamas = MethodCreationFactory.findNearbyEntities(
                    player, Llama.class, 64.0).stream()
                    .filter(l -> l.getPersistentData().m_128471_(TRADING_LLAMA_TAG))
                    .collect(Collectors.toList());

            // This early return leaves the item unspent and the event uncancelled.
            if (!existingTradingLlamas.isEmpty()) {
                MethodCreationFactory.displayPlayerMessage(
                        player,
                        "You already have a trading llama companion!",
                        ChatFormatting.GOLD
                );
                return;
            }

            // The tag lives in the llama's own persistent data, so merchantsPilgrimage recognises
            // the llama on later ticks without tracking it per player.
            llama.getPersistentData().m_128379_(TRADING_LLAMA_TAG, true);

            String[] names = {"Caravan Leader", "Trade Master", "Desert Navigator", "Merchant's Pride", "Road Walker"};
            // nextInt(5) picks an index from 0 to 4, so each of the five names can be chosen, e.g.
            // a roll of 2 gives "Desert Navigator".
            String name = names[serverLevel.m_5822_().nextInt(names.length)];
            llama.m_6593_(new TextComponent(name).m_130940_(ChatFormatting.GOLD));
            llama.m_20340_(true);

            llama.m_21463_(player, true);

            EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    llama.m_20182_().m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123748_,
                    15
            );

            MethodCreationFactory.displayPlayerMessage(
                    player,
                    name + " will now accompany your trading expedition!",
                    ChatFormatting.GOLD
            );

            // The item is consumed only after tagging succeeds; every rejected path above returns
            // before this line.
            MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }


    /**
     * Uses BaseEmptyEffect, so the effect does nothing by itself; merchantsRenewalVisual adds and
     * removes it to show whether the refresh is off cooldown.
     */
    public static final RegistryObject<MobEffect> MERCHANTS_RENEWAL = ModEffects.MOB_EFFECTS.register(
            "merchants_renewal",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL, ULTIMATE_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/merchants_renewal.png"),
                    ULTIMATE_COLOR
            )
    );
    private static final int RENEWAL_COOLDOWN = 200; // Time in ticks (10 seconds = 200 ticks)

    /**
     * Triggered by interacting with a wandering trader while m_6144_ is true and holding the
     * f_42110_ item; it spends the item, replaces the trader's offers and starts a 200-tick
     * cooldown under "merchantsRenewal".
     */
    @AbilityCategory(value = "custom", cooldown = RENEWAL_COOLDOWN)
    @LinkedAbilities(primed = "merchantsRenewalVisual")
    @AbilityFormat(color = ULTIMATE_COLOR)
    @SubscribeEvent
    public static void merchantsRenewal(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsRenewal")) {
            return;
        }

        // Without the m_6144_ condition, or for any other target, the interaction proceeds
        // normally.
        if (!player.m_6144_() || !(event.getTarget() instanceof WanderingTrader)) {
            return;
        }

        WanderingTrader trader = (WanderingTrader) event.getTarget();
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);

        // A wrong item only produces a hint; the event is not cancelled and nothing is spent.
        if (!heldItem.m_150930_(Items.f_42110_)) {
            MethodCreationFactory.displayPlayerMessage(
                    player,
                    "Hold an Emerald Block to refresh this trader's inventory!",
                    ChatFormatting.YELLOW
            );
            return;
        }

        // The cooldown is checked before anything is consumed, so a click during cooldown costs
        // nothing.
        if (CooldownFactory.isOnCooldown(player, "merchantsRenewal")) {
            long remainingTicks = CooldownFactory.getRemainingCooldown(player, "merchantsRenewal");
            // Integer division rounds down: with 199 ticks left the message reads 9 seconds, and
            // under 20 ticks it reads 0.
            int remainingSeconds = (int)(remainingTicks / 20);

            MethodCreationFactory.displayPlayerMessage(
                    player,
                    "Trader Refresh on cooldown for " + remainingSeconds + " seconds!",
                    ChatFormatting.RED
            );
            return;
        }

        // A null server level ends the handler before the item is spent.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) {
            return;
        }

        // Order matters here: spend the item, rebuild the offers, then start the cooldown, so a
        // refresh is always paid for and always followed by a cooldown.
        MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

        refreshTraderInventory(trader, level);

        // Starting the cooldown also makes merchantsRenewalVisual remove the renewal effect at its
        // next processed tick.
        CooldownFactory.setCooldown(player, "merchantsRenewal", RENEWAL_COOLDOWN);

        EffectCreationFactory.createParticleExplosion(
                level,
                trader.m_20182_().m_82520_(0, 1.0, 0),
                ParticleTypes.f_123748_,
                20
        );

        EffectCreationFactory.createParticleRing(
                level,
                trader.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123809_,
                2.0f,
                16,
                0.5
        );

        MethodCreationFactory.playSound(
                player,
                SoundEvents.f_12509_,
                1.0F,
                1.2F
        );

        MethodCreationFactory.displayPlayerMessage(
                player,
                "Wandering Trader's inventory refreshed!",
                ChatFormatting.GREEN
        );

        // Cancelling with SUCCESS keeps the trading screen from opening on the same click that
        // refreshed the offers.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Refreshes the Wandering Trader's inventory with new random trades
     */
    private static void refreshTraderInventory(WanderingTrader trader, ServerLevel level) {
        // Any exception inside the reflective path, such as a missing field or method or a failed
        // invoke, sends control to fallbackTraderRefresh.
        try {
            // Access the WANDERING_TRADER_TRADES field from VillagerTrades using reflection
            Field tradesField = VillagerTrades.class.getDeclaredField("WANDERING_TRADER_TRADES");
            // setAccessible is required because the static field is read outside its class;
            // get(null) works because the field is static.
            tradesField.setAccessible(true);
            Int2ObjectMap<VillagerTrades.ItemListing[]> wanderingTraderTrades =
                    (Int2ObjectMap<VillagerTrades.ItemListing[]>) tradesField.get(null);

            // Clear current trades
            MerchantOffers offers = trader.m_6616_();
            // Because the offers are cleared before the reflective lookups, a failure after this
            // line leaves them empty and the fallback refills them from nothing.
            offers.clear();

            // Manually add trades using reflection
            Method addOffersMethod = AbstractVillager.class.getDeclaredMethod(
                    "addOffersFromItemListings", MerchantOffers.class,
                    VillagerTrades.ItemListing[].class, int.class);
            // The listing method is invoked on the trader itself, so it uses that trader as the
            // source for building each offer.
            addOffersMethod.setAccessible(true);

            // Create a new MerchantOffers instance to hold our trades
            MerchantOffers newOffers = new MerchantOffers();

            // Add regular trades
            VillagerTrades.ItemListing[] tier1Trades = wanderingTraderTrades.get(1);
            VillagerTrades.ItemListing[] tier2Trades = wanderingTraderTrades.get(2);

            if (tier1Trades != null) {
                // Asks for 5 offers from tier 1 and, below, 1 from tier 2, mirroring the counts
                // used by the fallback.
                addOffersMethod.invoke(trader, newOffers, tier1Trades, 5); // Get 5 tier 1 trades
            }

            if (tier2Trades != null) {
                addOffersMethod.invoke(trader, newOffers, tier2Trades, 1); // Get 1 tier 2 trade
            }

            // Rebuild offers list from our new MerchantOffers
            trader.m_6616_().clear(); // Clear again to be safe
            // The freshly built list replaces the trader's offers in one step, so the result holds
            // only offers built by this refresh.
            trader.m_6616_().addAll(newOffers); // Add all offers from our new list

            // Reset trade uses to make them all available again
            trader.m_6616_().forEach(offer -> {
                // Every new offer has m_45372_ and m_45376_ called on it, so even offers whose
                // state was carried over start from that reset state.
                offer.m_45372_(); // Reset trades available
                offer.m_45376_();
            });

        } catch (Exception e) {
            // Fallback approach if reflection fails
            fallbackTraderRefresh(trader, level);
        }
    }

    /**
     * Alternative approach that picks random wandering trader trades directly
     * instead of going through the reflective item listing method
     */
    private static void fallbackTraderRefresh(WanderingTrader trader, ServerLevel level) {
        // Clear current trades
        MerchantOffers offers = trader.m_6616_();
        // Builds offers directly from the public trade table by calling each listing's m_5670_
        // with the trader and the level's random source.
        offers.clear();

        // Add 5 random tier 1 trades
        VillagerTrades.ItemListing[] tier1Trades = VillagerTrades.f_35628_.get(1);
        VillagerTrades.ItemListing[] tier2Trades = VillagerTrades.f_35628_.get(2);

        if (tier1Trades != null) {
            // Picks are independent random draws, so the same tier 1 listing can be chosen more
            // than once.
            for (int i = 0; i < 5; i++) {
                VillagerTrades.ItemListing trade = tier1Trades[level.m_5822_().nextInt(tier1Trades.length)];
                MerchantOffer offer = trade.m_5670_(trader, level.m_5822_());
                // Listings that return null are skipped without a retry, so the trader can end up
                // with fewer than 5 tier 1 offers.
                if (offer != null) {
                    trader.m_6616_().add(offer);
                }
            }
        }

        // A missing tier leaves that part of the offers empty instead of failing.
        if (tier2Trades != null) {
            // Add 1 random tier 2 trade
            VillagerTrades.ItemListing trade = tier2Trades[level.m_5822_().nextInt(tier2Trades.length)];
            MerchantOffer offer = trade.m_5670_(trader, level.m_5822_());
            if (offer != null) {
                trader.m_6616_().add(offer);
            }
        }

        // Reset trade uses
        trader.m_6616_().forEach(offer -> {
            offer.m_45372_(); // Reset trades available
            offer.m_45376_();
        });
    }
    // Custom visual handler for the Merchant's Renewal effect
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:merchants_renewal", ticking = true)
    public static void merchantsRenewalVisual(Player player) {
        // Early validation checks
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsRenewal")) {
            return;
        }

        // Only apply effect on a certain tick interval
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
            // A ticking potion ability; after its ability checks pass it acts only on ticks
            // accepted by shouldProcessTick with interval 5 and keeps MERCHANTS_RENEWAL present
            // exactly while the "merchantsRenewal" cooldown is inactive.
            return;
        }

        // Check if the player is on cooldown for the Refresh ability
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "merchantsRenewal");

        // Check whether the player currently has the effect
        boolean hasEffect = player.m_21023_(MERCHANTS_RENEWAL.get());

        // Only update effects if the cooldown state has changed
        if (!isOnCooldown && !hasEffect) {
            // Applied only when the cooldown has ended and the effect is absent, so later
            // processed ticks leave the running effect alone.
            EffectCreationFactory.applyPotionEffect(player, MERCHANTS_RENEWAL.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            // Removed only when the cooldown is active and the effect is present; the other two
            // combinations need no change.
            player.m_21195_(MERCHANTS_RENEWAL.get());
        }
    }

}
