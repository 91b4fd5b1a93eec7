package net.eltario.minecraftfamiliarspack.familiars.database.legendary;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsreimaginedapi.familiars.ability.AbilityActionManager;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.constructors.QuestConstructors;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.event.CustomDamageSourceEvents;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarMooshroom {
    // === FAMILIAR BASIC SETUP ===
    public static void register() {
        // Registration is posted on the mod event bus, not the game bus, so register() must run
        // during mod setup, while that bus is still taking events.
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        RegisterFamiliarEvent familiarRegistration = new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_mooshroom"),
                ModEntityTypes.FAMILIAR_MOOSHROOM_ENTITY,
                "Moocelium",
                FamiliarRarity.LEGENDARY,
                30.0f,
                60,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/legendary/familiar_mooshroom.png")),
                "familiar.minecraftfamiliarspack.FamiliarMooshroom.description"
        );
        // Nothing reaches the familiar system until this post; building the event alone registers
        // nothing.
        eventBus.post(familiarRegistration);
    }

    // === FAMILIAR QUEST ===
    @QuestCategory(value = "feedQuest", titleColor = 0xCD5C5C)
    @QuestProgress(currentInt = 0, targetInt = 64)
    @SubscribeEvent
    public static void shroomTouched(PlayerInteractEvent.EntityInteract event) {
        // The interaction fires on both sides; only the server side may count progress or change
        // the world, or each click would be handled twice.
        if (event.getSide().isClient()) return;
        Player player = event.getPlayer();
        if (player == null) return;

        if (event.getTarget() instanceof MushroomCow mooshroom) {
            String questName = "shroomTouched";

            // Only the listed item held in the hand that made the interaction counts, so the
            // off-hand firing of the same click is filtered out.
            if (!isValidHeldItem(player, event)) return;

            // Progress grows by one per accepted click, up to 64; a false result means the click
            // did not count, so nothing below it runs.
            boolean isNewClick = QuestConstructors.noCompletionTracker(player, questName, 1, 64);
            if (!isNewClick) return;

            // Get the current progress value
            int currentProgress = QuestConstructors.getQuestProgressForActions(player, questName);

            // Damage the mooshroom
            mooshroom.m_6469_(DamageSource.f_19318_, 0.0f);

            // Consume one of the player's held item
            player.m_21205_().m_41774_(1);

            // Display "The Mooshroom Cries Out"
            player.m_5661_(new TextComponent("The Mooshroom Cries Out").m_130940_(ChatFormatting.RED), true);

            // If 64 clicks are reached, kill the mooshroom
            if (currentProgress >= 64) {
                // The kill test uses the progress read before this click is marked, so the kill
                // happens on the click that follows the 64th count, not on the 64th itself.
                mooshroom.m_6074_();
                player.m_5661_(new TextComponent("The Mycelium Consumes...").m_130940_(ChatFormatting.DARK_RED), true);
            }

            // Mark the click
            QuestConstructors.manualCompletionTrackerCheck(player, questName, 64);

            // Cancel the event
            event.setCanceled(true);
        }
    }

    // Checks the item in the main hand and that the interaction uses the player's active hand
    private static boolean isValidHeldItem(Player player, PlayerInteractEvent.EntityInteract event) {
        // Only the main-hand stack is read, and one item from it is used up on each counted click.
        ItemStack heldItem = player.m_21205_();
        return heldItem.m_41720_() == Items.f_42093_ && event.getHand() == player.m_7655_();
    }

    // === FAMILIAR ABILITIES ===
    // === Stew Provision ===
    @AbilityCategory(value = "hotkey", cooldown = 100)
    @AbilityFormat(targetString = "Stew Provision", color = 0xFF6347)
    public static void stewProvision(Player player) {
        // Hotkey handlers can run on the client; the stew is only given on the server so the
        // player never gets two.
        if (player.f_19853_.f_46443_) return;
        player.m_150109_().m_36054_(new ItemStack(Items.f_42400_));
    }

    // === Timed Quest - Stay Poisoned ===
    @QuestCategory(value = "timedQuest", titleColor = 0x4CAF50)
    @QuestProgress(currentInt = 0, targetInt = 600)
    @SubscribeEvent
    public static void persistentPoison(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Player ticks fire twice per tick and on both sides; only the server END phase counts, so
        // 600 counted ticks are about 30 seconds.
        if (player == null || player.f_19853_.f_46443_ || event.phase != TickEvent.Phase.END) return;

        // This id must match the quest method's use of the tracker; a different string would track
        // a quest the annotation never names.
        String questName = "persistentPoison";
        ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);

        // Check if the player still has the poison effect
        if (!player.m_21023_(MobEffects.f_19614_)) {
            // Any tick without poison sets progress back to zero, so the 600 ticks must be in one
            // unbroken run.
            QuestConstructors.resetQuestProgress(player, questName, activeFamiliar);
            return;
        }

        // Mark the completion of the quest step, adds 1 per poisoned tick
        boolean isIterationComplete = QuestConstructors.noCompletionTracker(player, questName, 1, 600);
        if (!isIterationComplete) return;

        // Get the current progress value
        int currentProgress = QuestConstructors.getQuestProgressForActions(player, questName);

        // Check if the progress has reached the target
        if (currentProgress >= 600) { // If poisoned for 600 ticks (30 seconds)
            // Completion is only marked once progress is 600 or more; before that each poisoned
            // tick just adds to the count.
            QuestConstructors.manualCompletionTrackerCheck(player, questName, 600);
            player.m_5661_(new TextComponent("You feel... different...").m_130940_(ChatFormatting.GOLD), true);
        }
    }

    // === Main Ability Trigger - Mushroom Touch ===
    @AbilityCategory("custom")
    @AbilityFormat(targetString = "Touch of Shroom", color = 0xFF6347)
    @SubscribeEvent
    public static void touchOfShroom(LivingAttackEvent event) {
        // Only attacks whose source entity is a player can trigger the ability; mob and
        // environment damage are skipped.
        if (event.getSource().m_7639_() instanceof Player player) {
            // The poison is applied inside the ability manager callback, so it only lands when the
            // manager lets the ability run.
            AbilityActionManager.getInstance().triggerCustomAbility(player, "touchOfShroom", () -> {
                Entity entityHit = event.getEntity();
                if (entityHit instanceof LivingEntity livingEntity) {
                    // Apply poison effect for 5 seconds (100 ticks)
                    MobEffectInstance poisonEffect = new MobEffectInstance(MobEffects.f_19614_, 100, 1, true, true);
                    livingEntity.m_7292_(poisonEffect);
                }
            });
        }
    }

    // === Main Ability Checker - Mushroom Touch ===
    // Linked to Touch of Shroom Main Ability
    @AbilityCategory("ticking")
    @SubscribeEvent
    public static void linkedTouchofShroom1(TickEvent.PlayerTickEvent event) {
        // While Touch of Shroom is the active main ability, the holder's own poison is stripped
        // each server tick, so the poison quest cannot progress while it is active.
        Player mooshroomImmut = event.player;
        if (mooshroomImmut.f_19853_.f_46443_ || event.phase != TickEvent.Phase.END) return;

        // Check if the main ability "Touch of Shroom" is active
        if (AbilityActionManager.checkMainAbilityActive(mooshroomImmut, "touchOfShroom")) {

            // Check for poison effect and remove it
            if (mooshroomImmut.m_21023_(MobEffects.f_19614_)) {
                // Cancel the poison effect by removing it
                mooshroomImmut.m_21195_(MobEffects.f_19614_);
            }
        }
    }

    // === Familiar Ability Completion Quest - Die on Mycelium ===
    @QuestCategory(value = "deathQuest", titleColor = 0x6B8E23)
    @QuestProgress(currentInt = 0, targetInt = 10)
    @SubscribeEvent
    public static void cycleOfSpores(LivingDeathEvent event) {
        // Only player deaths count; the block checked is the one just below the feet, so dying in
        // midair above mycelium does not count.
        if (!(event.getEntity() instanceof Player player)) return;

        // Get the block beneath the player's feet
        BlockPos blockPos = player.m_142538_().m_7495_();
        Block blockBeneath = player.f_19853_.m_8055_(blockPos).m_60734_();

        // Check if the block is mycelium
        if (blockBeneath != Blocks.f_50195_) return;

        // Track progress in the quest
        boolean isIterationComplete = QuestConstructors.noCompletionTracker(player, "cycleOfSpores", 1, 10);
        // Deaths after the target is reached return here and do not re-run the finishing step.
        if (!isIterationComplete) return;

        // Get the current progress value
        int currentProgress = QuestConstructors.getQuestProgressForActions(player, "cycleOfSpores");

        // If the player has died 10 times on mycelium, complete the quest
        if (currentProgress >= 10) {
            QuestConstructors.manualCompletionTrackerCheck(player, "cycleOfSpores", 10);
            // On the tenth death the first death is cancelled, and the player is killed again with
            // the custom source so the mycelium death message shows.
            event.setCanceled(true);

            // Cause the mycelium consumption death message
            player.m_21153_(1.0f);
            player.m_6469_(new CustomDamageSourceEvents.DamageSourceMyceliumConsumption(player), Float.MAX_VALUE);
        }
    }

    // === Potion Familiar Ability - Potion Effect gained while on or near mushroom blocks or carrying mushroom items ==
    @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:absorption", amplifier = 1)
    @AbilityFormat(targetString = "Fungal Fortification", color = 0x87CEEB)
    public static void fungalFortification(Player player) {
        // No Absorption is granted while the player already has it, so the refresh below only
        // matters once it has run out.
        if (player.f_19853_.f_46443_) return;

        // Check if the player already has Absorption
        if (player.m_21023_(MobEffects.f_19617_)) return;

        // Standing is tested on the block under the feet; nearness searches a 7x7x7 cube, from -3
        // to +3 on each axis, so up to 343 block reads happen per call.
        BlockPos playerPos = player.m_142538_();
        Block blockBeneath = player.f_19853_.m_8055_(playerPos.m_7495_()).m_60734_();

        // Blocks required for standing on or near to check
        Set<Block> validBlocksForStanding = Set.of(Blocks.f_50195_, Blocks.f_50690_, Blocks.f_50699_);
        Set<Block> validBlocksForProximity = Set.of(
                Blocks.f_50180_,
                Blocks.f_50181_,
                Blocks.f_50182_,
                Blocks.f_50072_,
                Blocks.f_50073_,
                Blocks.f_50691_,
                Blocks.f_50700_
        );

        // Items to check in the player's inventory
        Set<Item> validMushroomItems = Set.of(
                Items.f_42093_,
                Items.f_42541_,
                Items.f_42488_,
                Items.f_41952_,
                Items.f_41953_,
                Items.f_41955_,
                Items.f_41954_,
                Items.f_42022_,
                Items.f_42023_,
                Items.f_42024_
        );

        // Check if the player carries any of these items
        boolean hasMushroomItem = player.m_150109_().m_18949_(validMushroomItems);

        boolean isStandingOnValidBlock = validBlocksForStanding.contains(blockBeneath);
        boolean isNearValidBlock = BlockPos.m_121990_(
                playerPos.m_142082_(-3, -3, -3), playerPos.m_142082_(3, 3, 3)
        ).anyMatch(pos -> validBlocksForProximity.contains(player.f_19853_.m_8055_(pos).m_60734_()));

        // Any one of the three tests is enough; the item check comes first and is cheap, but all
        // three are still worked out on every call.
        if (isStandingOnValidBlock || isNearValidBlock || hasMushroomItem) {
            MobEffectInstance currentEffect = player.m_21124_(MobEffects.f_19617_);

            // Apply the effect if missing or about to expire
            if (currentEffect == null || currentEffect.m_19557_() < 10) {
                // The level-2 Absorption lasts 600 ticks, about 30 seconds, with no particles or
                // icon.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 1, false, false));
            }
        }
    }
}
