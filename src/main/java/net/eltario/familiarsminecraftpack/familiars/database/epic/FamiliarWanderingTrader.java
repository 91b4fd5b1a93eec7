package net.eltario.familiarsminecraftpack.familiars.database.epic;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.quest.QuestWorldDataManager;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_wandering_trader", xpLevelCost = 50)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarWanderingTrader
{
    public static void register()
    {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(new ResourceLocation("familiarsminecraftpack", "familiar_wandering_trader"), ModEntityTypes.FAMILIAR_WANDERING_TRADER_ENTITY, "Nomad, Keeper of Treasures", FamiliarRarity.EPIC, 30.0F, 80, "Minecraft Pack", List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wandering_trader.png")), "familiar.familiarsminecraftpack.FamiliarWanderingTrader.description"));

        FamiliarSequenceProcessor.registerSequence("villagerSettle", (player, state) -> {
            if (!(state instanceof VillagerSettleState)) return false;
            processVillagerSettle(player, (VillagerSettleState) state);
            // Returning true keeps the sequence scheduled; it turns false once currentStep reaches
            // totalSteps.
            return !((VillagerSettleState)state).isComplete();
        });
    }

    public static final RegistryObject<MobEffect> TRADERS_INSTINCT = ModEffects.MOB_EFFECTS.register("traders_instinct", () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x8B4513, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/traders_instinct.png"), 0x8B4513));
    public static final RegistryObject<MobEffect> JOB_CHANGER = ModEffects.MOB_EFFECTS.register("job_changer", () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x50C878, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/job_changer.png"), 0x50C878));

    private static final String MERCHANTS_FAVOR_STRING = "Trades completed with Wandering Traders";
    private static final int MERCHANTS_FAVOR_COLOR = 0xFFD700;
    private static final int MERCHANTS_FAVOR_TARGET = 10;
    private static final String MERCHANTS_FAVOR_NAME = "merchantsFavor";
    private static final ResourceLocation WANDERING_TRADER_FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_wandering_trader");
    private static final String WANDERING_TRADER_MESSAGE = "A wanderer recognizes a fellow merchant. {Name} joins your caravan!";
    private static final double WANDERING_TRADER_SEARCH_RADIUS = 5.0D;
    private static final String NBT_LAST_INTERACTING_PLAYER = "LastInteractingPlayer";
    private static final String NBT_TRADE_OPENED = "TradeOpened";
    private static final String NBT_PRE_TRADE_OFFER_STATES = "PreTradeOfferStates";

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "tradeQuest", titleColor = MERCHANTS_FAVOR_COLOR)
    @QuestProgress(targetInt = MERCHANTS_FAVOR_TARGET, currentInt = 0, targetString = MERCHANTS_FAVOR_STRING)
    @SubscribeEvent
    public static void merchantsFavor(PlayerInteractEvent.EntityInteract event)
    {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, MERCHANTS_FAVOR_NAME))
            return;

        if (event.getTarget() instanceof WanderingTrader trader)
        {
            CompoundTag nbt = trader.getPersistentData();
            nbt.m_128359_(NBT_LAST_INTERACTING_PLAYER, player.m_142081_().toString());
            nbt.m_128379_(NBT_TRADE_OPENED, true);

            // Store the current state of all trade offers so we can compare later
            MerchantOffers offers = trader.m_6616_();
            // Only use counts are saved, keyed by offer index; completion compares by index, so
            // this relies on the offer list keeping its order while the menu is open.
            if (offers != null) {
                CompoundTag offersUsesTag = new CompoundTag();
                for (int i = 0; i < offers.size(); i++) {
                    MerchantOffer offer = offers.get(i);
                    offersUsesTag.m_128405_("Offer" + i + "_Uses", offer.m_45371_());
                    offersUsesTag.m_128405_("Offer" + i + "_MaxUses", offer.m_45373_());
                }
                nbt.m_128365_(NBT_PRE_TRADE_OFFER_STATES, offersUsesTag);
            }
        }
    }

    @SubscribeEvent
    public static void merchantsFavorComplete(PlayerContainerEvent.Close event)
    {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, MERCHANTS_FAVOR_NAME))
            return;

        if (event.getContainer() instanceof MerchantMenu) {
            // The trader is found again by searching near the player, since the close event gives
            // no entity; a trader farther than 5 blocks away on close is not counted.
            List<WanderingTrader> nearbyTraders = MethodCreationFactory.findEntitiesAroundPos(player.f_19853_, player.m_142538_(), WanderingTrader.class, WANDERING_TRADER_SEARCH_RADIUS);

            for (WanderingTrader trader : nearbyTraders) {
                CompoundTag nbt = trader.getPersistentData();
                // Only the trader the same player last opened counts, which stops another player's
                // close from reading this player's snapshot.
                if (nbt.m_128441_(NBT_LAST_INTERACTING_PLAYER) && nbt.m_128461_(NBT_LAST_INTERACTING_PLAYER).equals(player.m_142081_().toString()) && nbt.m_128471_(NBT_TRADE_OPENED)) {
                    MerchantOffers offers = trader.m_6616_();
                    if (offers != null && nbt.m_128441_(NBT_PRE_TRADE_OFFER_STATES)) {
                        CompoundTag previousStatesTag = nbt.m_128469_(NBT_PRE_TRADE_OFFER_STATES);
                        int totalIndividualTradesMade = 0;

                        // Check each offer to see if any individual trades were completed
                        for (int i = 0; i < offers.size(); i++) {
                            MerchantOffer offer = offers.get(i);

                            // Get previous state of this offer
                            int previousUses = previousStatesTag.m_128441_("Offer" + i + "_Uses") ?
                                previousStatesTag.m_128451_("Offer" + i + "_Uses") : 0;

                            // Get current state of this offer
                            int currentUses = offer.m_45371_();

                            // If this offer has more individual trades completed now, count the difference
                            if (currentUses > previousUses) {
                                int tradesCompleted = currentUses - previousUses;
                                totalIndividualTradesMade += tradesCompleted;
                            }
                        }

                        // If any individual trades were made, track the count
                        if (totalIndividualTradesMade > 0) {
                            // Track each trade individually
                            for (int i = 0; i < totalIndividualTradesMade; i++) {
                                // Progress goes up one per trade; 3 uses on one offer makes three
                                // tracker calls.
                                FamiliarDataFactory.zTRACKER_NoCompletion(player, MERCHANTS_FAVOR_NAME, 1, MERCHANTS_FAVOR_TARGET);
                            }

                            // Check if quest is complete
                            int progress = FamiliarDataFactory.getHighestQuestProgress(player, MERCHANTS_FAVOR_NAME);

                            if (progress >= MERCHANTS_FAVOR_TARGET)
                            {
                                // The transformation is put off by one tick, so it runs after this
                                // close event has finished.
                                player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, trader, MERCHANTS_FAVOR_NAME, MERCHANTS_FAVOR_TARGET, "RitualWanderingTrader", WANDERING_TRADER_FAMILIAR_ID, ParticleTypes.f_123809_, SoundEvents.f_12508_, WANDERING_TRADER_MESSAGE)));
                            }
                        }
                    }

                    // Clear persistent data to prevent exploits
                    nbt.m_128473_(NBT_LAST_INTERACTING_PLAYER);
                    nbt.m_128473_(NBT_TRADE_OPENED);
                    nbt.m_128473_(NBT_PRE_TRADE_OFFER_STATES);
                    break;
                }
            }
        }
    }

    private static final String TRADERS_INSTINCT_STRING = "75% Discount!";
    private static final int TRADERS_INSTINCT_COLOR = 0x8B4513; // Brown color for trader theme
    private static final float DISCOUNT_PERCENTAGE = 0.75f; // 75% discount (25% of original price)
    private static final double MERCHANT_SEARCH_RADIUS = 5.0D;
    private static final float SUCCESS_SOUND_VOLUME = 1.0f;
    private static final float SUCCESS_SOUND_PITCH = 1.0f;
    private static final String MESSAGE_ALREADY_ENHANCED = "The merchant continues to offer you special discounts!";
    private static final String MESSAGE_SUCCESS = "The merchant seems more willing to negotiate prices!";
    private static final String MESSAGE_EXPIRED = "The merchant's generosity has ended.";

    // Particle effect variables
    private static final SimpleParticleType PLAYER_PARTICLE = ParticleTypes.f_123748_; // Particles around player
    private static final SimpleParticleType MERCHANT_PARTICLE = ParticleTypes.f_123809_; // Particles around merchant
    private static final SimpleParticleType DISCOUNT_PARTICLE = ParticleTypes.f_175827_; // Particles for discount effect
    private static final SimpleParticleType EXPIRE_PARTICLE = ParticleTypes.f_123762_; // Particles for expiration

    private static final int PLAYER_PARTICLE_COUNT = 10; // Number of particles around player
    private static final int MERCHANT_PARTICLE_COUNT = 15; // Number of particles around merchant
    private static final int DISCOUNT_PARTICLE_COUNT = 8; // Number of discount particles
    private static final int EXPIRE_PARTICLE_COUNT = 10; // Number of expiration particles

    private static final double PLAYER_Y_OFFSET = 1.0D; // Spawn particles at player's torso level
    private static final double MERCHANT_Y_OFFSET = 1.0D; // Spawn particles at merchant's torso level
    private static final double DISCOUNT_Y_OFFSET = 0.5D; // Spawn discount particles closer to ground

    private static final ResourceLocation ABILITIES_DATA_ID = new ResourceLocation("familiarsminecraftpack", "abilities");
    private static final String TRADERS_INSTINCT_ACTIVE_KEY = "tradersInstinct.active";
    private static final String ENHANCED_MERCHANT_PREFIX = "tradersInstinct.enhancedMerchant.";

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory("custom")
    @LinkedAbilities(primed = "tradersInstinctVisual")
    @AbilityFormat(targetString = TRADERS_INSTINCT_STRING, color = TRADERS_INSTINCT_COLOR)
    @SubscribeEvent
    public static void tradersInstinct(PlayerInteractEvent.EntityInteract event)
    {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "tradersInstinct")) return;

        if (!(event.getTarget() instanceof Villager) && !(event.getTarget() instanceof WanderingTrader))
            return;

        AbstractVillager merchant = (AbstractVillager)event.getTarget();
        String merchantUUID = merchant.m_142081_().toString();
        String enhancedKey = ENHANCED_MERCHANT_PREFIX + merchantUUID;

        // Check if this merchant is already enhanced
        CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);
        // Each merchant is discounted once per player until the merchant menu closes or the player
        // logs out, which clears every enhanced key.
        boolean isAlreadyEnhanced = playerData.m_128441_(enhancedKey);

        // If the merchant is already enhanced, do nothing (no cooldown)
        if (isAlreadyEnhanced)
        {
            return;
        }

        // The per-player keys are written inside the trigger callback, so a trigger that does not
        // run marks nothing.
        FamiliarDataFactory.triggerCustomAbility(player, "tradersInstinct", () -> {
            // Set the active state
            QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, ABILITIES_DATA_ID, TRADERS_INSTINCT_ACTIVE_KEY, 1);
            // Mark this merchant as enhanced
            QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, ABILITIES_DATA_ID, enhancedKey, 1);

            // Mark the merchant as enhanced in its NBT
            merchant.getPersistentData().m_128379_("MerchantEnhanced", true);

            // Get current offers from the merchant
            MerchantOffers offers = merchant.m_6616_();

            // Reduce the price of each offer
            for (MerchantOffer offer : offers)
            {
                // The earlier adjustment is reset before applying a new one, so discounts do not
                // stack.
                offer.m_45376_();

                // Discount amount based on the offer's base cost, at least 1
                int originalCost = offer.m_45352_().m_41613_();
                // The discount is 75% of the base count, truncated and at least 1: a cost of 10
                // gives 7, leaving 3; a cost of 1 gives 1, leaving 0.
                int discountAmount = Math.max(1, (int)(originalCost * DISCOUNT_PERCENTAGE));

                // A negative adjustment lowers the price
                offer.m_45353_(-discountAmount);
            }

            // Play success sound based on merchant type
            if (merchant instanceof Villager)
            {
                MethodCreationFactory.playSound(player, SoundEvents.f_12509_, SUCCESS_SOUND_VOLUME, SUCCESS_SOUND_PITCH);
            }
            else if (merchant instanceof WanderingTrader)
            {
                MethodCreationFactory.playSound(player, SoundEvents.f_12539_, SUCCESS_SOUND_VOLUME, SUCCESS_SOUND_PITCH);
            }

            // Create particle effects
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null)
            {
                // Player particles
                EffectCreationFactory.createParticleExplosion(serverLevel,
                    player.m_20182_().m_82520_(0.0D, PLAYER_Y_OFFSET, 0.0D),
                    PLAYER_PARTICLE, PLAYER_PARTICLE_COUNT);

                // Merchant particles
                EffectCreationFactory.createParticleExplosion(serverLevel,
                    merchant.m_20182_().m_82520_(0.0D, MERCHANT_Y_OFFSET, 0.0D),
                    MERCHANT_PARTICLE, MERCHANT_PARTICLE_COUNT);

                // Discount spread particles
                EffectCreationFactory.createParticleExplosion(serverLevel,
                    merchant.m_20182_().m_82520_(0.0D, DISCOUNT_Y_OFFSET, 0.0D),
                    DISCOUNT_PARTICLE, DISCOUNT_PARTICLE_COUNT);
            }
        });
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:traders_instinct")
    public static void tradersInstinctVisual(Player player)
    {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "tradersInstinct")) return;
        EffectCreationFactory.applyPotionEffect(player, TRADERS_INSTINCT.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // Event handler to reset the active state when the merchant menu closes
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "tradersInstinct")) return;

        // Check if the closed container was a merchant menu
        if (event.getContainer() instanceof MerchantMenu) {
            // Check if traders instinct was active
            CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);
            // Reset only when this player's flag is set, so closing an unrelated merchant menu
            // does nothing.
            if (playerData.m_128441_(TRADERS_INSTINCT_ACTIVE_KEY)) {
                // Reset the active flag
                QuestWorldDataManager.getInstance().clearFamiliarKeys(player, ABILITIES_DATA_ID, new String[]{TRADERS_INSTINCT_ACTIVE_KEY});

                // Reset all enhanced merchants
                resetAllEnhancedMerchants(player);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "tradersInstinct")) return;

        CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);
        if (playerData.m_128441_(TRADERS_INSTINCT_ACTIVE_KEY))
        {
            // Reset all enhanced merchants
            resetAllEnhancedMerchants(player);

            // Create expiration particles around merchants within range
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null)
            {
                // Only enhanced merchants within 5 blocks get expiry particles; farther ones are
                // still reset by the call above.
                List<Villager> nearbyVillagers = MethodCreationFactory.findNearbyEntities(player, Villager.class, MERCHANT_SEARCH_RADIUS);
                List<WanderingTrader> nearbyTraders = MethodCreationFactory.findNearbyEntities(player, WanderingTrader.class, MERCHANT_SEARCH_RADIUS);

                // Create expiration particles around villagers
                for (Villager villager : nearbyVillagers)
                {
                    CompoundTag nbt = villager.getPersistentData();
                    if (nbt.m_128471_("MerchantEnhanced"))
                    {
                        EffectCreationFactory.createParticleExplosion(serverLevel,
                            villager.m_20182_().m_82520_(0.0D, MERCHANT_Y_OFFSET, 0.0D),
                            EXPIRE_PARTICLE, EXPIRE_PARTICLE_COUNT);
                    }
                }

                // Create expiration particles around wandering traders
                for (WanderingTrader trader : nearbyTraders)
                {
                    CompoundTag nbt = trader.getPersistentData();
                    if (nbt.m_128471_("MerchantEnhanced"))
                    {
                        EffectCreationFactory.createParticleExplosion(serverLevel,
                            trader.m_20182_().m_82520_(0.0D, MERCHANT_Y_OFFSET, 0.0D),
                            EXPIRE_PARTICLE, EXPIRE_PARTICLE_COUNT);
                    }
                }
            }
        }
    }

    // Helper method to reset all enhanced merchants when ability expires
    private static void resetAllEnhancedMerchants(Player player)
    {
        CompoundTag playerData = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, ABILITIES_DATA_ID);

        // Find all enhanced merchant entries and reset them
        List<String> keysToRemove = new ArrayList<>();
        // Keys are gathered first and removed after the loop, so the tag is not changed while its
        // key set is walked.
        for (String key : playerData.m_128431_())
        {
            if (key.startsWith(ENHANCED_MERCHANT_PREFIX))
            {
                keysToRemove.add(key);
                // Extract merchant UUID from key
                String merchantUUIDString = key.substring(ENHANCED_MERCHANT_PREFIX.length());
                // Any failure, such as a bad UUID, is swallowed; the key is already queued for
                // removal, so stale entries still get cleared.
                try
                {
                    UUID merchantUUID = UUID.fromString(merchantUUIDString);
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null)
                    {
                        // Only merchants loaded in the player's current level are found; unloaded
                        // ones keep their adjusted prices.
                        Entity entity = serverLevel.m_8791_(merchantUUID);
                        if (entity instanceof AbstractVillager merchant)
                        {
                            resetMerchantTrades(merchant);
                            // Remove the enhanced flag from NBT
                            merchant.getPersistentData().m_128473_("MerchantEnhanced");
                        }
                    }
                }
                catch (Exception e)
                {
                    // Invalid UUID or merchant not found, just remove the key
                }
            }
        }

        // Remove all enhanced merchant entries
        if (!keysToRemove.isEmpty())
        {
            QuestWorldDataManager.getInstance().clearFamiliarKeys(player, ABILITIES_DATA_ID, keysToRemove.toArray(new String[0]));
        }
    }

    // Helper method to reset a specific merchant's trades
    private static void resetMerchantTrades(AbstractVillager merchant)
    {
        MerchantOffers offers = merchant.m_6616_();

        // Reset each offer's price adjustment
        for (MerchantOffer offer : offers)
        {
            // Only the special price is reset; the demand-based adjustment is left alone.
            offer.m_45376_();
        }
    }

    private static final String JOB_CHANGER_STRING = "Summon Master Craftsman";
    private static final int JOB_CHANGER_COLOR = 0x50C878; // Emerald Green color
    private static final int EMERALD_BLOCK_COST = 1; // One Emerald Block
    private static final float SUCCESS_SOUND_VOLUME_2 = 1.0f;
    private static final float SUCCESS_SOUND_PITCH_2 = 1.0f;
    private static final String MESSAGE_SUCCESS_2 = "A new master craftsman has appeared!";
    private static final String MESSAGE_NO_EMERALD_BLOCK = "You need an Emerald Block to summon a new craftsman!";
    private static final String MESSAGE_SAME_JOB = "A master of this profession already stands before you!";

    // Particle effect variables for job changer
    private static final SimpleParticleType TRANSFORMATION_PARTICLE = ParticleTypes.f_123809_; // Particles during summoning
    private static final SimpleParticleType SUCCESS_PARTICLE = ParticleTypes.f_123748_; // Particles on successful summon
    private static final int TRANSFORMATION_PARTICLE_COUNT = 20; // Number of particles during summoning
    private static final int SUCCESS_PARTICLE_COUNT = 10; // Number of particles on successful summon
    private static final double PARTICLE_Y_OFFSET = 1.0D; // Spawn particles at entity torso level

    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory("custom")
    @LinkedAbilities(primed = "jobChangerVisual")
    @AbilityFormat(targetString = JOB_CHANGER_STRING, color = JOB_CHANGER_COLOR)
    @SubscribeEvent
    public static void jobChanger(PlayerInteractEvent.EntityInteract event)
    {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "jobChanger")) return;

        // This ability runs only while sneaking, so a plain interaction still opens trades
        // normally.
        if (!MethodCreationFactory.isPlayerSneaking(player)) return;

        if (event.getTarget() instanceof Villager villager)
        {
            // Baby villagers are skipped before any emerald check or consumption.
            if (villager.m_6162_())
                return;

            // Check for Emerald Block in player's main hand
            ItemStack mainHandItem = player.m_21205_();
            boolean hasEmeraldBlock = (mainHandItem.m_41720_() == Items.f_42110_);

            // If player doesn't have emerald block, convert back to normal villager
            if (!hasEmeraldBlock)
            {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null)
                {
                    // Check if this is one of our special villagers
                    CompoundTag nbt = villager.getPersistentData();
                    if (nbt.m_128471_("FamiliarCreatedVillager"))
                    {
                        // Convert back to normal villager
                        convertToNormalVillager(villager, villager.m_7141_().m_35571_(), serverLevel, player);
                        event.setCanceled(true);
                    }
                }
                return;
            }

            // Get current profession and generate a different one
            VillagerProfession currentProfession = villager.m_7141_().m_35571_();
            VillagerProfession randomProfession = getRandomVillagerProfession(player.f_19853_.f_46441_);

            // If the random profession is the same as current, do nothing
            if (randomProfession == currentProfession)
                return;

            // Trigger ability
            FamiliarDataFactory.triggerCustomAbility(player, "jobChanger", () -> {
                // Properly transform the villager (this will handle all workstation logic automatically);
                // with no spot for its workstation nothing changes and no emerald block is taken
                if (!changeVillagerProfessionProperly(villager, randomProfession, player))
                    return;

                // Consume emerald block
                mainHandItem.m_41774_(1);

                // Create particle effects
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null)
                {
                    // Transformation particles around original villager location
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                        villager.m_20182_().m_82520_(0.0D, PARTICLE_Y_OFFSET, 0.0D),
                        TRANSFORMATION_PARTICLE, TRANSFORMATION_PARTICLE_COUNT);

                    // Success particles around player
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                        player.m_20182_().m_82520_(0.0D, PARTICLE_Y_OFFSET, 0.0D),
                        SUCCESS_PARTICLE, SUCCESS_PARTICLE_COUNT);
                }

                MethodCreationFactory.playSound(player, SoundEvents.f_12504_, SUCCESS_SOUND_VOLUME_2, SUCCESS_SOUND_PITCH_2);
            });

            // Cancelled even when the trigger is refused, so sneak-using a villager with an
            // emerald block never opens its trade screen.
            event.setCanceled(true);
        }
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:job_changer")
    public static void jobChangerVisual(Player player)
    {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "jobChanger")) return;
        EffectCreationFactory.applyPotionEffect(player, JOB_CHANGER.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // Helper method to change villager profession by replacing the villager entity; returns
    // whether the villager was replaced
    private static boolean changeVillagerProfessionProperly(Villager oldVillager, VillagerProfession newProfession, Player player)
    {
        // Only the server side makes the swap; client copies do nothing.
        if (!oldVillager.f_19853_.f_46443_ && oldVillager.f_19853_ instanceof ServerLevel serverLevel)
        {
            BlockPos blockPos = oldVillager.m_142538_();

            // Get the workstation block for the new profession
            Block workstationBlock = getWorkstationForProfession(newProfession);
            if (workstationBlock == null)
                return false; // Should not happen if we filter professions

            // First try directly under the villager, then look for a suitable position
            BlockPos preferredWorkstationPos = blockPos.m_7495_(); // Directly under villager
            BlockPos workstationPos;

            // Check if the preferred position works first
            if (isPositionSuitableForWorkstation(serverLevel, preferredWorkstationPos))
            {
                workstationPos = preferredWorkstationPos;
            }
            else
            {
                // Only look for alternatives if the preferred position fails
                workstationPos = findSuitableWorkstationPosition(serverLevel, blockPos);
            }

            if (workstationPos != null)
            {
                // Clean up old workstation completely before anything else
                removeOldWorkstation(oldVillager, serverLevel);

                // Also clean up any nearby workstations that might conflict
                cleanConflictingWorkstationsExcept(oldVillager, serverLevel, workstationPos);

                // Place the actual workstation block
                BlockState workstationState = workstationBlock.m_49966_();
                // Flag 3 updates neighbours and sends the change to clients.
                serverLevel.m_7731_(workstationPos, workstationState, 3);

                // Create a NEW villager entity (completely fresh transformation)
                Villager newVillager = new Villager(EntityType.f_20492_, serverLevel);
                // Position directly above workstation for immediate interaction
                Vec3 spawnPos = Vec3.m_82512_(workstationPos).m_82520_(0, 1.0D, 0);
                newVillager.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);

                // Auto-look at player when spawned
                double deltaX = player.m_20185_() - spawnPos.f_82479_;
                double deltaZ = player.m_20189_() - spawnPos.f_82481_;
                // atan2(-dx, dz) in degrees gives the yaw that faces the player, for example a
                // player straight along +X gives -90.
                float yaw = (float) (Math.atan2(-deltaX, deltaZ) * (180.0 / Math.PI));
                newVillager.m_146922_(yaw); // Set body yaw
                newVillager.m_5616_(yaw); // Set head yaw

                // Set specific profession and force level 5
                VillagerType biome = VillagerType.f_35821_; // ALWAYS use PLAINS biome type
                VillagerData newData = new VillagerData(biome, newProfession, 5);
                newVillager.m_141967_(newData);

                // Set trading experience for level 5
                newVillager.m_35546_(250);

                // Set custom name showing it's a master and make it visible
                String professionName = getProfessionDisplayName(newProfession);
                newVillager.m_6593_(new TextComponent("Master " + professionName));
                newVillager.m_20340_(true);
                newVillager.m_20331_(true);

                // Persistence is turned off here; the countdown sequence is what keeps the
                // villager in place and converts it.
                newVillager.m_21553_(false);

                // Generate trades directly (NO pathfinding/restock system)
                generateAllTrades(newVillager, newProfession);

                // Mark for settlement and setup workstation association
                CompoundTag newVillagerNBT = newVillager.getPersistentData();
                newVillagerNBT.m_128356_("FamiliarPlacedWorkstation", workstationPos.m_121878_());
                newVillagerNBT.m_128359_("FamiliarWorkstationType", workstationBlock.getRegistryName().toString());
                newVillagerNBT.m_128379_("FamiliarCreatedVillager", true);
                // The owner UUID lets login and logout find this player's villagers and convert
                // them back.
                newVillagerNBT.m_128362_("FamiliarPlayerOwner", player.m_142081_());

                // Remove old villager and add new one
                oldVillager.m_142687_(Entity.RemovalReason.DISCARDED);
                serverLevel.m_7967_(newVillager);

                // Create transformation particles
                EffectCreationFactory.createParticleExplosion(serverLevel,
                    spawnPos,
                    ParticleTypes.f_123809_, 25);

                // Register settlement as active sequence
                UUID playerUUID = player.m_142081_();
                // Only one settlement sequence is kept per player; a new summon replaces the
                // earlier state, whose villager then no longer counts down.
                if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                    FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
                }

                // Create settlement sequence state
                VillagerSettleState settleState = new VillagerSettleState(newVillager, spawnPos, professionName, player.m_142081_());
                FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("villagerSettle", settleState);
                return true;
            }
        }
        return false;
    }

    // Helper method to generate all trades without pathfinding issues
    private static void generateAllTrades(Villager villager, VillagerProfession profession)
    {
        // The trade table and the listing method are reached by reflection; any failure, such as a
        // name not found at runtime, falls back to the manual path.
        try {
            // Access the static TRADES field and use the profession-based trades
            Field tradesField = VillagerTrades.class.getDeclaredField("TRADES");
            tradesField.setAccessible(true);

            @SuppressWarnings("unchecked")
            Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> allTrades =
                (Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>>) tradesField.get(null);

            // Get the protected addOffersFromItemListings method
            Method addOffersMethod = AbstractVillager.class.getDeclaredMethod(
                "addOffersFromItemListings", MerchantOffers.class, VillagerTrades.ItemListing[].class, int.class);
            addOffersMethod.setAccessible(true);

            // Generate trades from the profession's trade table
            Int2ObjectMap<VillagerTrades.ItemListing[]> professionTrades = allTrades.get(profession);
            if (professionTrades != null) {
                MerchantOffers offers = new MerchantOffers();

                // Add trades from all levels for level 5 master
                for (int level = 1; level <= 5; level++) {
                    VillagerTrades.ItemListing[] levelTrades = professionTrades.get(level);
                    if (levelTrades != null) {
                        // Each level adds up to 2 offers, so a master ends with up to 10 offers
                        // from levels 1 to 5.
                        addOffersMethod.invoke(villager, offers, levelTrades, 2);
                    }
                }

                // Offers are set all at once, replacing any generated earlier.
                villager.m_35476_(offers);
            }
        } catch (Exception e) {
            // Fallback to the levelUpVillagerNaturally method
            levelUpVillagerNaturally(villager, profession);
        }
    }

    // Fallback that picks trades from each level manually
    private static void levelUpVillagerNaturally(Villager villager, VillagerProfession profession)
    {
        try {
            // Access the static TRADES field and use the profession-based trades
            Field tradesField = VillagerTrades.class.getDeclaredField("TRADES");
            tradesField.setAccessible(true);

            @SuppressWarnings("unchecked")
            Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> allTrades =
                (Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>>) tradesField.get(null);

            Int2ObjectMap<VillagerTrades.ItemListing[]> professionTrades = allTrades.get(profession);
            if (professionTrades != null) {
                MerchantOffers allOffers = new MerchantOffers();
                Random tradeRandom = new Random();

                // Manually generate trades from all levels (1-5) for level 5 master
                for (int level = 1; level <= 5; level++) {
                    VillagerTrades.ItemListing[] levelTrades = professionTrades.get(level);
                    if (levelTrades != null && levelTrades.length > 0) {
                        // Listings are picked at random with repeats allowed, so the same trade
                        // can be chosen twice in one level.
                        int tradeCount = Math.min(2, levelTrades.length); // Take up to 2 trades per level

                        for (int i = 0; i < tradeCount; i++) {
                            try {
                                // Pick a random trade from this level's available trades
                                VillagerTrades.ItemListing listing = levelTrades[tradeRandom.nextInt(levelTrades.length)];
                                MerchantOffer offer = listing.m_5670_(villager, tradeRandom);
                                if (offer != null) {
                                    allOffers.add(offer);
                                }
                            } catch (Exception e) {
                                // Skip this trade if there's an error
                            }
                        }
                    }
                }

                // Set all offers at once
                villager.m_35476_(allOffers);

                // Finally set to level 5 (master)
                VillagerData data = villager.m_7141_();
                villager.m_141967_(data.m_35561_(5));
                villager.m_35546_(250);
            }
        } catch (Exception e) {
            // Final fallback - just set level without any advanced trades
            VillagerData data = villager.m_7141_();
            villager.m_141967_(data.m_35561_(5));
            villager.m_35546_(250);

            // Last fallback: vanilla trade refresh at the level just set, which fills only that
            // level's trades.
            villager.m_35510_();
        }
    }

    // Helper method to check if a position is suitable for a workstation
    private static boolean isPositionSuitableForWorkstation(ServerLevel level, BlockPos pos)
    {
        BlockState existingState = level.m_8055_(pos);
        // Existing workstations count as replaceable here but not in
        // findSuitableWorkstationPosition.
        boolean isReplaceable = existingState.m_60795_() || existingState.m_60734_() == Blocks.f_50359_ ||
                               existingState.m_60734_() == Blocks.f_50034_ || existingState.m_60767_().m_76336_() ||
                               isVillagerWorkstation(existingState.m_60734_()); // Allow replacing other workstations

        // Also check if there's solid ground below
        BlockState below = level.m_8055_(pos.m_7495_());
        boolean hasSolidGround = below.m_60804_(level, pos.m_7495_());

        return isReplaceable && hasSolidGround;
    }

    // Helper method to clean up conflicting workstations, but preserve the target position
    private static void cleanConflictingWorkstationsExcept(Villager villager, ServerLevel level, BlockPos preservePos)
    {
        BlockPos villagerPos = villager.m_142538_();

        // Check area around villager for conflicting workstation blocks
        for (int x = -1; x <= 1; x++)
        {
            for (int y = -1; y <= 1; y++)
            {
                for (int z = -1; z <= 1; z++)
                {
                    // The scan covers the 27 blocks in a 3x3x3 cube around the old villager's
                    // position.
                    BlockPos checkPos = villagerPos.m_142082_(x, y, z);

                    // Don't touch our target position
                    if (checkPos.equals(preservePos))
                        continue;

                    BlockState state = level.m_8055_(checkPos);

                    // If it's a villager workstation block, remove it
                    if (isVillagerWorkstation(state.m_60734_()))
                    {
                        level.m_7731_(checkPos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    // Helper method to properly remove old workstation
    private static void removeOldWorkstation(Villager villager, ServerLevel level)
    {
        CompoundTag nbt = villager.getPersistentData();
        if (nbt.m_128441_("FamiliarPlacedWorkstation"))
        {
            BlockPos oldPos = BlockPos.m_122022_(nbt.m_128454_("FamiliarPlacedWorkstation"));
            BlockState oldState = level.m_8055_(oldPos);

            // Check if it's the same workstation block we placed
            if (nbt.m_128441_("FamiliarWorkstationType"))
            {
                String expectedType = nbt.m_128461_("FamiliarWorkstationType");
                String actualType = oldState.m_60734_().getRegistryName().toString();

                // The block is removed only if it is still the type placed; a changed block is
                // kept, but the record is cleared anyway.
                if (expectedType.equals(actualType))
                {
                    // Replace with air
                    level.m_7731_(oldPos, Blocks.f_50016_.m_49966_(), 3);
                }
            }

            // Clear the NBT
            nbt.m_128473_("FamiliarPlacedWorkstation");
            nbt.m_128473_("FamiliarWorkstationType");
        }
    }

    // Helper method to check if a block is a villager workstation
    private static boolean isVillagerWorkstation(Block block)
    {
        return block == Blocks.f_50620_ || // Armorer
               block == Blocks.f_50619_ || // Butcher
               block == Blocks.f_50621_ || // Cartographer
               block == Blocks.f_50255_ || // Cleric
               block == Blocks.f_50715_ || // Farmer
               block == Blocks.f_50618_ || // Fisherman
               block == Blocks.f_50622_ || // Fletcher
               block == Blocks.f_50256_ || // Leatherworker
               block == Blocks.f_50624_ || // Librarian
               block == Blocks.f_50679_ || // Mason
               block == Blocks.f_50617_ || // Shepherd
               block == Blocks.f_50625_ || // Toolsmith
               block == Blocks.f_50623_;   // Weaponsmith
    }

    // Helper method to get workstation block for each profession
    private static Block getWorkstationForProfession(VillagerProfession profession)
    {
        if (profession == VillagerProfession.f_35586_) return Blocks.f_50620_; // Armorer
        if (profession == VillagerProfession.f_35587_) return Blocks.f_50619_; // Butcher
        if (profession == VillagerProfession.f_35588_) return Blocks.f_50621_; // Cartographer
        if (profession == VillagerProfession.f_35589_) return Blocks.f_50255_; // Cleric
        if (profession == VillagerProfession.f_35590_) return Blocks.f_50715_; // Farmer
        if (profession == VillagerProfession.f_35591_) return Blocks.f_50618_; // Fisherman
        if (profession == VillagerProfession.f_35592_) return Blocks.f_50622_; // Fletcher
        if (profession == VillagerProfession.f_35593_) return Blocks.f_50256_; // Leatherworker
        if (profession == VillagerProfession.f_35594_) return Blocks.f_50624_; // Librarian
        if (profession == VillagerProfession.f_35595_) return Blocks.f_50679_; // Mason
        if (profession == VillagerProfession.f_35597_) return Blocks.f_50617_; // Shepherd
        if (profession == VillagerProfession.f_35598_) return Blocks.f_50625_; // Toolsmith
        if (profession == VillagerProfession.f_35599_) return Blocks.f_50623_; // Weaponsmith
        // Returns null for professions not listed, which the caller treats as "do nothing".
        return null;
    }

    // Helper method to find a suitable position for the workstation block
    private static BlockPos findSuitableWorkstationPosition(ServerLevel level, BlockPos villagerPos)
    {
        // Try positions in order of preference:
        // 1. Directly under the villager
        // 2. Adjacent blocks one level down
        // 3. Adjacent blocks at same level
        BlockPos[] candidates = {
            villagerPos.m_7495_(), // Directly under
            villagerPos.m_7495_().m_142127_(), // Under + adjacent
            villagerPos.m_7495_().m_142128_(), // Under + adjacent
            villagerPos.m_7495_().m_142126_(), // Under + adjacent
            villagerPos.m_7495_().m_142125_(), // Under + adjacent
            villagerPos.m_142127_(), // Same level adjacent
            villagerPos.m_142128_(), // Same level adjacent
            villagerPos.m_142126_(), // Same level adjacent
            villagerPos.m_142125_()  // Same level adjacent
        };

        for (BlockPos pos : candidates)
        {
            BlockState existingState = level.m_8055_(pos);

            // Check if the position is suitable
            if (existingState.m_60795_() || // Air block
                existingState.m_60734_() == Blocks.f_50359_ ||
                existingState.m_60734_() == Blocks.f_50034_ ||
                existingState.m_60767_().m_76336_()) // Any replaceable material
            {
                // Same-level positions also need solid ground below
                if (pos.m_123342_() != villagerPos.m_123342_() ||
                    level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_()))
                {
                    return pos;
                }
            }
        }

        // With no suitable position (an enclosed cell) nothing is placed, so no player block is
        // overwritten; the caller treats null as "do nothing".
        return null;
    }

    // Helper method to get a random villager profession (excluding NONE and NITWIT)
    private static VillagerProfession getRandomVillagerProfession(Random random)
    {
        VillagerProfession[] professions = {
            VillagerProfession.f_35586_, // Armorer
            VillagerProfession.f_35587_, // Butcher
            VillagerProfession.f_35588_, // Cartographer
            VillagerProfession.f_35589_, // Cleric
            VillagerProfession.f_35590_, // Farmer
            VillagerProfession.f_35591_, // Fisherman
            VillagerProfession.f_35592_, // Fletcher
            VillagerProfession.f_35593_, // Leatherworker
            VillagerProfession.f_35594_, // Librarian
            VillagerProfession.f_35595_, // Mason
            VillagerProfession.f_35597_, // Shepherd
            VillagerProfession.f_35598_, // Toolsmith
            VillagerProfession.f_35599_  // Weaponsmith
        };

        // Thirteen professions, each equally likely; the caller ignores a roll equal to the
        // current one.
        return professions[random.nextInt(professions.length)];
    }

    // Helper method to get nice profession display name
    private static String getProfessionDisplayName(VillagerProfession profession)
    {
        // Formatting relies on profession.toString; an empty name would make substring throw.
        String professionName = profession.toString();
        // Capitalize the first letter and replace underscores with spaces
        return professionName.substring(0, 1).toUpperCase() + professionName.substring(1).toLowerCase().replace("_", " ");
    }

    // Event handler to clean up old workstation blocks when villagers die
    @SubscribeEvent
    public static void cleanupOnVillagerDeath(LivingDeathEvent event)
    {
        if (event.getEntity() instanceof Villager villager)
        {
            CompoundTag nbt = villager.getPersistentData();
            // Only familiar-created villagers that still record a workstation are cleaned up on
            // death.
            if (nbt.m_128471_("FamiliarCreatedVillager") && nbt.m_128441_("FamiliarPlacedWorkstation"))
            {
                if (villager.f_19853_ instanceof ServerLevel serverLevel)
                {
                    removeOldWorkstation(villager, serverLevel);
                    // Also unforce chunk when villager dies
                    unforceLoadChunkForLogout(villager, serverLevel);
                }
            }
        }
    }

    // Event handler to handle player logout cleanup
    @SubscribeEvent
    public static void onPlayerLogout2(PlayerEvent.PlayerLoggedOutEvent event)
    {
        Player player = event.getPlayer();
        UUID playerUUID = player.m_142081_();

        if (player.f_19853_ instanceof ServerLevel serverLevel)
        {
            // Find villagers owned by this player
            List<Villager> playerVillagers = new ArrayList<>();
            // Only villagers loaded in the player's level at logout are found; ones in unloaded
            // chunks stay special until the next login scan.
            for (Entity entity : serverLevel.m_8583_())
            {
                if (entity instanceof Villager villager)
                {
                    CompoundTag nbt = villager.getPersistentData();
                    if (nbt.m_128471_("FamiliarCreatedVillager") && nbt.m_128403_("FamiliarPlayerOwner"))
                    {
                        UUID owner = nbt.m_128342_("FamiliarPlayerOwner");
                        if (owner.equals(playerUUID))
                        {
                            playerVillagers.add(villager);
                        }
                    }
                }
            }

            // Convert all special villagers back to normal
            for (Villager villager : playerVillagers)
            {
                convertVillagerOnLogout(villager, serverLevel);
            }

            // Clean up active sequences
            FamiliarSequenceProcessor.activeSequences.remove(playerUUID);
        }
    }

    // Event handler to handle player login cleanup
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        Player player = event.getPlayer();
        UUID playerUUID = player.m_142081_();

        if (player.f_19853_ instanceof ServerLevel serverLevel)
        {
            // Find any orphaned special villagers from this player
            List<Villager> orphanedVillagers = new ArrayList<>();
            for (Entity entity : serverLevel.m_8583_())
            {
                if (entity instanceof Villager villager)
                {
                    CompoundTag nbt = villager.getPersistentData();
                    if (nbt.m_128471_("FamiliarCreatedVillager") && nbt.m_128403_("FamiliarPlayerOwner"))
                    {
                        UUID owner = nbt.m_128342_("FamiliarPlayerOwner");
                        if (owner.equals(playerUUID))
                        {
                            orphanedVillagers.add(villager);
                        }
                    }
                }
            }

            // Convert all orphaned special villagers back to normal
            for (Villager villager : orphanedVillagers)
            {
                convertVillagerOnLogout(villager, serverLevel);
            }
        }
    }

    // Helper method to convert a special villager back to normal when player logs out/in
    private static void convertVillagerOnLogout(Villager specialVillager, ServerLevel level)
    {
        // A dead or removed villager is left alone, which keeps a villager from being converted
        // twice.
        if (!specialVillager.m_6084_())
            return;

        // Get current position and profession
        Vec3 villagerPos = specialVillager.m_20182_();
        VillagerProfession profession = specialVillager.m_7141_().m_35571_();

        // Remove the old workstation block
        removeOldWorkstation(specialVillager, level);

        // Unforce chunk loading
        unforceLoadChunkForLogout(specialVillager, level);

        // Create a new normal villager
        Villager normalVillager = new Villager(EntityType.f_20492_, level);
        normalVillager.m_6034_(villagerPos.f_82479_, villagerPos.f_82480_, villagerPos.f_82481_);

        // Set up as a normal professioned villager with random level
        int randomLevel = 1 + level.f_46441_.nextInt(3); // Level 1-3
        VillagerData normalData = new VillagerData(VillagerType.f_35821_, profession, randomLevel);
        normalVillager.m_141967_(normalData);

        // Give it experience based on level
        normalVillager.m_35546_(randomLevel * 30);

        normalVillager.m_20331_(false);

        // Persistence is turned back on so the ordinary villager is not despawned.
        normalVillager.m_21553_(true);

        // Re-enable AI
        normalVillager.m_21557_(false);

        // Remove custom name and visibility
        normalVillager.m_6593_(null);
        normalVillager.m_20340_(false);

        // Remove the special villager
        specialVillager.m_142687_(Entity.RemovalReason.DISCARDED);

        // Add the normal villager
        level.m_7967_(normalVillager);

        // Create poof particle effect
        EffectCreationFactory.createParticleExplosion(level,
            villagerPos.m_82520_(0.0D, PARTICLE_Y_OFFSET, 0.0D),
            ParticleTypes.f_123796_, 8);
    }

    // Quest item: Emerald Blocks
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "itemQuest", titleColor = 0xCD7F32)
    @QuestProgress(currentInt = 0, targetInt = 64)
    public static Set<Item> rareGoodsSeeker()
    {
        return Set.of(Items.f_42110_);
    }

    // State class to track persistent villager settlement
    public static class VillagerSettleState {
        public int currentStep = 0;
        /**
         * At 20 ticks per second, 2400 steps equal 2 minutes, provided the processor calls the
         * sequence once per tick.
         */
        public final int totalSteps = 2400; // 2 minutes
        public final Villager villager;
        public final Vec3 spawnPos;
        public final VillagerProfession profession;
        public final String professionDisplayName;
        public final ChunkPos chunkPos;
        public final UUID playerOwner;
        public boolean cleanupComplete = false;
        public boolean conversionScheduled = false;
        public boolean chunkForceLoaded = false;

        /**
         * Profession and chunk are taken from the villager as it is at construction, so it must
         * already have its final data and position.
         */
        public VillagerSettleState(Villager villager, Vec3 spawnPos, String professionDisplayName, UUID playerOwner) {
            this.villager = villager;
            this.spawnPos = spawnPos;
            this.profession = villager.m_7141_().m_35571_();
            this.professionDisplayName = professionDisplayName;
            this.chunkPos = new ChunkPos(villager.m_142538_());
            this.playerOwner = playerOwner;
        }

        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    // Method to process villager settlement sequence
    static void processVillagerSettle(Player player, VillagerSettleState state) {
        // Handle logout scenario - remove villager gracefully
        if (player == null || !player.m_6084_()) {
            // With no live player the sequence cannot fetch a level through the player, so the
            // villager's own level is used and the special villager is replaced at once.
            ServerLevel level = (ServerLevel) state.villager.f_19853_;
            convertVillagerOnLogout(state.villager, level);
            return;
        }

        // Handle villager death/removal
        if (!state.villager.m_6084_()) {
            unforceLoadChunk(state, player);
            // Jumping to totalSteps makes isComplete true, so the registered sequence returns
            // false and stops being run.
            state.currentStep = state.totalSteps; // Mark as complete to stop processing
            return;
        }

        // Increment step and check completion
        state.incrementStep();

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) {
            return;
        }

        // Chunk force loading on first step - use villager position, not player position
        if (state.currentStep == 1 && !state.chunkForceLoaded) {
            forceLoadChunk(state, level);
        }

        // Phase 1: Wait for the first few steps (steps 1-5)
        if (state.currentStep <= 5) {
            return;
        }

        // Phase 2: Freeze AI at stable position (step 15)
        if (state.currentStep == 15) {
            state.villager.m_21557_(true);
            state.villager.m_20256_(Vec3.f_82478_); // Clear any residual velocity
            state.villager.f_19812_ = false; // Clear pending impulse
            state.villager.m_6853_(true); // Mark as on ground
        }

        // Phase 3: Countdown display and persistence (steps 20-2299)
        if (state.currentStep >= 20 && state.currentStep < 2300) {
            // Only update countdown every second (20 ticks) to reduce processing
            if (state.currentStep % 20 == 0) {
                state.villager.m_20331_(true); // Keep invulnerable
                state.villager.m_21557_(true); // Keep AI frozen
                state.villager.m_20256_(Vec3.f_82478_); // Keep still

                // Update countdown timer in name
                updateCountdownTimer(state.villager, state.totalSteps - state.currentStep, state.professionDisplayName);
            }
        }

        // Phase 4: Final warning phase (step 2300)
        if (state.currentStep == 2300) {
            updateCountdownTimer(state.villager, state.totalSteps - state.currentStep, state.professionDisplayName);
        }

        // Phase 5: Conversion (from step 2390)
        if (state.currentStep >= 2390 && !state.conversionScheduled) {
            // Convert to normal villager
            convertToNormalVillager(state.villager, state.profession, level, player);
            state.conversionScheduled = true;
            state.cleanupComplete = true;
        }

        // Phase 6: Chunk unloading (from step 2420)
        if (state.currentStep >= 2420) {
            unforceLoadChunk(state, player);
        }

        // Clean up sequence when complete
        if (state.isComplete()) {
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("villagerSettle");
        }
    }

    // Helper method to force load the chunk for the villager
    private static void forceLoadChunk(VillagerSettleState state, ServerLevel level) {
        try {
            // Use villager position for chunk loading instead of player position
            BlockPos workstationPos = state.villager.m_142538_().m_7495_(); // Get workstation position
            // The owner block is kept on the villager, so a release names this ticket even after
            // the villager has moved or settled lower.
            state.villager.getPersistentData().m_128356_("FamiliarChunkOwner", workstationPos.m_121878_());
            // Both boolean arguments are true: add the ticket and let it tick; the result shows
            // whether a ticket was actually taken.
            boolean success = ForgeChunkManager.forceChunk(level,
                "familiarsminecraftpack", workstationPos, state.chunkPos.f_45578_, state.chunkPos.f_45579_, true, true);
            state.chunkForceLoaded = success; // Only mark as loaded if it actually succeeded
        } catch (Exception e) {
            state.chunkForceLoaded = false; // Failed to load
        }
    }

    // Helper method to unforce load the chunk
    private static void unforceLoadChunk(VillagerSettleState state, Player player) {
        // This flag prevents releasing a ticket that was never taken, which would clear another
        // holder's ticket on the same chunk and owner block.
        if (!state.chunkForceLoaded) {
            return; // We never force loaded, so don't try to unforce
        }

        try {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // The owner block and the ticking flag must match the ones given to forceChunk or
                // the ticket is not released; the owner is the one recorded when forcing.
                BlockPos workstationPos = BlockPos.m_122022_(state.villager.getPersistentData().m_128454_("FamiliarChunkOwner")); // Use same position as we used for forcing
                ForgeChunkManager.forceChunk(level,
                    "familiarsminecraftpack", workstationPos, state.chunkPos.f_45578_, state.chunkPos.f_45579_, false, true);
            }
            // The flag is cleared even with no level, so later calls from step 2420 onward are
            // no-ops.
            state.chunkForceLoaded = false;
        } catch (Exception e) {
            state.chunkForceLoaded = false; // Reset flag even if failed
        }
    }

    // Helper method to unforce load chunk when villager is discarded
    private static void unforceLoadChunkForLogout(Villager villager, ServerLevel level) {
        try {
            // The owner block recorded when forcing names the ticket, wherever the villager is
            // now; the forced chunk is the one that block lies in.
            BlockPos workstationPos = BlockPos.m_122022_(villager.getPersistentData().m_128454_("FamiliarChunkOwner"));
            ChunkPos chunkPos = new ChunkPos(workstationPos);
            ForgeChunkManager.forceChunk(level,
                "familiarsminecraftpack", workstationPos, chunkPos.f_45578_, chunkPos.f_45579_, false, true);
        } catch (Exception e) {
            // Tolerate failures during logout
        }
    }

    // Helper method to update countdown timer display
    private static void updateCountdownTimer(Villager villager, int ticksRemaining, String professionDisplayName) {
        // Integer division drops part-seconds: 119 ticks show as 5 seconds; negative tick counts
        // clamp to 0.
        int secondsRemaining = Math.max(0, ticksRemaining / 20); // Convert ticks to seconds
        int minutes = secondsRemaining / 60;
        int seconds = secondsRemaining % 60;

        String timeDisplay;
        // Exactly 60 seconds goes to the plain seconds branch, so "1:00" never appears; 61 seconds
        // shows "1:01".
        if (secondsRemaining > 60) {
            // Show as minutes:seconds for more than a minute
            timeDisplay = String.format("§e⏱ %d:%02d", minutes, seconds);
        } else if (secondsRemaining > 10) {
            // Show as just seconds for 11-60 seconds
            timeDisplay = String.format("§e⏱ %ds", secondsRemaining);
        } else if (secondsRemaining > 0) {
            // Show as just seconds in warning color for last 10 seconds
            timeDisplay = String.format("§c⏱ %ds", secondsRemaining);
        } else {
            // Time's up!
            timeDisplay = "§c⏱ 0s";
        }

        String fullName = "Master " + professionDisplayName + " " + timeDisplay;
        villager.m_6593_(new TextComponent(fullName));
        villager.m_20340_(true);
    }

    // Helper method to convert a special villager back to normal
    private static void convertToNormalVillager(Villager specialVillager, VillagerProfession profession, ServerLevel level, Player player) {
        // Skipped when the villager is already gone, so a second call in the same tick cannot
        // spawn a duplicate.
        if (!specialVillager.m_6084_()) {
            return;
        }

        // Get current position
        Vec3 villagerPos = specialVillager.m_20182_();

        // Remove the workstation block before converting
        removeOldWorkstation(specialVillager, level);

        // Create a new normal villager
        Villager normalVillager = new Villager(EntityType.f_20492_, level);
        normalVillager.m_6034_(villagerPos.f_82479_, villagerPos.f_82480_, villagerPos.f_82481_);

        // Set up as a normal professioned villager with random level
        int randomLevel = 1 + level.f_46441_.nextInt(3); // Level 1-3
        VillagerData normalData = new VillagerData(VillagerType.f_35821_, profession, randomLevel);
        normalVillager.m_141967_(normalData);

        // Give it experience based on level
        normalVillager.m_35546_(randomLevel * 30);

        normalVillager.m_20331_(false);

        normalVillager.m_21553_(true);

        // Re-enable AI
        normalVillager.m_21557_(false);

        // Remove custom name and visibility
        normalVillager.m_6593_(null);
        normalVillager.m_20340_(false);

        // Remove the special villager
        specialVillager.m_142687_(Entity.RemovalReason.DISCARDED);

        // Add the normal villager
        level.m_7967_(normalVillager);

        // Create transformation particles
        EffectCreationFactory.createParticleExplosion(level,
            villagerPos.m_82520_(0.0D, PARTICLE_Y_OFFSET, 0.0D),
            ParticleTypes.f_123796_, 15);

        // Play conversion sound
        MethodCreationFactory.playSound(player, SoundEvents.f_12503_, 0.8F, 1.2F);
    }
}
