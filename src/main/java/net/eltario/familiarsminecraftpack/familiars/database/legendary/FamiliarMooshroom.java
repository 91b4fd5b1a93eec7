/*
 * Registers a legendary familiar and defines three quests, the abilities they unlock and an
 * item-consumption handler, all tied to the Forge event bus and to annotation metadata that the
 * familiar framework reads. The feed quest counts interactions with plain cows in biomes whose
 * path contains "mushroom"; at 64 the cow is replaced by a MushroomCow that the ritual helper
 * turns into the familiar. The damage quest counts distinct targets hit while Touch of Shroom is
 * active, keeping their UUIDs in the player's persistent data. The death quest counts deaths on
 * one block type and, at 10, re-kills the player with a custom damage source. The hotkey ability
 * creates a tagged item; the consumption handler recognises that tag, and a ticking companion
 * keeps a marker effect in step with the hotkey's cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database.legendary;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.legendary.FungalFortificationEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.legendary.TouchOfShroomEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.event.CustomDamageSourceEvents;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.constructors.QuestConstructors;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * The familiarID string here must name the same familiar as FAMILIAR_ID below, since the
 * annotation and the registration event refer to one familiar by these two values.
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_mooshroom",
        xpLevelCost = 60
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarMooshroom {

    // Configuration Constants
    private static final float MENU_SCALE = 30.0f;
    private static final int MENU_Y_OFFSET = 60;
    /**
     * Passed both to the registration event and to the ritual helper, so the quest completion and
     * the registered familiar point at the same ID.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_mooshroom");
    /**
     * Used as both colour arguments of the two slot effects and as the label colour of their
     * abilities; as a compile-time constant it can appear inside annotations.
     */
    private static final int ABILITY_COLOR = 0x8B4513;

    /**
     * Compile-time constant so the quest annotations can use it as titleColor.
     */
    private static final int QUEST_COLOR = 0xCD5C5C;

    /**
     * Posts one RegisterFamiliarEvent on the mod event bus with the ID, entity type, display name,
     * rarity, menu scale and offset, pack name, a single texture and a description key. It depends
     * on FMLJavaModLoadingContext.get() yielding the mod's bus, which ties the call to mod
     * loading.
     */
    public static void register() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        eventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_MOOSHROOM_ENTITY,
                "Moocelium",
                FamiliarRarity.LEGENDARY,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_mooshroom.png")),
                "familiar.familiarsminecraftpack.FamiliarMooshroom.description"
        ));
    }

    // Ability effects
    public static final RegistryObject<MobEffect> DIVINE_AMBROSIA =
            ModEffects.MOB_EFFECTS.register("divine_ambrosia",
                    () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xFFD700,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/divine_ambrosia.png"), 0xFFD700));

    /**
     * These effect suppliers run only when the effect registry is populated, so the ability
     * methods below may call get() only after registration has finished.
     */
    public static final RegistryObject<MobEffect> TOUCH_OF_SHROOM =
            ModEffects.MOB_EFFECTS.register("touch_of_shroom",
                    () -> new TouchOfShroomEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/touch_of_shroom.png"), ABILITY_COLOR));

    // Ability effect linked
    public static final RegistryObject<MobEffect> FUNGAL_FORTIFICATION =
            ModEffects.MOB_EFFECTS.register("fungal_fortification",
                    () -> new FungalFortificationEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/fungal_fortification.png"), ABILITY_COLOR));

    // Primary Ability
    private static final String SHROOM_TOUCHED_QUEST = "shroomTouched";
    /**
     * Each qualifying interaction adds 1, so 64 separate interactions are needed.
     */
    private static final int SHROOM_TOUCHED_TARGET = 64;

    /**
     * Feed quest handler: on an interaction it filters target, held item and biome in that order,
     * records one step, shows feedback, and on reaching the target spawns the ritual mob. Any
     * early return leaves the interaction uncancelled.
     */
    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 60
    )
    @QuestCategory(value = "feedQuest",
            titleColor = QUEST_COLOR
    )
    @QuestProgress(currentInt = 0, targetInt = SHROOM_TOUCHED_TARGET)
    @SubscribeEvent
    public static void shroomTouched(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        if (FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, SHROOM_TOUCHED_QUEST) == false) {
            return;
        }

        // MushroomCow is a subclass of Cow, so it has to be excluded explicitly or mooshrooms
        // would count too.
        if (!(event.getTarget() instanceof Cow cow) || cow instanceof MushroomCow) {
            return;
        }

        // Also requires the event's hand to equal the hand m_7655_ reports, so an interaction
        // dispatched for the other hand is not counted a second time.
        if (!isValidHeldItem(player, event)) return;

        // Biome check
        if (!player.f_19853_.m_204166_(player.m_142538_()).m_203543_().orElseThrow().m_135782_().m_135815_().contains("mushroom")) {
            MethodCreationFactory.displayPlayerMessage(player, "The cow must be in a Mushroom Biome!", ChatFormatting.RED);
            return;
        }

        // Update quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                SHROOM_TOUCHED_QUEST,
                1,
                SHROOM_TOUCHED_TARGET
        );

        // When the tracker refuses the step, no particles, item change, message or cancel happen.
        if (!progressUpdated) return;

        // Visual effects using factory
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // A null level only skips the particles; the rest of the step still runs.
        if (serverLevel != null) {
            EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    cow.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123757_,
                    6
            );
        }

        // Runs only after the step was recorded, on the same stack isValidHeldItem inspected.
        player.m_21205_().m_41774_(1);
        player.m_5661_(
                new TextComponent("The cow absorbs the mycelium...").m_130940_(ChatFormatting.LIGHT_PURPLE),
                true
        );

        // Check completion and trigger ritual
        int currentProgress = QuestConstructors.getQuestProgressForActions(player, SHROOM_TOUCHED_QUEST);
        // With progress 63, this interaction makes it 64 and the ritual starts; the >= test also
        // fires if progress somehow went past the target.
        if (currentProgress >= SHROOM_TOUCHED_TARGET) {
            // The original cow is removed before the replacement is created at its coordinates. If
            // creation returns null or the level is null, the cow stays removed and nothing
            // replaces it.
            cow.m_146870_();

            MushroomCow ritualMooshroom = EntityType.f_20504_.m_20615_(player.f_19853_);
            if (ritualMooshroom != null && serverLevel != null) {
                ritualMooshroom.m_6034_(cow.m_20185_(), cow.m_20186_(), cow.m_20189_());
                player.f_19853_.m_7967_(ritualMooshroom);
                // The helper receives the quest key and target again, presumably to re-check
                // progress before it transforms the spawned mob using the given name, ID,
                // particle, sound and message suffix.
                RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                        player,
                        ritualMooshroom,
                        SHROOM_TOUCHED_QUEST,
                        SHROOM_TOUCHED_TARGET,
                        "RitualMooshroom",
                        FAMILIAR_ID,
                        ParticleTypes.f_123757_,
                        SoundEvents.f_12071_,
                        " consumed the mycelium!"
                );
            }
        }

        // Reached only when the interaction counted, so the vanilla interaction is suppressed just
        // for successful steps.
        event.setCanceled(true);
    }

    /**
     * True only when the stack m_21205_ returns has item Items.f_42093_ and the event's hand
     * matches m_7655_.
     */
    private static boolean isValidHeldItem(Player player, PlayerInteractEvent.EntityInteract event) {
        ItemStack held = player.m_21205_();
        return held.m_41720_() == Items.f_42093_ && event.getHand() == player.m_7655_();
    }

    /**
     * Slot 1 ability: once the framework's ability checks pass, applies Touch of Shroom with
     * duration Integer.MAX_VALUE and amplifier 0. The annotation's effect ID matches the
     * "touch_of_shroom" registration.
     */
    @FamiliarsDefinition(
            abilitySlot = 1
    )
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:touch_of_shroom", amplifier = 0)
    @AbilityFormat(targetString = "Touch of Shroom", color = ABILITY_COLOR)
    public static void touchOfShroom(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "touchOfShroom")) {
            return;
        }

        EffectCreationFactory.applyPotionEffect(
                player,
                TOUCH_OF_SHROOM.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }

    // Secondary ability
    private static final String TOXIC_DISSEMINATION_QUEST = "toxicDissemination";
    /**
     * Thirty distinct entities are needed, since each UUID can count once.
     */
    private static final int TOXIC_DISSEMINATION_TARGET = 30;
    /**
     * Key of the nested compound, under "FamiliarQuestData", that maps target UUID strings to
     * true.
     */
    private static final String POISONED_ENTITIES_KEY = "PoisonedEntities";

    /**
     * Damage quest handler: counts a hit only when a player, who has Touch of Shroom active,
     * strikes a living target that does not yet carry MobEffects.f_19614_ and has not been counted
     * before.
     */
    @FamiliarsDefinition(
            questUnlocksSlot = 2,
            xpLevelCost = 30,
            slotUnlockedByDefault = false
    )
    @QuestCategory(value = "damageQuest",
            titleColor = QUEST_COLOR
    )
    @QuestProgress(currentInt = 0, targetInt = TOXIC_DISSEMINATION_TARGET)
    @SubscribeEvent
    public static void toxicDissemination(LivingHurtEvent event) {
        // The player is taken from m_7639_ of the damage source; hurt events from any other source
        // are ignored.
        if (!(event.getSource().m_7639_() instanceof Player player) ||
                !(event.getEntity() instanceof LivingEntity target)) return;

        if (FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, TOXIC_DISSEMINATION_QUEST) == false) {
            return;
        }

        // Links the quest to the slot 1 ability: without Touch of Shroom no hit counts.
        if (!player.m_21023_(TOUCH_OF_SHROOM.get())) return;
        if (target.m_21023_(MobEffects.f_19614_)) return;

        CompoundTag playerData = player.getPersistentData();
        CompoundTag questData = playerData.m_128469_("FamiliarQuestData");
        CompoundTag poisonedEntities = questData.m_128469_(POISONED_ENTITIES_KEY);
        String entityUUID = target.m_142081_().toString();

        // Duplicates stop here, so hitting the same entity again never adds progress, even after
        // its effect ends.
        if (poisonedEntities.m_128441_(entityUUID)) return;

        // The UUID is marked before the tracker runs, so if the tracker refuses the step the
        // entity is still marked and can't count later.
        poisonedEntities.m_128379_(entityUUID, true);
        // Writing both nested compounds back under their keys makes the new marker reach the
        // persistent data whether the lookups returned stored compounds or new ones.
        questData.m_128365_(POISONED_ENTITIES_KEY, poisonedEntities);
        playerData.m_128365_("FamiliarQuestData", questData);

        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                TOXIC_DISSEMINATION_QUEST,
                1,
                TOXIC_DISSEMINATION_TARGET
        );

        // Particles and the completion check happen only for a step the tracker accepted.
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        target.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123757_,
                        4
                );
            }

            // Check completion
            int currentProgress = QuestConstructors.getQuestProgressForActions(player, TOXIC_DISSEMINATION_QUEST);
            // Trigger completion check
            if (currentProgress >= TOXIC_DISSEMINATION_TARGET) {
                // Called when progress reaches 30, e.g. on the thirtieth distinct target.
                QuestConstructors.manualCompletionTrackerCheck(
                        player, TOXIC_DISSEMINATION_QUEST, TOXIC_DISSEMINATION_TARGET
                );
            }
        }
    }

    // Secondary ability linked
    @FamiliarsDefinition(
            abilitySlot = 2,
            slotUnlockedByDefault = false
    )
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:fungal_fortification", amplifier = 0)
    @AbilityFormat(targetString = "Fungal Fortification", color = ABILITY_COLOR)
    public static void fungalFortification(Player player) {
        // Slot 2 ability: same pattern as touchOfShroom, applying Fungal Fortification for
        // Integer.MAX_VALUE ticks at amplifier 0.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "fungalFortification")) {
            return;
        }

        EffectCreationFactory.applyPotionEffect(
                player,
                FUNGAL_FORTIFICATION.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }

    // Tertiary Ability
    private static final String CYCLE_OF_SPORES_QUEST = "cycleOfSpores";
    /**
     * Ten qualifying deaths complete the quest.
     */
    private static final int CYCLE_OF_SPORES_TARGET = 10;

    @FamiliarsDefinition(
            questUnlocksSlot = 3,
            xpLevelCost = 30,
            slotUnlockedByDefault = false
    )
    @QuestCategory(value = "deathQuest",
            titleColor = QUEST_COLOR
    )
    @QuestProgress(currentInt = 0, targetInt = CYCLE_OF_SPORES_TARGET)
    @SubscribeEvent
    public static void cycleOfSpores(LivingDeathEvent event) {
        // Only the deaths of players count; deaths of other entities are ignored.
        if (!(event.getEntity() instanceof Player player)) return;

        if (FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, CYCLE_OF_SPORES_QUEST) == false) {
            return;
        }

        // Get block directly under player
        BlockPos posBelow = player.m_142538_().m_7495_();
        // The block is read one position below the player's block position at the moment of death.
        Block blockBelow = player.f_19853_.m_8055_(posBelow).m_60734_();

        // Only proceed if on mycelium
        if (blockBelow != Blocks.f_50195_) return;

        // Update quest progress since all other checks passed
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                CYCLE_OF_SPORES_QUEST,
                1,
                CYCLE_OF_SPORES_TARGET
        );

        // A refused step ends here without particles or a completion check.
        if (!progressUpdated) return;

        // Visual effects using factory
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel != null) {
            EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    player.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123746_,
                    8
            );
        }

        // Get current progress and check for completion
        int currentProgress = QuestConstructors.getQuestProgressForActions(player, CYCLE_OF_SPORES_QUEST);

        // Trigger completion if enough progress
        if (currentProgress >= CYCLE_OF_SPORES_TARGET) {
            // Set completion flag and trigger consumption death
            QuestConstructors.manualCompletionTrackerCheck(player, CYCLE_OF_SPORES_QUEST, CYCLE_OF_SPORES_TARGET);
            // Completion is recorded first, then the vanilla death is cancelled so it can be
            // replaced by a death with the custom source.
            event.setCanceled(true);
            // Health is restored above zero so the re-dealt damage is accepted.
            player.m_21153_(1.0f);
            // Float.MAX_VALUE damage from DamageSourceMyceliumConsumption ends the life that was
            // restored just above. That death raises this handler again, after completion was
            // already recorded.
            player.m_6469_(new CustomDamageSourceEvents.DamageSourceMyceliumConsumption(player), Float.MAX_VALUE);
        }
    }

    // Tertiary Ability Linked
    private static final int AMBROSIA_COOLDOWN = 1200;
    private static final int AMBROSIA_COLOR = 0xFFD700;
    /**
     * Boolean tag key that separates the generated item from ordinary items of the same type.
     */
    private static final String AMBROSIA_TAG = "FamiliarAmbrosia";
    /**
     * Slot 3 hotkey ability: once the checks pass, builds a stack of Items.f_42400_ with
     * enchantment Enchantments.f_44986_ at level 1, the AMBROSIA_TAG flag and a display name. It
     * passes the stack to the player's m_150109_().m_36054_. The framework's cooldown is read by
     * ambrosiaVisual.
     */
    @FamiliarsDefinition(
            abilitySlot = 3,
            slotUnlockedByDefault = false
    )
    @AbilityCategory(value = "hotkey", cooldown = AMBROSIA_COOLDOWN)
    @LinkedAbilities(primed = "ambrosiaVisual")
    @AbilityFormat(targetString = "Divine Ambrosia", color = AMBROSIA_COLOR)
    public static void divineAmbrosia(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "divineAmbrosia")) {
            return;
        }

        ItemStack ambrosia = new ItemStack(Items.f_42400_);

        ambrosia.m_41663_(Enchantments.f_44986_, 1);

        CompoundTag tag = ambrosia.m_41784_();
        tag.m_128379_(AMBROSIA_TAG, true);

        CompoundTag display = new CompoundTag();
        // The name is stored as a JSON text component: gold, not italic.
        display.m_128359_("Name", "{\"text\":\"Divine Ambrosia\",\"color\":\"gold\",\"italic\":false}");
        tag.m_128365_("display", display);

        player.m_150109_().m_36054_(ambrosia);
    }

    /**
     * Ticking companion linked as the primed ability of divineAmbrosia: it shows the Divine
     * Ambrosia effect while the hotkey is ready and removes it while it cools down.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:divine_ambrosia", ticking = true)
    public static void ambrosiaVisual(Player player) {
        // Uses the divineAmbrosia key, so the marker follows the same ability checks as the
        // hotkey.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "divineAmbrosia")) {
            return;
        }
        // Work is throttled through shouldProcessTick with an interval of 5.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "divineAmbrosia");
        boolean hasEffect = player.m_21023_(DIVINE_AMBROSIA.get());

        // Of the four cooldown and effect combinations, only these two change anything. Ready
        // without the effect adds it; cooling down with the effect removes it. The other two are
        // already consistent.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(
                    player,
                    DIVINE_AMBROSIA.get(),
                    Integer.MAX_VALUE,
                    0,
                    false,
                    true
            );
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(DIVINE_AMBROSIA.get());
        }
    }

    /**
     * Runs after any living entity finishes using an item; it acts only for players, only for
     * Items.f_42400_, and only when the stack carries the true AMBROSIA_TAG flag.
     */
    @SubscribeEvent
    public static void onAmbrosiaConsumption(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;

        ItemStack consumedItem = event.getItem();

        if (consumedItem.m_41720_() != Items.f_42400_) return;

        // The tag can be null for a plain stack, which is why it is checked before the flag is
        // read.
        CompoundTag tag = consumedItem.m_41783_();
        if (tag != null && tag.m_128471_(AMBROSIA_TAG)) {
            // Health is set to the value m_21233_ returns, and the two m_36324_ setters receive
            // the fixed values 20 and 20.0f.
            player.m_21153_(player.m_21233_());
            player.m_36324_().m_38705_(20);
            player.m_36324_().m_38717_(20.0f);
        }
    }
}
