/*
 * Registers a mythic hoglin-jockey familiar and its three mob effects, then runs the three unlock
 * quests and the abilities through Forge event handlers. Quest one checks once per tick interval
 * for a wild hoglin ridden by a piglin, runs a two-boss encounter through WorldBossEncounter, and
 * turns the mount into the familiar once the encounter validates. Quest two counts player kills
 * made in the nether. Quest three takes gifts given to nearby baby piglins and a baby hoglin, then
 * builds a short-lived glowing tower that is recorded in questJockeyTowers until its cleanup task
 * runs. The hotkey ability summons an owned jockey tower on a cooldown, a ticking effect mirrors
 * whether the ability is ready, and an attack handler stops the tower's tagged arrows from hitting
 * their owner or the owner's summons.
 */
package net.eltario.familiarsminecraftpack.familiars.database.mythic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.BrutalBarteringEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.BabyHoglinSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.BabyPiglinSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarHoglinJockey {

    // === Registration ===
    private static final float MENU_SCALE = 30.0f;
    /**
     * Passed with MENU_SCALE into RegisterFamiliarEvent, in that argument order, as the menu
     * display settings.
     */
    private static final int MENU_Y_OFFSET = 68;
    /**
     * The same id is used for registration and as the transform target in the quest one ritual, so
     * changing it here changes both.
     */
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_hoglin_jockey");

    /**
     * Posts a RegisterFamiliarEvent on the mod event bus at whatever moment a caller invokes it;
     * the event bundles the id, entity type, display name, MYTHIC rarity, menu settings, pack
     * name, a single texture and a description key.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_HOGLIN_JOCKEY_ENTITY,
                "The Nether Beast",
                FamiliarRarity.MYTHIC,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_hoglin_jockey.png")),
                "familiar.familiarsminecraftpack.FamiliarHoglinJockey.description"
        ));
    }

    // === Mob Effect Registration ===
    private static final int ABILITY_COLOR_CHARGE = 0x8B0000;
    private static final int ABILITY_COLOR_WARRIOR = 0xFFD700;
    private static final int ABILITY_COLOR_DESTROYER = 0x800080;

    /**
     * The supplier runs when the deferred register creates the effect; brutalBartering reads it
     * through get(), which only works after registration has happened.
     */
    public static final RegistryObject<MobEffect> BRUTAL_BARTERING = ModEffects.MOB_EFFECTS.register("brutal_bartering",
            () -> new BrutalBarteringEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR_CHARGE,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/brutal_bartering.png"), ABILITY_COLOR_CHARGE));

    /**
     * Applied with unlimited duration by netherDiplomacy; nothing else in this class reads it.
     */
    public static final RegistryObject<MobEffect> NETHER_DIPLOMACY = ModEffects.MOB_EFFECTS.register("nether_diplomacy",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR_WARRIOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/nether_diplomacy.png"), ABILITY_COLOR_WARRIOR));

    /**
     * Used as a readiness marker: rampagingDestroyerVisual adds it while the hotkey is off
     * cooldown and takes it away while the cooldown runs.
     */
    public static final RegistryObject<MobEffect> RAMPAGING_DESTROYER = ModEffects.MOB_EFFECTS.register("rampaging_destroyer",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR_DESTROYER,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/rampaging_destroyer.png"), ABILITY_COLOR_DESTROYER));

    // === Quest 1: Wild Jockey Ritual ===
    private static final String QUEST_1_NAME = "wildJockeyRitual";
    /**
     * One validated encounter is enough to fill the quest one tracker.
     */
    private static final int QUEST_1_TARGET = 1;
    private static final int QUEST_1_COLOR = 0x8B0000;
    /**
     * Handed to processDualBossEncounter as its threshold argument.
     */
    private static final float LOW_HP_THRESHOLD = 5.0f;
    /**
     * Duration given to applyGlowingEffect for both mount and rider when the encounter validates.
     */
    private static final int VALIDATION_DURATION = 60;
    /**
     * The {Name} placeholder is left as-is and passed on to the ritual util.
     */
    private static final String QUEST_1_MESSAGE = "The wild jockey submits to your presence. {Name} emerges from the ritual.";

    /**
     * One config object, keyed "hoglin_jockey", is used for both activation and processing, so
     * both calls refer to the same encounter; the hoglin gets the red bar and the piglin the
     * yellow one, and the last two strings are the start and flee messages.
     */
    private static final WorldBossEncounter.DualBossConfig HOGLIN_JOCKEY_CONFIG =
            new WorldBossEncounter.DualBossConfig(
                    "hoglin_jockey",
                    new WorldBossEncounter.BossBarConfig.Builder("Nether Beast - Hoglin")
                            .baseColor(BossEvent.BossBarColor.RED)
                            .build(),
                    new WorldBossEncounter.BossBarConfig.Builder("Nether Beast - Piglin")
                            .baseColor(BossEvent.BossBarColor.YELLOW)
                            .build(),
                    80.0f,
                    40.0f,
                    3.0,
                    48.0,
                    true,
                    true,
                    "A nether beast challenges you! Weaken both mount and rider!",
                    "You fled too far! The nether beast returns to normal..."
            );

    /**
     * Adapter that tells WorldBossEncounter how to locate hoglin mounts and their piglin riders.
     */
    private static final WorldBossEncounter.JockeyFinder<Hoglin, Piglin> HOGLIN_JOCKEY_FINDER =
            new WorldBossEncounter.JockeyFinder<>() {
                @Override
                public List<Hoglin> findNearbyMounts(Player player, net.minecraft.server.level.ServerLevel level, double radius) {
                    // The search centres on the player with the caller's radius; the level
                    // argument is not used.
                    return MethodCreationFactory.findNearbyEntities(player, Hoglin.class, radius);
                }

                @Override
                public Piglin getRider(Hoglin mount) {
                    // A hoglin whose m_20197_ collection is empty yields no rider, so it is never
                    // treated as a jockey.
                    if (mount.m_20197_().isEmpty()) {
                        return null;
                    }
                    // Only the single entity returned by m_146895_ is checked; if it is not a
                    // Piglin the hoglin is rejected in the same way as an empty one.
                    net.minecraft.world.entity.Entity rider = mount.m_146895_();
                    if (rider instanceof Piglin piglin) {
                        return piglin;
                    }
                    return null;
                }

                @Override
                public boolean isValidJockey(Hoglin mount, Piglin rider) {
                    // All pairs are accepted, because getRider has already limited the rider to a
                    // Piglin.
                    return true;
                }
            };

    /**
     * The quest target in the annotation comes from QUEST_1_TARGET, which keeps it equal to the
     * tracker calls below.
     */
    @QuestCategory(value = "combatQuest", titleColor = QUEST_1_COLOR)
    @QuestProgress(targetInt = QUEST_1_TARGET)
    @SubscribeEvent
    public static void wildJockeyRitual(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // Unlike the later quests, this check also receives the tick event; a false result ends
        // the tick before any work is done.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_1_NAME, event)) {
            return;
        }

        // Throttles the whole encounter logic to the ticks the helper accepts for an interval of
        // 10, which keeps entity searches off most ticks.
        if (!MethodCreationFactory.processTickEveryInterval(event, 10)) {
            return;
        }

        // Without a server level there is nothing to spawn or track, so the tick stops here.
        net.minecraft.server.level.ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }

        // Activation runs before processing, so an encounter started on this tick is processed in
        // the same call.
        WorldBossEncounter.checkForDualBossActivation(
                player,
                serverLevel,
                HOGLIN_JOCKEY_CONFIG,
                QUEST_1_NAME,
                HOGLIN_JOCKEY_FINDER
        );

        // The callback runs when the encounter reaches its threshold; returning true marks
        // validation, and returning false when either entity is not a Mob leaves the encounter
        // unfinished.
        WorldBossEncounter.processDualBossEncounter(
                player,
                serverLevel,
                HOGLIN_JOCKEY_CONFIG,
                LOW_HP_THRESHOLD,
                (mount, rider, data, questPlayer, level) -> {
                    if (mount instanceof Mob mountMob && rider instanceof Mob riderMob) {
                        // The same two calls are applied to the mount and the rider, so both end
                        // up in the same state before the effects play.
                        mountMob.m_21557_(true);
                        mount.m_20331_(true);
                        riderMob.m_21557_(true);
                        rider.m_20331_(true);

                        EffectCreationFactory.applyGlowingEffect(mount, VALIDATION_DURATION, 0);
                        EffectCreationFactory.applyGlowingEffect(rider, VALIDATION_DURATION, 0);

                        EffectCreationFactory.createParticleRing(level, mount.m_20182_(),
                                net.minecraft.core.particles.ParticleTypes.f_123745_, 2.0f, 15, 0.5);

                        EffectCreationFactory.createParticleExplosion(level,
                                rider.m_20182_().m_82520_(0, 0.5, 0), net.minecraft.core.particles.ParticleTypes.f_123744_, 8);

                        // Adds one point capped at the target of 1 without completing; completion
                        // is left to the ritual util that follows.
                        FamiliarDataFactory.zTRACKER_NoCompletion(questPlayer, QUEST_1_NAME, 1, QUEST_1_TARGET);

                        // The hoglin mount is the entity transformed, under the ritual tag
                        // "RitualHoglinJockey1", into the familiar named by FAMILIAR_ID.
                        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                                questPlayer,
                                mountMob,
                                QUEST_1_NAME,
                                QUEST_1_TARGET,
                                "RitualHoglinJockey1",
                                FAMILIAR_ID,
                                net.minecraft.core.particles.ParticleTypes.f_123745_,
                                SoundEvents.f_11959_,
                                QUEST_1_MESSAGE
                        );

                        return true;
                    }
                    return false;
                }
        );
    }

    /**
     * Every living death whose level is a ServerLevel is handed over, whatever the entity type;
     * sorting out which deaths belong to an encounter is left to handleEntityDeath.
     */
    @SubscribeEvent
    public static void handleJockeyDeath(LivingDeathEvent event) {
        // Only process on server side
        if (!(event.getEntity().f_19853_ instanceof ServerLevel serverLevel)) {
            return;
        }

        // Use WorldBossEncounter to handle all death cases
        WorldBossEncounter.handleEntityDeath(event, serverLevel);
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:brutal_bartering", amplifier = 0)
    @AbilityFormat(color = ABILITY_COLOR_CHARGE)
    public static void brutalBartering(Player player) {
        // The gate uses the key "brutalBartering", so a familiar that lacks that ability gets no
        // effect.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "brutalBartering")) {
            return;
        }
        // Duration Integer.MAX_VALUE with amplifier 0 matches the annotation, which makes the
        // effect last indefinitely once applied.
        EffectCreationFactory.applyPotionEffect(player, BRUTAL_BARTERING.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // === Quest 2: Nether Carnage ===
    private static final String QUEST_2_NAME = "netherCarnage";
    /**
     * One hundred qualifying kills complete quest two.
     */
    private static final int NETHER_CARNAGE_TARGET = 100;
    private static final int QUEST_2_COLOR = 0xFFD700;

    @QuestCategory(value = "killQuest", titleColor = QUEST_2_COLOR)
    @QuestProgress(targetInt = NETHER_CARNAGE_TARGET)
    @SubscribeEvent
    public static void netherCarnage(LivingDeathEvent event) {
        // Only deaths whose source m_7639_ is a Player count; any other source returns at once.
        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_2_NAME)) {
            return;
        }

        // The kill counts only while the killer is in a biome matched by "nether".
        if (!MethodCreationFactory.isPlayerInBiome(player, "nether")) {
            return;
        }

        // Progress is capped at the target; the particles play at the victim only when the tracker
        // reports a change.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_2_NAME, 1, NETHER_CARNAGE_TARGET);

        if (progressUpdated) {
            net.minecraft.server.level.ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel,
                        event.getEntityLiving().m_20182_().m_82520_(0, 0.5, 0),
                        net.minecraft.core.particles.ParticleTypes.f_123744_, 4);
            }
        }

        // The completion check runs after the increment, so the kill taking progress from 99 to
        // 100 completes the quest; later kills run the check again because progress stays at or
        // above 100.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_2_NAME);
        if (currentProgress >= NETHER_CARNAGE_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_2_NAME, NETHER_CARNAGE_TARGET);
        }
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:nether_diplomacy", amplifier = 0)
    @AbilityFormat(color = ABILITY_COLOR_WARRIOR)
    public static void netherDiplomacy(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "netherDiplomacy")) {
            return;
        }
        EffectCreationFactory.applyPotionEffect(player, NETHER_DIPLOMACY.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // === Quest 3: Savage Tribute ===
    private static final String QUEST_3_NAME = "savageTribute";
    /**
     * Radius used both for counting baby piglins and hoglins and for choosing which flagged
     * piglins are discarded.
     */
    private static final double ENTITY_DETECTION_RADIUS = 8.0;
    private static final int QUEST_3_COLOR = ABILITY_COLOR_DESTROYER;
    /**
     * Maps a player's UUID to the UUID of their quest tower hoglin; the entry is written when the
     * tower spawns and removed by its 70-tick cleanup, and a second tower overwrites the first
     * entry.
     */
    private static final Map<UUID, UUID> questJockeyTowers = new HashMap<>();

    // === Rampaging Destroyer (Jockey Tower Hotkey) ===
    private static final int DESTROYER_COOLDOWN_TICKS = 200;

    /**
     * Target 4 is three piglin gifts plus the final hoglin gift.
     */
    @QuestCategory(value = "interactQuest", titleColor = QUEST_3_COLOR)
    @QuestProgress(targetInt = 4)
    @SubscribeEvent
    public static void savageTribute(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_3_NAME)) {
            return;
        }

        net.minecraft.server.level.ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }

        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        net.minecraft.world.entity.Entity target = event.getTarget();

        // All baby piglins and hoglins within 8 blocks are counted, flagged or not.
        List<Piglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(player, Piglin.class, ENTITY_DETECTION_RADIUS);
        List<Piglin> babyPiglins = nearbyPiglins.stream().filter(Piglin::m_6162_).toList();

        List<Hoglin> nearbyHoglins = MethodCreationFactory.findNearbyEntities(player, Hoglin.class, ENTITY_DETECTION_RADIUS);
        List<Hoglin> babyHoglins = nearbyHoglins.stream().filter(AgeableMob::m_6162_).toList();

        // Required on every interaction, even for the piglin gifts: with only two baby piglins
        // nearby, or no baby hoglin, nothing happens and the interaction goes ahead normally.
        if (babyPiglins.size() < 3 || babyHoglins.isEmpty()) {
            return;
        }

        if (target instanceof Piglin piglin && piglin.m_6162_() && heldItem.m_150930_(Items.f_41912_)) {
            // The "ReceivedGoldBlock" flag makes each baby piglin count once; giving to the same
            // piglin again keeps the item and does not cancel the event.
            if (!piglin.getPersistentData().m_128441_("ReceivedGoldBlock")) {
                MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
                piglin.getPersistentData().m_128379_("ReceivedGoldBlock", true);

                // One point per new piglin, capped at 4; the particles and sound play only when
                // the tracker changed.
                boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_3_NAME, 1, 4);
                if (progressUpdated) {
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                            piglin.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_175828_, 10);
                    MethodCreationFactory.playSound(player, SoundEvents.f_12238_, 1.0f, 1.2f);
                }

                // Cancelling with SUCCESS keeps the default interaction with the target from
                // running after the gift.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        } else if (target instanceof Hoglin hoglin && hoglin.m_6162_() && heldItem.m_150930_(Items.f_42686_)) {
            // The hoglin gift needs progress of at least 3; with less, the item is kept, no flag
            // is set and the event is not cancelled.
            if (!hoglin.getPersistentData().m_128441_("ReceivedNetherStar")) {
                int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_3_NAME);

                if (currentProgress >= 3) {
                    MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
                    hoglin.getPersistentData().m_128379_("ReceivedNetherStar", true);

                    // Gives the fourth point; completion waits for the tower cleanup task.
                    FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_3_NAME, 1, 4);

                    // Only piglins found in the 8-block list that carry the gift flag are
                    // discarded; unflagged ones stay in the world.
                    for (Piglin babyPiglin : babyPiglins) {
                        if (babyPiglin.getPersistentData().m_128441_("ReceivedGoldBlock")) {
                            babyPiglin.m_142687_(Entity.RemovalReason.DISCARDED);
                        }
                    }
                    // The real baby hoglin is removed, and the display tower spawns at its last
                    // position.
                    hoglin.m_142687_(Entity.RemovalReason.DISCARDED);

                    spawnGlowingJockeyTower(serverLevel, player, hoglin.m_20182_());

                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                }
            }
        }
    }

    /**
     * Builds a display-only tower: a glowing hoglin with boss bar and AI off, plus up to three
     * glowing piglins holding plain crossbows; they are mounted after 10 ticks, and the tower is
     * removed and the quest checked for completion after 70 ticks.
     */
    private static void spawnGlowingJockeyTower(net.minecraft.server.level.ServerLevel level, Player player, Vec3 position) {
        BabyHoglinSummonEntity glowingHoglin = ModEntityTypes.BABY_HOGLIN_SUMMON_ENTITY.get().m_20615_(level);
        // If creation fails, nothing is spawned or recorded and no completion task is scheduled,
        // although quest progress was already increased by the caller.
        if (glowingHoglin == null) {
            return;
        }

        glowingHoglin.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        glowingHoglin.disableBossBarAndAI();

        EffectCreationFactory.applyGlowingEffect(glowingHoglin, Integer.MAX_VALUE, 0);
        level.m_7967_(glowingHoglin);

        // Each of the three attempts is skipped on a null result, so fewer than three piglins can
        // appear.
        for (int i = 0; i < 3; i++) {
            BabyPiglinSummonEntity glowingPiglin = ModEntityTypes.BABY_PIGLIN_SUMMON_ENTITY.get().m_20615_(level);
            if (glowingPiglin != null) {
                glowingPiglin.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
                glowingPiglin.disableAI();
                EffectCreationFactory.applyGlowingEffect(glowingPiglin, Integer.MAX_VALUE, 0);

                ItemStack enchantedCrossbow = new ItemStack(Items.f_42717_);
                glowingPiglin.m_8061_(EquipmentSlot.MAINHAND, enchantedCrossbow);

                level.m_7967_(glowingPiglin);

            }
        }

        // Recorded only after the hoglin has been added, keyed by the player's UUID.
        questJockeyTowers.put(player.m_142081_(), glowingHoglin.m_142081_());

        // After 10 ticks, every BabyPiglinSummonEntity within 5 blocks of the player, not of the
        // hoglin, is seated on the glowing hoglin; tower piglins further than that from the player
        // are not seated.
        level.m_142572_().m_6937_(new TickTask(10, () -> {
            List<BabyPiglinSummonEntity> nearbyGlowingPiglins = MethodCreationFactory.findNearbyEntities(player,
                    BabyPiglinSummonEntity.class, 5.0);
            for (BabyPiglinSummonEntity piglin : nearbyGlowingPiglins) {
                piglin.m_7998_(glowingHoglin, true);
            }

            EffectCreationFactory.createParticleExplosion(level,
                    glowingHoglin.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123755_, 30);
            MethodCreationFactory.playSound(player, SoundEvents.f_11956_, 1.0f, 0.8f);
        }));

        // Sixty ticks after mounting, the passengers and the hoglin are discarded, completion is
        // checked against 4, effects play at the hoglin's last position, and the map entry is
        // removed.
        level.m_142572_().m_6937_(new TickTask(70, () -> {
            for (net.minecraft.world.entity.Entity passenger : glowingHoglin.m_20197_()) {
                passenger.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            glowingHoglin.m_142687_(Entity.RemovalReason.DISCARDED);

            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_3_NAME, 4);

            EffectCreationFactory.createParticleExplosion(level,
                    glowingHoglin.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123813_, 20);
            MethodCreationFactory.playSound(player, SoundEvents.f_11913_, 1.0f, 1.0f);

            questJockeyTowers.remove(player.m_142081_());
        }));
    }

    /**
     * The cooldown in the annotation mirrors DESTROYER_COOLDOWN_TICKS, and the primed link names
     * rampagingDestroyerVisual, which shares the "rampagingDestroyer" key.
     */
    @AbilityCategory(value = "hotkey", cooldown = DESTROYER_COOLDOWN_TICKS)
    @LinkedAbilities(primed = "rampagingDestroyerVisual")
    @AbilityFormat(color = ABILITY_COLOR_DESTROYER)
    public static void rampagingDestroyer(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "rampagingDestroyer")) {
            return;
        }

        // While on cooldown, only the message is shown; nothing is spawned and the cooldown is not
        // restarted.
        if (CooldownFactory.isOnCooldown(player, "rampagingDestroyer")) {
            MethodCreationFactory.displayPlayerMessage(player, "Jockey tower cooling down...", ChatFormatting.RED);
            return;
        }

        net.minecraft.server.level.ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel != null) {
            // The spawn point comes from the raycast helper using these arguments, with 16.0
            // matching the preview range used in rampagingDestroyerVisual.
            Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player,
                    16.0, 4.0, 0.5);

            // Summoning first dismisses the player's existing tower, so repeated use replaces the
            // tower rather than stacking them.
            summonJockeyTower(serverLevel, player, spawnPos);

            EffectCreationFactory.createExpandingWaveEffect(serverLevel, spawnPos,
                    net.minecraft.core.particles.ParticleTypes.f_123744_,
                    8.0f, 12, 1.0, 0.6f, 0.15f);

            EffectCreationFactory.createParticleExplosion(serverLevel,
                    spawnPos.m_82520_(0, 1.0, 0), net.minecraft.core.particles.ParticleTypes.f_123755_, 20);
        }

        // The sounds, message and cooldown run even when no server level was found, in which case
        // the cooldown starts with no tower spawned.
        MethodCreationFactory.playSound(player, SoundEvents.f_11957_, 1.5f, 0.8f);
        MethodCreationFactory.playSound(player, SoundEvents.f_12240_, 1.0f, 1.2f);

        MethodCreationFactory.displayPlayerMessage(player, "JOCKEY TOWER SUMMONED!", ChatFormatting.DARK_RED);

        CooldownFactory.setCooldown(player, "rampagingDestroyer", DESTROYER_COOLDOWN_TICKS);
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:rampaging_destroyer", amplifier = 0, ticking = true)
    @AbilityFormat(color = ABILITY_COLOR_DESTROYER)
    public static void rampagingDestroyerVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "rampagingDestroyer")) {
            return;
        }

        if (!MethodCreationFactory.shouldProcessTick(player, 1)) {
            return;
        }

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "rampagingDestroyer");
        boolean hasEffect = player.m_21023_(RAMPAGING_DESTROYER.get());

        // The effect follows readiness: it is added when off cooldown and missing, and removed
        // when on cooldown and present; the other two cases are left alone, so it is not reapplied
        // every tick.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, RAMPAGING_DESTROYER.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(RAMPAGING_DESTROYER.get());
        }

        // While the hotkey is ready, the server side shows the spawn-location preview with the
        // same 16-block range the hotkey uses.
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(player, 16.0, 0.5);
        }
    }

    /**
     * Searches 100 blocks around the player for summon hoglins owned by the player, discards their
     * piglin passengers and then the hoglin, then discards any owned piglins still standing on
     * their own; the owner check runs as player.equals(owner), so a null owner never matches.
     */
    private static void dismissExistingJockeyTower(net.minecraft.server.level.ServerLevel level, Player player) {
        List<BabyHoglinSummonEntity> hoglins = MethodCreationFactory.findNearbyEntities(player,
                BabyHoglinSummonEntity.class, 100.0);
        for (BabyHoglinSummonEntity hoglin : hoglins) {
            if (player.m_142081_().equals(hoglin.getOwnerUUID())) {
                for (net.minecraft.world.entity.Entity passenger : hoglin.m_20197_()) {
                    if (passenger instanceof BabyPiglinSummonEntity) {
                        passenger.m_142687_(Entity.RemovalReason.DISCARDED);
                    }
                }
                hoglin.m_142687_(Entity.RemovalReason.DISCARDED);
            }
        }

        List<BabyPiglinSummonEntity> piglins = MethodCreationFactory.findNearbyEntities(player,
                BabyPiglinSummonEntity.class, 100.0);
        for (BabyPiglinSummonEntity piglin : piglins) {
            if (player.m_142081_().equals(piglin.getOwnerUUID())) {
                piglin.m_142687_(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    /**
     * Dismiss runs first, which leaves at most one owned tower within 100 blocks after each
     * summon.
     */
    private static void summonJockeyTower(net.minecraft.server.level.ServerLevel level, Player player, Vec3 spawnPos) {
        dismissExistingJockeyTower(level, player);

        BabyHoglinSummonEntity babyHoglin = ModEntityTypes.BABY_HOGLIN_SUMMON_ENTITY.get().m_20615_(level);
        if (babyHoglin == null) {
            return;
        }

        // Only the hoglin is moved to a safe spot; the piglins spawn at the raw spawnPos and reach
        // the hoglin when they are mounted.
        Vec3 safeSpawnPos = babyHoglin.findSafeSpawnLocation(player, spawnPos, 3.0, 5);
        babyHoglin.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);
        babyHoglin.initializeSummon(player);
        level.m_7967_(babyHoglin);

        List<BabyPiglinSummonEntity> piglins = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BabyPiglinSummonEntity babyPiglin = ModEntityTypes.BABY_PIGLIN_SUMMON_ENTITY.get().m_20615_(level);
            if (babyPiglin != null) {
                babyPiglin.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);

                ItemStack enchantedCrossbow = new ItemStack(Items.f_42717_);
                // Enchantment levels 3, 1, 2 and 3 are written onto the crossbow through
                // EnchantmentHelper before it is equipped.
                Map<Enchantment, Integer> enchantments = new java.util.HashMap<>();
                enchantments.put(Enchantments.f_44960_, 3);
                enchantments.put(Enchantments.f_44959_, 1);
                enchantments.put(Enchantments.f_44961_, 2);
                enchantments.put(Enchantments.f_44986_, 3);
                EnchantmentHelper.m_44865_(enchantments, enchantedCrossbow);

                babyPiglin.m_8061_(EquipmentSlot.MAINHAND, enchantedCrossbow);
                babyPiglin.m_21409_(EquipmentSlot.MAINHAND, 0f);

                // The owner is set after equipping and before the entity enters the level, so
                // dismissExistingJockeyTower and the arrow handler can match it against the
                // player.
                babyPiglin.initializeSummon(player);

                level.m_7967_(babyPiglin);
                // Keeping the spawned piglins in a list makes the delayed task seat exactly these
                // piglins, unlike the radius search used for the quest tower.
                piglins.add(babyPiglin);
            }
        }

        // All entities are added to the level right away, and the piglins are seated on the hoglin
        // 10 ticks later.
        level.m_142572_().m_6937_(new TickTask(10, () -> {
            for (BabyPiglinSummonEntity piglin : piglins) {
                piglin.m_7998_(babyHoglin, true);
            }
        }));

        EffectCreationFactory.createParticleExplosion(level,
                spawnPos.m_82520_(0, 1.0, 0), net.minecraft.core.particles.ParticleTypes.f_123744_, 15);
    }

    /**
     * Cancels an attack made by an arrow tagged with "BabyPiglinOwnerUUID" when the target is that
     * owner or one of that owner's familiar summons.
     */
    @SubscribeEvent
    public static void onArrowDamage(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof LivingEntity target)) {
            return;
        }

        net.minecraft.world.entity.Entity directEntity = event.getSource().m_7640_();

        if (!(directEntity instanceof AbstractArrow arrow)) {
            return;
        }

        // Arrows without the UUID tag are left alone, so normal arrows are unaffected.
        if (!arrow.getPersistentData().m_128403_("BabyPiglinOwnerUUID")) {
            return;
        }

        UUID arrowOwnerUUID = arrow.getPersistentData().m_128342_("BabyPiglinOwnerUUID");

        if (target instanceof Player player) {
            // The tagged owner never takes damage from their own tower's arrows.
            if (player.m_142081_().equals(arrowOwnerUUID)) {
                event.setCanceled(true);
                return;
            }
        }

        if (FamiliarSummonHandler.hasFamiliarSummonData(target)) {
            UUID targetOwnerUUID = FamiliarSummonHandler.getOwnerUUID(target);
            // A summon with a null owner is not protected; only an exact UUID match cancels the
            // hit.
            if (targetOwnerUUID != null && targetOwnerUUID.equals(arrowOwnerUUID)) {
                event.setCanceled(true);
            }
        }
    }
}
