/*
 * Defines the Packkeeper familiar: it registers the familiar with the familiar API, registers
 * three mob effects, and holds three quests and three abilities that are described by their
 * annotations. presetPath counts a Mule birth caused by a player. presetPathComplete, on server
 * player ticks, then needs that progress plus a matching dropped item within 3.0 of a nearby Mule
 * that passes m_6162_, and hands that Mule to the ritual helper. weightOfIron reacts to a block
 * placement, gathers three item kinds from ten positions under it and credits at most one nearby
 * player. burdenOfMany only supplies an item set; the ability methods apply their effects or open
 * the active FamiliarMuleEntity's inventory.
 */
package net.eltario.familiarsminecraftpack.familiars.database.unique;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.DarkIronHoofEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.UnnaturalFortificationEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMuleEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.constructors.questconstructorhandlers.ItemQuestHandler;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

import static net.eltario.factory.EffectCreationFactory.applyGlowingEffect;
import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.FamiliarDataFactory.getHighestQuestProgress;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_ManualCompletionCheck;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_NoCompletion;
import static net.eltario.factory.MethodCreationFactory.displayPlayerMessage;
import static net.eltario.factory.MethodCreationFactory.findNearbyEntities;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.isClientSide;
import static net.eltario.factory.MethodCreationFactory.processTickEveryInterval;
import static net.eltario.factory.MethodCreationFactory.shouldProcessTick;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")

public class FamiliarMule {
    // ================================================================
    // BASE - unique identifier; do not change this id
    // ================================================================
    private final static ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_mule");

    /**
     * Passed to RegisterFamiliarEvent as the menuScale argument; MENU_Y_OFFSET goes in the next
     * slot as menuYOffset.
     */
    private static final float MENU_SCALE = 30F;
    private static final int MENU_Y_OFFSET = 60;

    /**
     * Must run after FAMILIAR_ID is set and while the mod event bus is available, because
     * FMLJavaModLoadingContext.get() supplies the bus that the event is posted on.
     */
    public static void register() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Bundles the id, entity type, display text, rarity, menu layout, source label, a
        // one-element texture list and a translation key into a single event, so all the
        // familiar's metadata arrives at once.
        eventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,                                                                                                   // familiarId
                ModEntityTypes.FAMILIAR_MULE_ENTITY,                                                                           // familiar entity
                "The Packkeeper",                                                                                              // displayName
                FamiliarRarity.UNIQUE,                                                                                     // rarity
                MENU_SCALE,                                                                                                    // menuScale
                MENU_Y_OFFSET,                                                                                                 // menuYOffset
                "Minecraft Pack",                                                                                              // modSource
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_mule.png")),        // texturePaths
                "familiar.familiarsminecraftpack.FamiliarMule.description"                                                     // description
        ));
    }

    // ================================================================
    // EFFECTS
    // ================================================================
    public static final RegistryObject<MobEffect> UNNATURAL_FORTIFICATION = ModEffects.MOB_EFFECTS.register("unnatural_fortification",
            () -> new UnnaturalFortificationEffect(MobEffectCategory.BENEFICIAL, 16766720,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/unnatural_fortification.png"), 16766720));

    /**
     * Each effect is created lazily by its supplier when the MOB_EFFECTS register fires, so get()
     * on these fields is only valid after registration; the colour literal passed here matches the
     * ability colour constant declared further down.
     */
    public static final RegistryObject<MobEffect> DARK_IRON_HOOF = ModEffects.MOB_EFFECTS.register("dark_iron_hoof",
            () -> new DarkIronHoofEffect(MobEffectCategory.BENEFICIAL, 6908265,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/dark_iron_hoof.png"), 6908265));

    /**
     * Built as a BaseEmptyEffect, so its presence on a player is what the satchel visual method
     * checks, rather than any effect logic of its own.
     */
    public static final RegistryObject<MobEffect> PACKKEEPER_SATCHEL = ModEffects.MOB_EFFECTS.register("packkeeper_satchel",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 10506797,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/packkeeper_satchel.png"), 10506797));

    // ================================================================
    // QUESTS
    // ================================================================
    // Quest 1: Presetpath
    private static final String PRESET_PATH_QUEST = "presetPath";
    /**
     * A target of 1 combined with the increment of 1 in presetPath means a single qualifying birth
     * fills this quest.
     */
    private static final int PRESET_PATH_TARGET = 1;
    /**
     * Shared title colour for all three quest annotations in this class.
     */
    private static final int QUEST_COLOR = 9127187;
    private static final int BREEDING_PARTICLE_COUNT = 6;
    /**
     * Used for both lookups in presetPathComplete: the Mule search and the item search around the
     * player.
     */
    private static final double INTERACTION_SEARCH_RADIUS = 5;
    /**
     * Duration handed to applyGlowingEffect on the chosen Mule during the ritual.
     */
    private static final int GLOWING_DURATION_TICKS = 60;
    /**
     * Passed unchanged to the ritual helper, with the {Name} token left in the text.
     */
    private static final String CUSTOM_MESSAGE = "The burden bearer accepts your pact. {Name} will carry your loads across countless journeys.";

    @QuestCategory(value = "customQuest", titleColor = QUEST_COLOR) // Register a custom quest entry
    @QuestProgress(targetInt = PRESET_PATH_TARGET)
    @SubscribeEvent
    public static void presetPath(BabyEntitySpawnEvent event) {
        // Only births whose child is a Mule count; any other species exits before any player
        // lookup.
        if (!(event.getChild() instanceof Mule)) return;
        Player player = event.getCausedByPlayer();
        // Births with no causing player cannot be credited to anyone, so they are ignored.
        if (player == null) return;

        // The shared quest gate runs before any progress is written; if it fails, the birth is
        // simply not counted.
        if (!zInitializePreemptiveQuestChecks(player, PRESET_PATH_QUEST)) return;

        // increment progress
        boolean progressUpdated = zTRACKER_NoCompletion(player, PRESET_PATH_QUEST, PRESET_PATH_TARGET, 1);
        // The particle burst marks only births that actually changed progress, so a birth that
        // changes nothing stays silent.
        if (progressUpdated) {
            ServerLevel serverLevel = getServerLevel(player);
            if (serverLevel != null) {
                // The burst is raised 0.5 above the value m_20182_ returns for the child, with
                // BREEDING_PARTICLE_COUNT particles.
                createParticleExplosion(serverLevel, event.getChild().m_20182_().m_82520_(0,0.5,0), ParticleTypes.f_123748_, BREEDING_PARTICLE_COUNT);
            }
        }
    }

    /**
     * Completes the first quest: a baby Mule near a dropped offering is handed to the ritual
     * helper once progress has reached the target.
     */
    @SubscribeEvent
    public static void presetPathComplete(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Everything after this point is server-only, because entity removal and the ritual must
        // happen on the server level.
        if (isClientSide(player)) return;
        // processTickEveryInterval with 20 thins out the work, since this handler would otherwise
        // run on every player tick.
        if (!processTickEveryInterval(event, 20)) return;

        UUID playerId = player.m_142081_();
        // Once the familiar is unlocked for this UUID, the search below is skipped for good.
        if (FamiliarDataFactory.hasFamiliarUnlocked(playerId, FAMILIAR_ID)) return;

        int progress = getHighestQuestProgress(player, PRESET_PATH_QUEST);
        // With a target of 1, this passes as soon as presetPath has counted one birth.
        if (progress < PRESET_PATH_TARGET) return;

        // Check if player is near any mules (adult or baby)
        List<Mule> allMules = findNearbyEntities(player, Mule.class, INTERACTION_SEARCH_RADIUS);
        // Early exit keeps the item scan from running when no Mule is within
        // INTERACTION_SEARCH_RADIUS.
        if (allMules.isEmpty()) return;

        // Filter for baby mules
        List<Mule> babyMules = allMules.stream().filter(AgeableMob::m_6162_).toList();

        // Only Mules that pass the m_6162_ predicate can receive the offering, so adults alone end
        // the check here.
        if (babyMules.isEmpty()) return;

        // Look for the offering item dropped on the ground
        List<ItemEntity> nearbyItems = MethodCreationFactory.findNearbyEntities(player, ItemEntity.class, INTERACTION_SEARCH_RADIUS);

        // Items are taken in list order, and the first matching item next to any qualifying Mule
        // wins.
        for (ItemEntity itemEntity : nearbyItems) {
            if (itemEntity.m_32055_().m_150930_(Items.f_42009_)) {
                // Check if a baby mule is near the offering
                for (Mule mule : babyMules) {
                    // The square root of the value m_20275_ returns for the item's three
                    // coordinates is what gets compared with 3.0.
                    double distance = Math.sqrt(mule.m_20275_(itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_()));
                    // For example, a value of 4.0 from m_20275_ gives 2.0, which passes; 16.0
                    // gives 4.0, which fails.
                    if (distance <= 3.0) {
                        // Requirement satisfied, now consume the item and handle interaction
                        itemEntity.m_146870_(); // Consume the offering

                        // Apply glowing effect to mule
                        applyGlowingEffect(mule, GLOWING_DURATION_TICKS,0);

                        // Progress, quest id, target, the "RitualMule" label, the familiar id, the
                        // particle, the sound and the message all go to the helper, which handles
                        // the rest of the transformation for this mule.
                        RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, mule, PRESET_PATH_QUEST, PRESET_PATH_TARGET, "RitualMule",
                                FAMILIAR_ID, ParticleTypes.f_123748_, SoundEvents.f_12076_, CUSTOM_MESSAGE);
                        // Stops after the first match, so at most one offering and one Mule are
                        // used per check.
                        return;
                    }
                }
            }
        }
    }

    // Ability 1: Unnatural Fortification
    private static final int UNNATURAL_FORTIFICATION_COLOR = 16766720;
    /**
     * Used in both the annotation and the applied effect, so the displayed amplifier and the real
     * one stay in step.
     */
    private static final int UNNATURAL_FORTIFICATION_AMPLIFIER = 0;
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:unnatural_fortification", amplifier = UNNATURAL_FORTIFICATION_AMPLIFIER)
    @AbilityFormat(color = UNNATURAL_FORTIFICATION_COLOR)
    public static void unnaturalFortification(Player player) {
        // The shared ability gate decides whether this player may use the ability; when it fails,
        // no effect is applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "unnaturalFortification")) return;

        // Apply the custom effect indefinitely
        applyPotionEffect(player, UNNATURAL_FORTIFICATION.get(), Integer.MAX_VALUE, UNNATURAL_FORTIFICATION_AMPLIFIER, false, true);
    }

    // Quest 2: Weight of Iron
    private static final String WEIGHT_OF_IRON_QUEST = "weightOfIron";
    /**
     * Matches the increment used in weightOfIron, so one successful placement fills this quest.
     */
    private static final int WEIGHT_OF_IRON_TARGET = 1;
    /**
     * Gives ten search positions, offsets 0 through 9, each turned into a one-block box.
     */
    private static final int ANVIL_SEARCH_DEPTH = 10;
    /**
     * Used to build the player search box around the placed block's position.
     */
    private static final double PLAYER_DETECTION_RADIUS = 5.0;

    @QuestCategory(value = "customQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = WEIGHT_OF_IRON_TARGET)
    @SubscribeEvent
    public static void weightOfIron(BlockEvent.EntityPlaceEvent event) {
        // Only handle anvil placement
        if (!event.getPlacedBlock().m_60713_(Blocks.f_50322_)) return;

        // The world from the event is cast to Level so that m_6443_ can be called on it.
        Level level = (Level) event.getWorld();
        BlockPos anvilPos = event.getPos();

        // Check up to ANVIL_SEARCH_DEPTH blocks below for required items
        List<ItemEntity> allItems = new ArrayList<>();
        // Each pass asks m_6443_ for item entities inside the box at that offset, and the
        // predicate keeps only the three listed item kinds.
        for (int i = 0; i < ANVIL_SEARCH_DEPTH; i++) {
            BlockPos checkPos = anvilPos.m_6625_(i);
            List<ItemEntity> items = level.m_6443_(
                    ItemEntity.class,
                    new AABB(checkPos),
                    item -> item.m_32055_().m_41720_() == Items.f_42416_ ||
                            item.m_32055_().m_41720_() == Items.f_41999_ ||
                            item.m_32055_().m_41720_() == Items.f_42413_
            );
            // The results from all ten boxes are pooled, so the three kinds may be spread across
            // different depths.
            allItems.addAll(items);
        }

        // Nothing relevant found below the anvil
        if (allItems.isEmpty()) return;

        // Count different item types
        Set<Item> requiredItems = Set.of(Items.f_42416_, Items.f_41999_, Items.f_42413_);
        // The set keeps one entry per item kind, so extra stacks of one kind do not count toward
        // the others; for example, two stacks of one kind plus one of another give a set of size 2
        // and fail the check.
        Set<Item> foundItems = new HashSet<>();

        for (ItemEntity item : allItems) {
            foundItems.add(item.m_32055_().m_41720_());
        }

        // Check if we have all required items
        if (!foundItems.containsAll(requiredItems)) return;

        // Check if a player is nearby (within 5 blocks)
        List<Player> nearbyPlayers = level.m_6443_(
                Player.class,
                new AABB(anvilPos).m_82400_(PLAYER_DETECTION_RADIUS),
                p -> true
        );

        // If no player is found, the items are left in place and nothing is consumed.
        if (nearbyPlayers.isEmpty()) return;

        // Conditions met: consume the materials and progress the quest for the first eligible nearby player
        for (ItemEntity item : allItems) {
            // Every matching item entity gathered from all ten positions is removed, not just one
            // of each kind, and this happens before any player is checked.
            item.m_146870_();
        }

        // Players are tried in the order m_6443_ returned them; those who fail the quest gate are
        // skipped.
        for (Player player : nearbyPlayers) {
            if (!zInitializePreemptiveQuestChecks(player, WEIGHT_OF_IRON_QUEST)) continue;

            // The increment equals the target of 1, so one update brings this player to
            // completion.
            boolean progressUpdated = zTRACKER_NoCompletion(player, WEIGHT_OF_IRON_QUEST, WEIGHT_OF_IRON_TARGET, WEIGHT_OF_IRON_TARGET);
            if (progressUpdated) {
                // The message is sent only to the player whose progress changed.
                displayPlayerMessage(player, "Dark Iron Hooves Crafted", ChatFormatting.GOLD);
                // Check if quest is now complete and show completion message
                int currentProgress = getHighestQuestProgress(player, WEIGHT_OF_IRON_QUEST);
                // Reads the progress again after the update and runs the manual completion check
                // once the target is reached.
                if (currentProgress >= WEIGHT_OF_IRON_TARGET) {
                    zTRACKER_ManualCompletionCheck(player, WEIGHT_OF_IRON_QUEST, WEIGHT_OF_IRON_TARGET);
                }
                // Ends the loop after the first updated player, so one set of materials credits
                // only one player.
                break; // After consuming materials, progress only one player at a time
            }
        }
    }

    // Ability 2: Dark Iron Hoof
    private static final int DARK_IRON_HOOF_AMPLIFIER = 0;
    /**
     * Same value as the colour literal given to the DARK_IRON_HOOF effect registration.
     */
    private static final int DARK_IRON_HOOF_COLOR = 6908265;
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:dark_iron_hoof", amplifier = DARK_IRON_HOOF_AMPLIFIER)
    @AbilityFormat(color = DARK_IRON_HOOF_COLOR)
    public static void darkIronHoof(Player player) {
        // The ability gate is keyed by the string "darkIronHoof", which has to match what the
        // shared checks expect for this ability.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "darkIronHoof")) return;

        // Apply the custom effect indefinitely
        applyPotionEffect(player, DARK_IRON_HOOF.get(), Integer.MAX_VALUE, DARK_IRON_HOOF_AMPLIFIER, false, true);
    }

    // Quest 3: Burden of Many
    private static final String BURDEN_OF_MANY_QUEST = "burdenOfMany";
    /**
     * Progress target for the item quest; the annotation passes it to the quest system along with
     * the item set below.
     */
    private static final int BURDEN_OF_MANY_TARGET = 15552;

    @QuestCategory(value = "itemQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BURDEN_OF_MANY_TARGET)
    public static Set<Item> burdenOfMany() {
        // Supplies the item set that the item quest counts, here whatever
        // ItemQuestHandler.ALL_BLOCKS() returns.
        return ItemQuestHandler.ALL_BLOCKS();
    }

    // Ability 3: Packkeeper’s Satchel
    private static final int PACKKEEPER_SATCHEL_COLOR = 10506797;
    /**
     * Handed to the hotkey annotation as its cooldown; this method does not enforce it itself.
     */
    private static final int PACKKEEPER_SATCHEL_COOLDOWN = 60;
    private static final int SATCHEL_PARTICLE_COUNT = 6;

    @AbilityCategory(value = "hotkey", cooldown = PACKKEEPER_SATCHEL_COOLDOWN)
    @LinkedAbilities(primed = "packkeeperSatchelVisual")
    @AbilityFormat(color = PACKKEEPER_SATCHEL_COLOR)
    public static void openPackkeeperSatchel(Player player) {
        // The ability gate runs before the client-side check, so both sides evaluate it before the
        // client returns.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "openPackkeeperSatchel")) return;
        if (isClientSide(player)) return;

        // The inventory opens only when the player's active familiar is a FamiliarMuleEntity; any
        // other familiar, or none, does nothing.
        LivingEntity active = FamiliarEventHandler.getActiveFamiliar(player);
        if(active instanceof FamiliarMuleEntity mule){
            mule.openInventory(player);
            ServerLevel sl = getServerLevel(player);
            if(sl != null){
                // The burst appears 1 above the value m_20182_ returns for the player, with
                // SATCHEL_PARTICLE_COUNT particles.
                EffectCreationFactory.createParticleExplosion(sl, player.m_20182_().m_82520_(0,1,0), ParticleTypes.f_123808_, SATCHEL_PARTICLE_COUNT);
            }
        }
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:packkeeper_satchel", ticking = true)
    public static void packkeeperSatchelVisual(Player player) {
        // Uses the "openPackkeeperSatchel" key, so this visual follows the same gate as the hotkey
        // ability.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "openPackkeeperSatchel")) return;
        // shouldProcessTick with 5 limits how often the effect state is looked at.
        if (!shouldProcessTick(player, 5)) return;
        // The result of m_21023_ for the satchel effect decides the branch below.
        boolean hasPrimed = player.m_21023_(PACKKEEPER_SATCHEL.get());
        if(hasPrimed){
            // When m_21023_ reports the effect, it is applied again with Integer.MAX_VALUE
            // duration and amplifier 0; when it does not, nothing is applied.
            applyPotionEffect(player, PACKKEEPER_SATCHEL.get(), Integer.MAX_VALUE, 0, false, true);
        } else if(hasPrimed) {
            player.m_21195_(PACKKEEPER_SATCHEL.get());
        }
    }
}
