/*
 * Defines a villager familiar: it registers the familiar, runs a trade-count quest that unlocks
 * it, and provides a merchant discount ability. For the quest, the interaction handler stamps a
 * clicked villager's persistent data with the player's UUID, an opened flag and a per-offer
 * snapshot. When a merchant menu closes, the completion handler finds a nearby villager stamped
 * for that player, compares its offers with the snapshot, advances the quest once per extra use
 * and then clears the stamps. For the ability, an interaction discounts every offer and records
 * the villager under a per-villager key in the player's ability data. Closing a merchant menu
 * nearby or logging out undoes the discounts through resetVillagerTrades.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.uncommon.MerchantsInsightEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.quest.QuestWorldDataManager;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_villager", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarVillager {

    /**
     * MENU_SCALE and MENU_Y_OFFSET are only used as arguments to the RegisterFamiliarEvent posted
     * in register().
     */
    private static final float MENU_SCALE = 30.0f;
    private static final int MENU_Y_OFFSET = 80;
    /**
     * FAMILIAR_ID is the id registered in register() and also the familiar id handed to the ritual
     * transformation when the quest completes.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_villager");
    private static final int ABILITY_COLOR = 0xFFD700;

    /**
     * Reads the mod event bus from FMLJavaModLoadingContext.get(), so it depends on being called
     * while that loading context is available.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_VILLAGER_ENTITY,
                "Hearth, Keeper of Lore",
                FamiliarRarity.UNCOMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_villager.png")),
                "familiar.familiarsminecraftpack.FamiliarVillager.description"
        ));
    }

    /**
     * Registered through ModEffects.MOB_EFFECTS with a supplier, so the effect instance exists
     * only once that registry has been filled; merchantsInsightVisual reads it with get().
     * ABILITY_COLOR is passed for both color arguments.
     */
    public static final RegistryObject<MobEffect> MERCHANTS_INSIGHT = ModEffects.MOB_EFFECTS.register(
            "merchants_insight",
            () -> new MerchantsInsightEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/merchants_insight.png"),
                    ABILITY_COLOR
            )
    );

    // Bonds of Trade quest constants
    private static final String QUEST_NAME = "bondsOfTrade";
    /**
     * Serves both as the cap given to the tracker and as the progress threshold that schedules the
     * transformation.
     */
    private static final int BONDS_OF_TRADE_TARGET = 5; // Number of trades
    private static final int QUEST_COLOR = 0xFFD700; // Golden color

    // Villager transformation constants
    private static final String CUSTOM_MESSAGE = "A pact is honored. {Name} reveals their patronage.";
    /**
     * At menu close, the player and the villager must be within this distance for the villager's
     * stamps to be found.
     */
    private static final double SEARCH_RADIUS = 5.0;
    /**
     * The three keys below live in the villager's persistent data: bondsOfTrade writes them, and
     * bondsOfTradeComplete reads and removes them.
     */
    private static final String NBT_LAST_INTERACTING_PLAYER = "LastInteractingPlayer";
    private static final String NBT_TRADE_OPENED = "TradeOpened";
    private static final String NBT_PRE_TRADE_OFFER_STATES = "PreTradeOfferStates";

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BONDS_OF_TRADE_TARGET) // Progress will increment from 0 to BONDS_OF_TRADE_TARGET
    /**
     * Handles player interactions with villagers to complete Bonds of Trade quest step.
     * Marks the villager as having opened trade and records the interacting player.
     */
    @SubscribeEvent
    public static void bondsOfTrade(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // The same preemptive check keyed by QUEST_NAME gates both quest handlers; when it fails
        // nothing is stamped, so a later close finds no marked villager.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (event.getTarget() instanceof Villager villager) {
            CompoundTag nbt = villager.getPersistentData();
            // This is overwritten on every interaction, so the last player to click a villager
            // owns the stamp, and an earlier player's close will no longer match it.
            nbt.m_128359_(NBT_LAST_INTERACTING_PLAYER, player.m_142081_().toString());
            nbt.m_128379_(NBT_TRADE_OPENED, true);

            // Capture the state of all trades before they are potentially used
            net.minecraft.world.item.trading.MerchantOffers offers = villager.m_6616_();
            // Snapshot: for each offer index i, m_45371_ is stored under "Offer" + i + "_Uses" and
            // m_45373_ under the matching "_MaxUses" key, so three offers give six int entries.
            // The whole tag is replaced on each click.
            if (offers != null) {
                net.minecraft.nbt.CompoundTag offersUsesTag = new net.minecraft.nbt.CompoundTag();
                for (int i = 0; i < offers.size(); i++) {
                    net.minecraft.world.item.trading.MerchantOffer offer = offers.get(i);
                    offersUsesTag.m_128405_("Offer" + i + "_Uses", offer.m_45371_());
                    offersUsesTag.m_128405_("Offer" + i + "_MaxUses", offer.m_45373_());
                }
                nbt.m_128365_(NBT_PRE_TRADE_OFFER_STATES, offersUsesTag);
            }
        }
    }

    @SubscribeEvent
    /**
     * Handles the completion of trades when merchant menu is closed.
     * Checks if villager was actually used for trading and awards quest progress.
     */
    public static void bondsOfTradeComplete(PlayerContainerEvent.Close event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Only merchant menus count. The villager is not read from the container; nearby villagers
        // are searched and matched on their stamps instead.
        if (event.getContainer() instanceof MerchantMenu) {
            List<Villager> nearbyVillagers = MethodCreationFactory.findEntitiesAroundPos(player.f_19853_, player.m_142538_(), Villager.class, SEARCH_RADIUS);

            for (Villager villager : nearbyVillagers) {
                CompoundTag nbt = villager.getPersistentData();
                // A villager matches only when its stamped UUID equals this player's UUID and the
                // opened flag is set.
                if (nbt.m_128441_(NBT_LAST_INTERACTING_PLAYER) && nbt.m_128461_(NBT_LAST_INTERACTING_PLAYER).equals(player.m_142081_().toString()) && nbt.m_128471_(NBT_TRADE_OPENED)) {
                    // Get current offers (which is what has been used if a trade happened)
                    net.minecraft.world.item.trading.MerchantOffers offers = villager.m_6616_();
                    if (offers != null && nbt.m_128441_(NBT_PRE_TRADE_OFFER_STATES)) {
                        net.minecraft.nbt.CompoundTag previousStatesTag = nbt.m_128469_(NBT_PRE_TRADE_OFFER_STATES);
                        int totalIndividualTradesMade = 0;

                        // Sums the uses gained per index. With a stored Offer1_Uses of 2 and a
                        // current value of 5, the sum gains 3. An index missing from the snapshot
                        // counts from 0, and an index whose count fell adds nothing.
                        for (int i = 0; i < offers.size(); i++) {
                            net.minecraft.world.item.trading.MerchantOffer offer = offers.get(i);
                            int previousUses = previousStatesTag.m_128441_("Offer" + i + "_Uses") ? previousStatesTag.m_128451_("Offer" + i + "_Uses") : 0;
                            int currentUses = offer.m_45371_();

                            if (currentUses > previousUses) {
                                totalIndividualTradesMade += currentUses - previousUses;
                            }
                        }

                        // Nothing is awarded when the sum is zero or when the profession read
                        // through m_35571_ equals VillagerProfession.f_35596_.
                        if (totalIndividualTradesMade > 0 && villager.m_7141_().m_35571_() != VillagerProfession.f_35596_) {
                            boolean progressUpdated = false;
                            // The tracker is called once per counted trade, with an increment of 1
                            // and the cap BONDS_OF_TRADE_TARGET, so two trades in one session can
                            // advance progress by two.
                            for (int i = 0; i < totalIndividualTradesMade; i++) {
                                boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BONDS_OF_TRADE_TARGET);
                        // progressUpdated limits the particle burst to the first call that reports
                        // an update, however many trades were counted.
                        if (updated && !progressUpdated) {
                            progressUpdated = true; // Particles will only be triggered once per transaction sequence
                                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                                    if (serverLevel != null) {
                                        EffectCreationFactory.createParticleExplosion(serverLevel, villager.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123748_, 6);
                                    }
                        }
                            }
                    // This check runs after the loop on the highest recorded progress, so the
                    // transformation is scheduled both when this session reaches 5 and when
                    // progress was already at 5.
                    int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                    if (progress >= BONDS_OF_TRADE_TARGET) {
                                // The ritual transformation is queued as a TickTask instead of
                                // running inside the close event. It receives this villager, the
                                // quest name and target, plus the particle, sound and message to
                                // use.
                                player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, villager, QUEST_NAME, BONDS_OF_TRADE_TARGET, "RitualVillager", FAMILIAR_ID, ParticleTypes.f_123809_, SoundEvents.f_12504_, CUSTOM_MESSAGE)));
                            }
                        }
                    }
                    // The stamps are removed whenever a matching villager is found, even if no
                    // trade was counted or the offers were null, so each session needs a fresh
                    // interaction. The return stops processing after the first matching villager.
                    nbt.m_128473_(NBT_LAST_INTERACTING_PLAYER);
                    nbt.m_128473_(NBT_TRADE_OPENED);
                    nbt.m_128473_(NBT_PRE_TRADE_OFFER_STATES); // Clean up stored states
                    return;
                }
            }
        }
    }

    // Particle styles
    private static final SimpleParticleType PLAYER_PARTICLE = ParticleTypes.f_123748_;
    private static final SimpleParticleType VILLAGER_PARTICLE = ParticleTypes.f_123748_;
    private static final SimpleParticleType DISCOUNT_PARTICLE = ParticleTypes.f_175827_;
    private static final SimpleParticleType EXPIRE_PARTICLE = ParticleTypes.f_123762_;

    // Particle settings
    private static final int PLAYER_PARTICLE_COUNT = 10;
    private static final int VILLAGER_PARTICLE_COUNT = 15;
    private static final int DISCOUNT_PARTICLE_COUNT = 8;
    private static final int EXPIRE_PARTICLE_COUNT = 10;
    /**
     * These offsets are added to the y of the player's or villager's position before each particle
     * burst.
     */
    private static final double PLAYER_Y_OFFSET = 1.0;
    private static final double VILLAGER_Y_OFFSET = 1.0;
    private static final double DISCOUNT_Y_OFFSET = 0.5;

    // Ability-specific constants
    private static final ResourceLocation ABILITIES_DATA_ID = new ResourceLocation("familiarsminecraftpack", "abilities");
    /**
     * These keys are stored in the player's ability data under ABILITIES_DATA_ID. Each enhanced
     * villager gets its own key, built from this prefix and the villager UUID, which is how logout
     * finds them all.
     */
    private static final String MERCHANTS_INSIGHT_ACTIVE_KEY = "merchantsInsight.active";
    private static final String ENHANCED_VILLAGER_PREFIX = "merchantsInsight.enhancedVillager.";
    private static final int MERCHANTS_INSIGHT_COLOR = 0xFFD700; // Rich gold
    /**
     * The multiplier for the amount subtracted from each offer; merchantsInsight shows how the
     * result is rounded.
     */
    private static final float DISCOUNT_PERCENTAGE = 0.5f; // 50% discount
    /**
     * The same 5-block radius as the quest search, used here to find villagers whose discounts are
     * undone on menu close.
     */
    private static final double VILLAGER_SEARCH_RADIUS = 5.0;
    private static final float SUCCESS_SOUND_VOLUME = 1.0f;
    private static final float SUCCESS_SOUND_PITCH = 1.0f;
    
    // Messages
    private static final String MESSAGE_ALREADY_ENHANCED = "The merchant continues to offer you special discounts!";
    private static final String MESSAGE_SUCCESS = "The merchant seems more willing to negotiate prices!";
    private static final String MESSAGE_EXPIRED = "The merchant's generosity has ended.";

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory("custom")
    @LinkedAbilities(primed = "merchantsInsightVisual")
    @AbilityFormat(color = MERCHANTS_INSIGHT_COLOR)
    /**
     * Merchant's insight ability that reduces trade costs by 50% when interacting with villagers.
     * Enhanced villagers remain discounted only while the player has trading menus open.
     */
    @SubscribeEvent
    public static void merchantsInsight(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsInsight")) return;

        if (event.getTarget() instanceof Villager villager) {
            String villagerUUID = villager.m_142081_().toString();
            String enhancedKey = ENHANCED_VILLAGER_PREFIX + villagerUUID;
            
            // Check if player is already enhancing this villager
            net.minecraft.nbt.CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);
            // The player's per-villager key, not the villager's tag, decides whether this is a
            // repeat. The same player only gets the message until that key is cleared.
            boolean isAlreadyEnhanced = playerData.m_128441_(enhancedKey);
            
            if (isAlreadyEnhanced) {
                MethodCreationFactory.displayPlayerMessage(player, MESSAGE_ALREADY_ENHANCED, ChatFormatting.GOLD);
                return;
            }
            
            // Everything below runs inside the callback passed to triggerCustomAbility, so the
            // data writes, discounts and effects happen only when that helper invokes it.
            FamiliarDataFactory.triggerCustomAbility(player, "merchantsInsight", () -> {
                // Mark the ability as active and record this player-villager enhancement
                QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, ABILITIES_DATA_ID, MERCHANTS_INSIGHT_ACTIVE_KEY, 1);
                QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, ABILITIES_DATA_ID, enhancedKey, 1);
                
                // Mark villager as enhanced
                villager.getPersistentData().m_128379_("MerchantEnhanced", true);
                
                // Apply trade discounts
                for (MerchantOffer offer : villager.m_6616_()) {
                    // This is the same m_45376_ call that resetVillagerTrades makes; here it runs
                    // on each offer before its discount is applied.
                    offer.m_45376_();
                    
                    int originalCost = offer.m_45352_().m_41613_();
                    // Worked example: an originalCost of 12 gives 6. An originalCost of 1 gives
                    // (int) 0.5 = 0, which Math.max raises to 1, so every offer is discounted by
                    // at least 1.
                    int discountAmount = Math.max(1, (int) (originalCost * DISCOUNT_PERCENTAGE));
                    // The discount is passed to m_45353_ as a negative value.
                    offer.m_45353_(-discountAmount);
                }
                
                MethodCreationFactory.playSound(player, SoundEvents.f_12509_, SUCCESS_SOUND_VOLUME, SUCCESS_SOUND_PITCH);
                
                // When no ServerLevel is returned, the particles are skipped, but the sound above
                // and the message below are still sent.
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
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
     * This method is not an event subscriber; its name is the primed link on merchantsInsight.
     * When the same ability check passes, it gives the player the merchants_insight effect for
     * Integer.MAX_VALUE ticks at amplifier 0.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:merchants_insight", amplifier = 0)
    @AbilityFormat(color = MERCHANTS_INSIGHT_COLOR)
    public static void merchantsInsightVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsInsight")) return;
        EffectCreationFactory.applyPotionEffect(player, MERCHANTS_INSIGHT.get(), Integer.MAX_VALUE, 0, false, true);
    }

    @SubscribeEvent
    /**
     * Resets enhanced villager discounts when merchant menu is closed.
     * Ensures discounts only last while actively trading.
     */
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsInsight")) return;

        // This runs on the same close event as bondsOfTradeComplete, but it only undoes discounts
        // for villagers near the player.
        if (event.getContainer() instanceof MerchantMenu) {
            resetEnhancedVillagersNearby(player);
        }
    }

    @SubscribeEvent
    /**
     * Cleans up all enhanced villager discounts when player logs out.
     */
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "merchantsInsight")) return;

        // Unlike the close handler, this cleanup has no distance limit: it walks every enhancement
        // key the player holds.
        resetAllEnhancedVillagers(player);
    }
    
    /**
     * Resets enhanced villagers near the player when trading ends.
     */
    private static void resetEnhancedVillagersNearby(Player player) {
        CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);
        List<Villager> nearbyVillagers = MethodCreationFactory.findNearbyEntities(player, Villager.class, VILLAGER_SEARCH_RADIUS);
        
        for (Villager villager : nearbyVillagers) {
            // Both conditions must hold: the villager's tag marks it as enhanced, and the player's
            // data holds its key. A villager enhanced only by another player keeps its discount.
            if (villager.getPersistentData().m_128471_("MerchantEnhanced")) {
                String villagerUUID = villager.m_142081_().toString();
                String enhancedKey = ENHANCED_VILLAGER_PREFIX + villagerUUID;
                
                // Only reset if this player had enhanced this villager
                if (playerData.m_128441_(enhancedKey)) {
                    resetVillagerTrades(villager);
                    villager.getPersistentData().m_128473_("MerchantEnhanced");
                    
                    // Remove the enhancement marker for this player-villager relationship
                    QuestWorldDataManager.getInstance().clearFamiliarKeys(player, ABILITIES_DATA_ID, new String[]{enhancedKey});
                    
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        EffectCreationFactory.createParticleExplosion(serverLevel, villager.m_20182_().m_82520_(0, VILLAGER_Y_OFFSET, 0), EXPIRE_PARTICLE, EXPIRE_PARTICLE_COUNT);
                    }
                }
            }
        }
    }
    
    /**
     * Resets all enhanced villagers when player logs out.
     */
    private static void resetAllEnhancedVillagers(Player player) {
        // Get player's discount data to find all villagers they've enhanced
        CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);
        // Matching keys are gathered first and cleared in a single call after the loop, instead of
        // being removed while the tag's keys are being iterated.
        List<String> keysToRemove = new ArrayList<>();
        
        // Find all enhanced villager keys for this player
        for (String key : playerData.m_128431_()) {
            if (key.startsWith(ENHANCED_VILLAGER_PREFIX)) {
                keysToRemove.add(key);
                
                // Extract villager UUID and try to reset if villager still exists
                String villagerUUIDString = key.substring(ENHANCED_VILLAGER_PREFIX.length());
                try {
                    java.util.UUID villagerUUID = java.util.UUID.fromString(villagerUUIDString);
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        // Try to find the villager by UUID and reset if found
                        net.minecraft.world.entity.Entity entity = serverLevel.m_8791_(villagerUUID);
                        if (entity instanceof Villager villager) {
                            resetVillagerTrades(villager);
                            villager.getPersistentData().m_128473_("MerchantEnhanced");
                        }
                    }
                } catch (Exception e) {
                    // Invalid UUID or lookup failure - just remove the data
                }
            }
        }
        
        // Remove all enhancement data for this player
        if (!keysToRemove.isEmpty()) {
            // The clear call is skipped when the player held no enhancement keys.
            QuestWorldDataManager.getInstance().clearFamiliarKeys(player, ABILITIES_DATA_ID, keysToRemove.toArray(new String[0]));
        }
    }
    
    /**
     * Resets villager trades to their original prices.
     */
    private static void resetVillagerTrades(Villager villager) {
        // Calls m_45376_ on every offer, the same step merchantsInsight takes before subtracting
        // its discount; nothing here re-applies a discount.
        MerchantOffers offers = villager.m_6616_();
        for (MerchantOffer offer : offers) {
            offer.m_45376_();
        }
    }
}
