/*
 * Defines the mule familiar: register() posts its RegisterFamiliarEvent, and the other static
 * methods supply its quests and abilities through the familiars API annotations. The presetPath
 * quest runs in two steps: breeding a mule records progress, then interacting with a mule while
 * that progress is at least 1 completes the quest and turns that mule into the familiar.
 * weightOfIron completes when three specific dropped items lie in the column scanned from a placed
 * block and a player is close by. The handlers share no fields; quest state is held by
 * QuestConstructors, keyed by the player and a quest name string equal to the method's name.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.unique;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsreimaginedapi.familiars.ability.AbilityActionManager;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.constructors.QuestConstructors;
import net.eltario.familiarsreimaginedapi.familiars.constructors.questconstructorhandlers.ItemQuestHandler;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarMuleEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.MinecraftFamiliarPackUnlockEffects;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarMule {
    public static void register() {
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Same registration shape as the other familiars: id familiar_mule, title, UNIQUE rarity,
        // the values 30.0f and 55, one texture and a translation key.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_mule"),
                ModEntityTypes.FAMILIAR_MULE_ENTITY,
                "The Packkeeper",
                FamiliarRarity.UNIQUE,
                30.0f,
                55,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/unique/familiar_mule.png")),
                "familiar.minecraftfamiliarspack.FamiliarMule.description"));
    }

    @QuestCategory(value = "customQuest", titleColor = 0x8B4513)
    @QuestProgress(currentInt = 0, targetInt = 1)
    @SubscribeEvent
    public static void presetPath(BabyEntitySpawnEvent event) {
        if (!(event.getChild() instanceof Mule)) return;

        Player player = event.getCausedByPlayer();
        // Breeding with no causing player gives no progress.
        if (player == null) return;

        QuestConstructors.noCompletionTracker(player, "presetPath", 1, 1);
    }

    @SubscribeEvent
    public static void presetPathComplete(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Runs only when the level's f_46443_ flag is false and the target is a Mule; that mule
        // need not be the one bred in the first step.
        if (!(player.f_19853_.f_46443_) && event.getTarget() instanceof Mule mule) {
            // Progress of 1 or more unlocks the step; without it the interaction passes through
            // untouched and the event is left alone.
            boolean isQuestCompleted = QuestConstructors.getQuestProgressForActions(player, "presetPath") >= 1;
            ItemStack heldItem = player.m_21120_(InteractionHand.MAIN_HAND);

            // Both conditions are required: a player with progress but something other than
            // Items.f_42009_ in the main hand gets the normal mule interaction.
            if (isQuestCompleted && heldItem.m_150930_(Items.f_42009_)) {
                // m_41774_(1) is applied to the held stack first, then completion is checked
                // against a target of 1, then the clicked mule itself is handed to
                // transformEntityToFamiliar.
                heldItem.m_41774_(1);
                QuestConstructors.manualCompletionTrackerCheck(player, "presetPath", 1);
                MinecraftFamiliarPackUnlockEffects.transformEntityToFamiliar(player, mule);
                // SUCCESS is set as the interaction result so the interaction counts as handled;
                // the event is cancelled so vanilla mule interaction does not also run.
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    @AbilityCategory(value = "potion", ticking = false, potionEffect = "minecraft:resistance", amplifier = 1)
    @AbilityFormat(targetString = "Unnatural Fortification", color = 0xFFD700)
    public static void unnaturalFortification(Player player) {
        MobEffectInstance currentEffect = player.m_21124_(MobEffects.f_19606_);
        // Reapplies with duration Integer.MAX_VALUE and amplifier 1, matching the annotation, when
        // there is no instance or its m_19557_ value is lower; for example, an instance reporting
        // 600 leads to a new m_7292_ call.
        if (currentEffect == null || currentEffect.m_19557_() < Integer.MAX_VALUE) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 1));
        }
    }

    @QuestCategory(value = "customQuest", titleColor = 0x8B4513)
    @QuestProgress(targetInt = 1, currentInt = 0)
    @SubscribeEvent
    public static void weightOfIron(BlockEvent.EntityPlaceEvent event) {
        if (!event.getPlacedBlock().m_60713_(Blocks.f_50322_)) return;
        Level level = (Level) event.getWorld();
        BlockPos landingPos = event.getPos();

        List<ItemEntity> nearbyItems = new ArrayList<>();
        // Scans ten one-block boxes at landingPos.m_6625_(y) for y = 0 to 9, keeping only item
        // entities whose item is one of the three required items.
        for (int y = 0; y < 10; y++) {
            BlockPos checkPos = landingPos.m_6625_(y);
            List<ItemEntity> itemsAtPos = level.m_6443_(ItemEntity.class, new AABB(checkPos),
                    item -> Set.of(Items.f_42416_, Items.f_41999_, Items.f_42413_)
                            .contains(item.m_32055_().m_41720_()));
            nearbyItems.addAll(itemsAtPos);
        }

        if (nearbyItems.isEmpty()) return;

        Set<Item> requiredItems = Set.of(Items.f_42416_, Items.f_41999_, Items.f_42413_);
        Set<Item> foundItems = new HashSet<>();
        for (ItemEntity itemEntity : nearbyItems) {
            foundItems.add(itemEntity.m_32055_().m_41720_());
        }

        // One or two item types are not enough: foundItems must hold all three distinct items, so
        // two f_42416_ entities plus one f_41999_ give a set of size 2 and the method returns.
        if (!foundItems.containsAll(requiredItems)) return;

        // Players are searched in the placed block's box grown by m_82400_(5.0); if none is found
        // the items stay in the world and nothing is recorded.
        List<Player> nearbyPlayers = level.m_6443_(Player.class, new AABB(landingPos).m_82400_(5.0),
                nearbyPlayer -> true);

        if (nearbyPlayers.isEmpty()) return;

        // Every matching item entity from the scan gets m_146870_, including extras beyond one of
        // each item.
        for (ItemEntity itemEntity : nearbyItems) {
            itemEntity.m_146870_();
        }

        // Each nearby player gets the message, progress of 1 out of 1 and the completion check, so
        // one placement can complete the quest for several players.
        for (Player player : nearbyPlayers) {
            player.m_5661_(new TextComponent("Dark Iron Hooves Crafted").m_130940_(ChatFormatting.GOLD), true);
            QuestConstructors.noCompletionTracker(player, "weightOfIron", 1, 1);
            QuestConstructors.manualCompletionTrackerCheck(player, "weightOfIron", 1);
        }
    }

    @AbilityCategory("custom")
    @SubscribeEvent
    public static void darkIronHoof(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }

        AbilityActionManager.getInstance().triggerCustomAbility(player, "darkIronHoof", () -> {
            Entity eventEntity = event.getEntity();
            if (eventEntity instanceof LivingEntity target) {
                double knockbackStrength = 3.0;
                // Direction comes from the attacker's m_146908_ in degrees, turned into radians:
                // at 90 degrees sin gives 1 and -cos gives about 0, so the call receives (3.0, 1,
                // about 0).
                target.m_147240_(
                        knockbackStrength,
                        Math.sin(player.m_146908_() * (Math.PI / 180)),
                        -Math.cos(player.m_146908_() * (Math.PI / 180))
                );

                // Also applies f_19597_ for 100 ticks at amplifier 1; a target that is not a
                // LivingEntity gets neither effect.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
            }
        });
    }

    @QuestCategory(value = "itemQuest", titleColor = 0x32CD32)
    @QuestProgress(currentInt = 0, targetInt = 15552)
    public static Set<Item> burdenOfMany() {
        return ItemQuestHandler.ALL_BLOCKS();
    }

    @AbilityCategory("hotkey")
    @AbilityFormat(targetString = "Packkeeper's Satchel", color = 0xA0522D)
    public static void openPackkeeperSatchel(Player player) {
        // Returns at once when m_5776_ on the player's level is true, so the rest runs only when
        // that check is false.
        if (player.f_19853_.m_5776_()) return;

        LivingEntity activeFamiliar = FamiliarEventHandler.getActiveFamiliar(player);
        // Does nothing unless the active familiar from FamiliarEventHandler is a
        // FamiliarMuleEntity; a null result also fails the instanceof test.
        if (activeFamiliar instanceof FamiliarMuleEntity muleFamiliar) {
            muleFamiliar.openInventory(player);
            player.m_5661_(
                    new TextComponent("Accessing " + muleFamiliar.m_7755_().getString() + "'s Satchel!")
                            .m_130940_(ChatFormatting.GOLD), true
            );
        }
    }
}
