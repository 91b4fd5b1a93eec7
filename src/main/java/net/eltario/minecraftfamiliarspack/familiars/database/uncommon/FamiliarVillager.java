/*
 * Defines the villager familiar for this pack. It posts the familiar's registration, registers a
 * merchant effect, and runs a quest and an ability through Forge events. For the Bonds of Trade
 * quest, interacting with a villager writes the player's UUID, an opened flag and a snapshot of
 * each offer's use count into the villager's persistent data. When a merchant menu closes, the
 * matching nearby villager's counts are compared with that snapshot, each new use advances the
 * quest, and reaching the target queues the ritual. For the Merchant's Insight ability, a
 * villager's offer costs are lowered once per villager and the change is recorded in the player's
 * ability data; closing a merchant menu or logging out resets those offers and clears the records.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.quest.QuestWorldDataManager;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.uncommon.MerchantsInsightEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarVillager {

    /**
     * Posts on the mod event bus, not the Forge bus. FAMILIAR_ID below repeats the same resource
     * location for the ritual, so the two must be kept in step.
     */
    public static void register() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterFamiliarEvent(
            new ResourceLocation("minecraftfamiliarspack", "familiar_villager"),
            ModEntityTypes.FAMILIAR_VILLAGER_ENTITY,
            "Hearth, Keeper of Lore",
            FamiliarRarity.UNCOMMON,
            30f,
            80,
            "Minecraft Pack",
            List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_villager.png")),
            "familiar.minecraftfamiliarspack.FamiliarVillager.description"
        ));
    }

    /**
     * Registered through ModEffects.MOB_EFFECTS with a supplier, so the effect object only exists
     * once that register has fired; merchantsInsightVisual calls get() and relies on this.
     */
    public static final RegistryObject<MobEffect> MERCHANTS_INSIGHT = ModEffects.MOB_EFFECTS.register("merchants_insight",
            () -> new MerchantsInsightEffect(MobEffectCategory.BENEFICIAL, 0xFFD700,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/merchants_insight.png"),
                    0xFFD700));

    // Bonds of Trade Quest Constants
    private static final String BONDS_OF_TRADE_STRING = "Trades Completed";
    private static final int QUEST_COLOR = 0xFFD700; // Golden yellow
    /**
     * Serves both as the annotation's progress target and as the threshold that queues the ritual,
     * so changing it moves both together.
     */
    private static final int BONDS_OF_TRADE_TARGET = 10;
    /**
     * Progress key passed to the preemptive checks, the tracker, the progress lookup and the
     * ritual call alike.
     */
    private static final String QUEST_NAME = "bondsOfTrade";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_villager");
    private static final String CUSTOM_MESSAGE = "A pact is honored. {Name} reveals their patronage.";
    /**
     * Radius around the player used on close to find the villager tagged at interaction time. A
     * villager that has moved beyond it is not matched, and its tags stay until a later
     * interaction overwrites them.
     */
    private static final double SEARCH_RADIUS = 5.0;
    
    // Bonds of Trade Quest Methods
    @QuestCategory(value = "clickQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BONDS_OF_TRADE_TARGET, currentInt = 0, targetString = BONDS_OF_TRADE_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void bondsOfTrade(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Returns before any tag is written for players who fail the quest's preemptive checks.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (event.getTarget() instanceof Villager villager) {
            // The tags live on the villager rather than the player, so the close handler can find
            // them by scanning nearby villagers.
            CompoundTag nbt = villager.getPersistentData();
            // Stores the player's UUID as a string, which the close handler compares by string
            // equality. A second player interacting with the same villager replaces it.
            nbt.m_128359_(NBT_LAST_INTERACTING_PLAYER, player.m_142081_().toString());
            nbt.m_128379_(NBT_TRADE_OPENED, true);

            // Store current offer states to accurately detect individual trades
            MerchantOffers offers = villager.m_6616_();
            // With no offers no snapshot is written; the close handler then counts nothing but
            // still removes the tags.
            if (offers != null) {
                CompoundTag offersUsesTag = new CompoundTag();
                // Offers are keyed by list index, so index 2 is stored as Offer2_Uses and the
                // close handler matches offers by position.
                for (int i = 0; i < offers.size(); i++) {
                    MerchantOffer offer = offers.get(i);
                    offersUsesTag.m_128405_("Offer" + i + "_Uses", offer.m_45371_());
                    offersUsesTag.m_128405_("Offer" + i + "_MaxUses", offer.m_45373_());
                }
                // Overwrites any snapshot left by an earlier interaction with this villager.
                nbt.m_128365_(NBT_PRE_TRADE_OFFER_STATES, offersUsesTag);
            }
        }
    }

    /**
     * Pairs with bondsOfTrade. It finds the first nearby villager tagged for this player, counts
     * the uses made since the snapshot, advances progress, and clears the tags.
     */
    @SubscribeEvent
    public static void bondsOfTradeComplete(PlayerContainerEvent.Close event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Only merchant menus count; closing any other container leaves villagers untouched.
        if (event.getContainer() instanceof MerchantMenu) {
            List<Villager> nearbyVillagers = MethodCreationFactory.findEntitiesAroundPos(
                    player.f_19853_, player.m_142538_(), Villager.class, SEARCH_RADIUS);

            for (Villager villager : nearbyVillagers) {
                CompoundTag nbt = villager.getPersistentData();
                // All three conditions must hold: the tag exists, it names this player, and the
                // opened flag is set. A villager tagged by another player is skipped.
                if (nbt.m_128441_(NBT_LAST_INTERACTING_PLAYER) &&
                    nbt.m_128461_(NBT_LAST_INTERACTING_PLAYER).equals(player.m_142081_().toString()) &&
                    nbt.m_128471_(NBT_TRADE_OPENED)) {

                    // Calculate trades by comparing before and after states
                    MerchantOffers offers = villager.m_6616_();
                    // Without a snapshot no trades are counted, but the tags below are still
                    // removed.
                    if (offers != null && nbt.m_128441_(NBT_PRE_TRADE_OFFER_STATES)) {
                        CompoundTag previousStatesTag = nbt.m_128469_(NBT_PRE_TRADE_OFFER_STATES);
                        int totalIndividualTradesMade = 0;

                        // Example: a snapshot Offer0_Uses of 2 and a current count of 5 adds 3. An
                        // index missing from the snapshot counts from 0, so an offer now at 4 adds
                        // 4. A count that dropped is ignored rather than subtracted.
                        for (int i = 0; i < offers.size(); i++) {
                            MerchantOffer offer = offers.get(i);
                            // Get previous use count for this offer, default to 0 if not found
                            int previousUses = previousStatesTag.m_128441_("Offer" + i + "_Uses") ?
                                previousStatesTag.m_128451_("Offer" + i + "_Uses") : 0;
                            int currentUses = offer.m_45371_();

                            // Add the difference (how many times this specific offer was used)
                            if (currentUses > previousUses) {
                                totalIndividualTradesMade += (currentUses - previousUses);
                            }
                        }

                        // Progress is given only when at least one use was counted and the
                        // villager's m_35571_ differs from VillagerProfession.f_35596_.
                        if (totalIndividualTradesMade > 0 && villager.m_7141_().m_35571_() != VillagerProfession.f_35596_) {
                            // One progress step per completed trade
                            for (int i = 0; i < totalIndividualTradesMade; i++) {
                                // Called once per counted trade with an increment of 1, so three
                                // trades make three calls.
                                FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BONDS_OF_TRADE_TARGET);
                            }

                            // Reads the stored highest progress after the increments, so progress
                            // from earlier sessions counts toward the target.
                            int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                            // Once the stored value is 10 or more, the ritual call is wrapped in a
                            // TickTask with delay 1 and handed to m_6937_ instead of being invoked
                            // directly. The player and villager are captured by the lambda.
                            if (progress >= BONDS_OF_TRADE_TARGET) {
                                // Schedule the ritual transformation as a server task
                                player.f_19853_.m_142572_().m_6937_(new TickTask(1, () ->
                                    RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, villager, QUEST_NAME, BONDS_OF_TRADE_TARGET,
                                        "RitualVillager", FAMILIAR_ID, ParticleTypes.f_123809_,
                                        SoundEvents.f_12504_, CUSTOM_MESSAGE)));
                            }
                        }
                    }

                    // Clean up
                    nbt.m_128473_(NBT_LAST_INTERACTING_PLAYER);
                    nbt.m_128473_(NBT_TRADE_OPENED);
                    nbt.m_128473_(NBT_PRE_TRADE_OFFER_STATES);
                    // Runs after the three tags are removed, whether or not any trade was counted.
                    // It stops at the first matching villager, so only one villager's trades count
                    // per menu close.
                    break;
                }
            }
        }
    }

    // Merchant's Insight Ability Constants
    private static final String NBT_LAST_INTERACTING_PLAYER = "LastInteractingPlayer";
    /**
     * These villager tag keys are shared by bondsOfTrade and bondsOfTradeComplete. Being static
     * final String constants, they can be used above their declaration.
     */
    private static final String NBT_TRADE_OPENED = "TradeOpened";
    private static final String NBT_PRE_TRADE_OFFER_STATES = "PreTradeOfferStates";
    /**
     * Display text only; the real discount comes from DISCOUNT_PERCENTAGE, so the two must be
     * changed together.
     */
    private static final String MERCHANTS_INSIGHT_STRING = "50% Discount!";
    private static final int MERCHANTS_INSIGHT_COLOR = 0xFFD700; // Golden yellow
    /**
     * Fraction of each offer's cost taken off, truncated to an int and never below 1.
     */
    private static final float DISCOUNT_PERCENTAGE = 0.5f; // 50% discount
    /**
     * Radius used on menu close to find enhanced villagers to reset. It is kept separate from
     * SEARCH_RADIUS although both are 5.0.
     */
    private static final double VILLAGER_SEARCH_RADIUS = 5.0;
    private static final float SUCCESS_SOUND_VOLUME = 1.0f;
    private static final float SUCCESS_SOUND_PITCH = 1.0f;
    private static final String MESSAGE_ALREADY_ENHANCED = "The merchant continues to offer you special discounts!";
    private static final String MESSAGE_SUCCESS = "The merchant seems more willing to negotiate prices!";
    private static final String MESSAGE_EXPIRED = "The merchant's generosity has ended.";

    private static final SimpleParticleType PLAYER_PARTICLE = ParticleTypes.f_123748_;
    private static final SimpleParticleType VILLAGER_PARTICLE = ParticleTypes.f_123748_;
    private static final SimpleParticleType DISCOUNT_PARTICLE = ParticleTypes.f_175827_;
    private static final SimpleParticleType EXPIRE_PARTICLE = ParticleTypes.f_123762_;

    private static final int PLAYER_PARTICLE_COUNT = 10;
    private static final int VILLAGER_PARTICLE_COUNT = 15;
    private static final int DISCOUNT_PARTICLE_COUNT = 8;
    private static final int EXPIRE_PARTICLE_COUNT = 10;
    
    private static final double PLAYER_Y_OFFSET = 1.0;
    private static final double VILLAGER_Y_OFFSET = 1.0;
    private static final double DISCOUNT_Y_OFFSET = 0.5;

    /**
     * Namespace of the player's ability data, read and written by merchantsInsight and by both
     * reset paths.
     */
    private static final ResourceLocation ABILITIES_DATA_ID = new ResourceLocation("minecraftfamiliarspack", "abilities");
    private static final String MERCHANTS_INSIGHT_ACTIVE_KEY = "merchantsInsight.active";
    /**
     * A per-villager key is this prefix followed by the villager's UUID string.
     * resetAllEnhancedVillagers strips the prefix to parse the UUID back, so the prefix cannot
     * change while such keys are stored.
     */
    private static final String ENHANCED_VILLAGER_PREFIX = "merchantsInsight.enhancedVillager.";

    // Merchant's Insight Ability Method
    @AbilityCategory("custom")
    @LinkedAbilities(primed = "merchantsInsightVisual")
    @AbilityFormat(targetString = MERCHANTS_INSIGHT_STRING, color = MERCHANTS_INSIGHT_COLOR)
    @SubscribeEvent
    public static void merchantsInsight(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Players failing the ability checks get no message and no discount.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsInsight")) return;

        if (event.getTarget() instanceof Villager villager) {
            String villagerUUID = villager.m_142081_().toString();
            String enhancedKey = ENHANCED_VILLAGER_PREFIX + villagerUUID;
            CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);

            // A villager already recorded for this player gets only a message, so repeated clicks
            // do not stack discounts while the key remains.
            boolean isAlreadyEnhanced = playerData.m_128441_(enhancedKey);
            if (isAlreadyEnhanced) {
                MethodCreationFactory.displayPlayerMessage(player, MESSAGE_ALREADY_ENHANCED, ChatFormatting.GOLD);
                return;
            }

            // Every state change sits inside the callback given to triggerCustomAbility, so that
            // call decides whether any of it runs.
            FamiliarDataFactory.triggerCustomAbility(player, "merchantsInsight", () -> {
                QuestWorldDataManager.getInstance().setFamiliarPersistentData(
                        player, ABILITIES_DATA_ID, MERCHANTS_INSIGHT_ACTIVE_KEY, 1);

                QuestWorldDataManager.getInstance().setFamiliarPersistentData(
                        player, ABILITIES_DATA_ID, enhancedKey, 1);

                // This villager-side flag lets resetEnhancedVillagersNearby skip unmodified
                // villagers before checking the player's key.
                villager.getPersistentData().m_128379_("MerchantEnhanced", true);

                // m_45376_ is called first, and only then is originalCost read. Example: a cost of
                // 7 gives 3.5, truncated to 3, so m_45353_ receives -3. A cost of 1 gives 0, which
                // is raised to 1, so m_45353_ receives -1.
                for (MerchantOffer offer : villager.m_6616_()) {
                    offer.m_45376_();
                    int originalCost = offer.m_45352_().m_41613_();
                    int discountAmount = Math.max(1, (int)(originalCost * DISCOUNT_PERCENTAGE));
                    offer.m_45353_(-discountAmount);
                }

                MethodCreationFactory.playSound(player, SoundEvents.f_12509_, SUCCESS_SOUND_VOLUME, SUCCESS_SOUND_PITCH);

                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                // Particles need a server level; the sound and the success message run either way.
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, PLAYER_Y_OFFSET, 0), PLAYER_PARTICLE, PLAYER_PARTICLE_COUNT);
                    EffectCreationFactory.createParticleExplosion(serverLevel, villager.m_20182_().m_82520_(0, VILLAGER_Y_OFFSET, 0), VILLAGER_PARTICLE, VILLAGER_PARTICLE_COUNT);
                    EffectCreationFactory.createParticleExplosion(serverLevel, villager.m_20182_().m_82520_(0, DISCOUNT_Y_OFFSET, 0), DISCOUNT_PARTICLE, DISCOUNT_PARTICLE_COUNT);
                }

                MethodCreationFactory.displayPlayerMessage(player, MESSAGE_SUCCESS, ChatFormatting.GOLD);
            });
        }
    }

    /**
     * Not an event subscriber; its name matches the primed entry on merchantsInsight's
     * LinkedAbilities annotation.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:merchants_insight")
    public static void merchantsInsightVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsInsight")) return;
        // Applies the registered effect with duration Integer.MAX_VALUE and amplifier 0, after the
        // same checks as the ability itself.
        EffectCreationFactory.applyPotionEffect(player, MERCHANTS_INSIGHT.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // Event handlers for resetting discounts
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsInsight")) return;

        // Resets only villagers within VILLAGER_SEARCH_RADIUS of the player. A discounted villager
        // farther away keeps its changes until this player logs out.
        if (event.getContainer() instanceof MerchantMenu) {
            resetEnhancedVillagersNearby(player);
        }
    }
    
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsInsight")) return;
        
        // Unlike the close handler, this reaches villagers anywhere in the player's server level
        // by looking them up by UUID.
        resetAllEnhancedVillagers(player);
    }
    
    private static void resetEnhancedVillagersNearby(Player player) {
        CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);
        
        List<Villager> nearbyVillagers = MethodCreationFactory.findEntitiesAroundPos(
                player.f_19853_, player.m_142538_(), Villager.class, VILLAGER_SEARCH_RADIUS);
        
        for (Villager villager : nearbyVillagers) {
            // A villager is reset only if it carries the flag and this player holds its key, so
            // one player's menu close does not reset a villager enhanced only by another player.
            if (villager.getPersistentData().m_128471_("MerchantEnhanced")) {
                String villagerUUID = villager.m_142081_().toString();
                String enhancedKey = ENHANCED_VILLAGER_PREFIX + villagerUUID;
                
                if (playerData.m_128441_(enhancedKey)) {
                    resetVillagerTrades(villager);
                    villager.getPersistentData().m_128473_("MerchantEnhanced");
                    // Once the key is cleared, the next interaction with this villager can apply
                    // the discount again.
                    QuestWorldDataManager.getInstance().clearFamiliarKeys(player, ABILITIES_DATA_ID, new String[]{enhancedKey});
                    
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        EffectCreationFactory.createParticleExplosion(serverLevel, villager.m_20182_().m_82520_(0, 1, 0), EXPIRE_PARTICLE, EXPIRE_PARTICLE_COUNT);
                    }
                }
            }
        }
    }
    
    private static void resetAllEnhancedVillagers(Player player) {
        CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);
        // Keys are collected during the loop over the tag's key set and removed after it finishes.
        List<String> keysToRemove = new ArrayList<>();
        
        for (String key : playerData.m_128431_()) {
            if (key.startsWith(ENHANCED_VILLAGER_PREFIX)) {
                // The key is queued before its suffix is parsed. A suffix that UUID.fromString
                // rejects, or a villager that cannot be found, still has its key removed, because
                // the exception is swallowed.
                keysToRemove.add(key);
                String villagerUUIDString = key.substring(ENHANCED_VILLAGER_PREFIX.length());
                try {
                    java.util.UUID villagerUUID = java.util.UUID.fromString(villagerUUIDString);
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        // If the lookup does not yield a Villager, nothing is reset and the
                        // villager keeps its MerchantEnhanced flag, though the player's key is
                        // still cleared.
                        var entity = serverLevel.m_8791_(villagerUUID);
                        if (entity instanceof Villager villager) {
                            resetVillagerTrades(villager);
                            villager.getPersistentData().m_128473_("MerchantEnhanced");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        
        // Skips the data manager call entirely when the player holds no enhanced-villager keys.
        if (!keysToRemove.isEmpty()) {
            QuestWorldDataManager.getInstance().clearFamiliarKeys(player, ABILITIES_DATA_ID, keysToRemove.toArray(new String[0]));
        }
    }
    
    private static void resetVillagerTrades(Villager villager) {
        // Calls m_45376_ on every offer, the same call merchantsInsight makes before applying its
        // discount. The discount values are not otherwise touched here.
        MerchantOffers offers = villager.m_6616_();
        for (MerchantOffer offer : offers) {
            offer.m_45376_();
        }
    }
}
