/*
 * Defines a rare goat familiar with two quests and two abilities. Most of them are static Forge
 * event handlers or methods that take a player, and they share state through a static provocation
 * map and FamiliarSequenceProcessor.activeSequences. The pilgrimage quest records the highest
 * floored elevation a player reaches while an adult pilgrim goat is close by, and it runs a ritual
 * transform once 120 is reached. The ramming quest counts damage dealt by goats and pushes nearby
 * goats into ramming the player. The horn charge runs as a per-player sequence state, first a
 * freeze phase and then a tracking phase, which ends on contact, a block hit, distance travelled
 * or the step limit.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.EntityDamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.MountainLandingEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsreimaginedapi.network.ModNetworking;
import net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket;

/**
 * Every member is static, so all players share the handlers and lastProvocationTime. register()
 * must run before the horn charge can advance, because it installs the "headbuttCharge" sequence
 * processor.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_goat", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarGoat {
    private static final float MENU_SCALE = 30.0F;
    private static final int MENU_Y_OFFSET = 60;
    /**
     * The same id is posted in register() and passed to the ritual transform in
     * goatHerdsPilgrimage, so the quest turns a goat into the familiar that was registered here.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_goat");
    private static final int ABILITY_COLOR = 9127187;
    /**
     * Posts the familiar's definition on the mod event bus and binds the "headbuttCharge" key to
     * processHeadbuttCharge. startHeadbuttChargeSequence stores its state under that same key.
     */
    public static void register() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        eventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_GOAT_ENTITY,
            "Mountain's Fury",
            FamiliarRarity.RARE,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_goat.png")),
            "familiar.familiarsminecraftpack.FamiliarGoat.description"
        ));
        // The processor lambda returns whether the sequence should keep running: false for a state
        // of another type, otherwise the opposite of isComplete after one step. Example: with 20
        // freeze and 20 track ticks and step 39, the call moves step to 40, isComplete becomes
        // true and false is returned.
        FamiliarSequenceProcessor.registerSequence("headbuttCharge", (player, state) -> {
            if (!(state instanceof HeadbuttChargeState)) return false;
            processHeadbuttCharge(player, (HeadbuttChargeState) state);
            return !((HeadbuttChargeState) state).isComplete();
        });
    }
    /**
     * The effect is built lazily by the supplier, so MOUNTAIN_LANDING.get() is only usable once
     * registration has run. mountainLanding relies on this.
     */
    public static final RegistryObject<MobEffect> MOUNTAIN_LANDING = ModEffects.MOB_EFFECTS.register("mountain_landing",
        () -> new MountainLandingEffect(
            MobEffectCategory.BENEFICIAL,
            ABILITY_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/mountain_landing.png"),
            ABILITY_COLOR
        ));
    /**
     * Toggled by hornChargeVisual to show whether the horn charge is off cooldown.
     */
    public static final RegistryObject<MobEffect> HORN_CHARGE = ModEffects.MOB_EFFECTS.register("horn_charge",
        () -> new BaseEmptyEffect(
            MobEffectCategory.BENEFICIAL,
            12294502,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/horn_charge.png"),
            12294502
        ));
    private static final String QUEST_1_NAME = "goatHerdsPilgrimage";
    private static final int PILGRIMAGE_TARGET_LEVEL = 120;
    private static final int QUEST_1_COLOR = 9127187;
    /**
     * Passed to processTickEveryInterval, so the pilgrimage check runs at most on every 20th tick
     * of each player rather than on every tick.
     */
    private static final int PILGRIMAGE_CHECK_INTERVAL = 20;
    private static final double PILGRIMAGE_TRACK_RADIUS = 12.0;
    /**
     * Compared against m_20280_ as the squared value 25, so the distance check never takes a
     * square root.
     */
    private static final double PILGRIMAGE_PROXIMITY_RADIUS = 5.0;
    private static final String PILGRIMAGE_TAG = "PilgrimageGoat";
    private static final String PILGRIMAGE_QUEST_ID = "goat_herds_pilgrimage";
    private static final String PILGRIMAGE_KEY_HIGHEST_Y = "highestYReached";
    /**
     * With a value of 1 the size check below only requires that at least one pilgrim goat is
     * within PILGRIMAGE_TRACK_RADIUS.
     */
    private static final int PILGRIMAGE_REQUIRED_GOATS = 1;
    /**
     * Used in two places: as the modulus for effect timing, and as the step in the milestone
     * message check.
     */
    private static final int PILGRIMAGE_PARTICLE_INTERVAL = 10;
    private static final int PILGRIMAGE_PARTICLE_COUNT = 6;
    private static final String QUEST_1_MESSAGE = "The pilgrimage complete, {Name} steps forward as your eternal mountain guide.";
    private static final int EFFECT_1_AMPLIFIER = 0;
    /**
     * The quest progress is the highest floored elevation reached while a pilgrim goat stays
     * within 5 blocks. Reaching PILGRIMAGE_TARGET_LEVEL hands the closest such goat to the ritual
     * transform.
     */
    @FamiliarsDefinition(
        questUnlocksFamiliar = true,
        xpLevelCost = 40
    )
    @QuestCategory(
        value = "elevationQuest",
        titleColor = QUEST_1_COLOR
    )
    @QuestProgress(
        targetInt = PILGRIMAGE_TARGET_LEVEL,
        currentInt = 0,
        targetString = "Elevation (blocks)"
    )
    @SubscribeEvent
    public static void goatHerdsPilgrimage(TickEvent.PlayerTickEvent event) {
        if (!MethodCreationFactory.processTickEveryInterval(event, PILGRIMAGE_CHECK_INTERVAL))
            return;
        Player player = event.player;
        // This overload also receives the tick event, unlike the two-argument calls in the other
        // handlers.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_1_NAME, event))
            return;
        // Floored so a value such as 64.9 counts as 64, and the quest compares whole blocks.
        int currentElevation = (int) Math.floor(player.m_20186_());
        List<Goat> nearbyGoats = MethodCreationFactory.findNearbyEntities(player, Goat.class, PILGRIMAGE_TRACK_RADIUS);
        // A pilgrim goat must have m_6162_ false and either carry PILGRIMAGE_TAG, or have m_21523_
        // true with m_21524_ returning this same player.
        List<Goat> pilgrimGoats = nearbyGoats.stream()
            .filter(goat -> !goat.m_6162_() &&
                  (goat.getPersistentData().m_128471_(PILGRIMAGE_TAG) ||
                   goat.m_21523_() && goat.m_21524_() == player))
            .collect(Collectors.toList());
        if (pilgrimGoats.size() < PILGRIMAGE_REQUIRED_GOATS)
            return;
        // Goats within 12 blocks count as pilgrims, but only those within 5 let the quest advance.
        long closeGoats = pilgrimGoats.stream()
            .filter(goat -> player.m_20280_(goat) <= PILGRIMAGE_PROXIMITY_RADIUS * PILGRIMAGE_PROXIMITY_RADIUS)
            .count();
        if (closeGoats < 1)
            return;
        // The record is kept under the goat_herds_pilgrimage key with a default of 0. An elevation
        // of 0 or below therefore never sets a new record.
        int previousHighestY = PersistentDataFactory.getPersistentInt(player,
            new ResourceLocation("familiarsminecraftpack", PILGRIMAGE_QUEST_ID),
            PILGRIMAGE_KEY_HIGHEST_Y, 0);
        // Progress only moves on a new record, so climbing back down loses nothing. Example: with
        // a previous 70 and a current 72, both the stored value and the tracker become 72.
        if (currentElevation > previousHighestY) {
            PersistentDataFactory.setPersistentInt(player,
                new ResourceLocation("familiarsminecraftpack", PILGRIMAGE_QUEST_ID),
                PILGRIMAGE_KEY_HIGHEST_Y, currentElevation);
            // The tracker gets the elevation itself rather than an increment, and no completion is
            // triggered here. Completion is left to the ritual path below.
            FamiliarDataFactory.zTRACKER_NoCompletion_SetDirectValue(
                player, QUEST_1_NAME, currentElevation);
            // Visual and audio feedback is further gated by f_19797_ being a multiple of 10, so
            // many record-setting passes show nothing.
            if (player.f_19797_ % PILGRIMAGE_PARTICLE_INTERVAL == 0) {
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                if (level != null) {
                    // Repeats the 5-block filter from above so that the burst appears on the
                    // closest of the goats that actually qualified.
                    List<Goat> activeGoats = pilgrimGoats.stream()
                        .filter(goat -> player.m_20280_(goat) <= PILGRIMAGE_PROXIMITY_RADIUS * PILGRIMAGE_PROXIMITY_RADIUS)
                        .collect(Collectors.toList());
                    if (!activeGoats.isEmpty()) {
                        Goat closestGoat = MethodCreationFactory.findClosestEntity(
                            player, activeGoats, e -> true);
                        if (closestGoat != null) {
                            EffectCreationFactory.createParticleExplosion(level,
                                closestGoat.m_20182_().m_82520_(0, 0.5, 0),
                                ParticleTypes.f_123796_, PILGRIMAGE_PARTICLE_COUNT);
                        }
                    }
                    // A message appears on multiples of 20, or when the jump is exactly 10 above
                    // the old record. Example: from 90 to 100 both conditions hold, while from 95
                    // to 101 neither does.
                    if (currentElevation % 20 == 0 ||
                        currentElevation == previousHighestY + PILGRIMAGE_PARTICLE_INTERVAL) {
                        MethodCreationFactory.displayPlayerMessage(player,
                            "Mountain pilgrimage: " + currentElevation + " blocks reached!",
                            ChatFormatting.GOLD);
                        MethodCreationFactory.playSound(player,
                            SoundEvents.f_144163_, 0.7F, 1.0F);
                    }
                }
            }
        }
        // Tests the current elevation, not the stored record, so the player must be at or above
        // 120 on this pass. The closeGoats check above has already passed at this point.
        if (currentElevation >= PILGRIMAGE_TARGET_LEVEL) {
            // Skipped once a "RitualGoat" UUID is stored for the player, so the transform is not
            // started a second time.
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualGoat") == null) {
                List<Goat> activeGoats = pilgrimGoats.stream()
                    .filter(goat -> player.m_20280_(goat) <= PILGRIMAGE_PROXIMITY_RADIUS * PILGRIMAGE_PROXIMITY_RADIUS)
                    .collect(Collectors.toList());
                if (!activeGoats.isEmpty()) {
                    // Hands the close goats to the ritual helper, which checks quest progress
                    // against 120 and transforms the closest goat into FAMILIAR_ID with the given
                    // particles, sound and message.
                    RitualCreationUtil.checkProgressAndTransformClosestEntity(
                        player, QUEST_1_NAME, PILGRIMAGE_TARGET_LEVEL,
                        activeGoats,
                        entity -> true,
                        "RitualGoat", FAMILIAR_ID,
                        ParticleTypes.f_123796_,
                        SoundEvents.f_144171_,
                        QUEST_1_MESSAGE
                    );
                }
            }
        }
    }
    /**
     * Turns a right-clicked goat into a named pilgrim goat when the player holds Items.f_42405_
     * and no tagged goat exists within 64 blocks.
     */
    @SubscribeEvent
    public static void pilgrimageGoatCreation(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_1_NAME)) return;
        // Binds the target as targetGoat; any interaction with something other than a goat is
        // ignored.
        if (!(event.getTarget() instanceof Goat targetGoat)) return;
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        if (!heldItem.m_150930_(Items.f_42405_)) return;
        // Goats with m_6162_ true are rejected, matching the same exclusion in the pilgrimage
        // filter.
        if (targetGoat.m_6162_()) return;
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        // The search matches any goat carrying PILGRIMAGE_TAG, not one linked to this player, so
        // one pilgrim within 64 blocks blocks every player nearby.
        List<Goat> nearbyPilgrims = MethodCreationFactory.findNearbyEntities(
            player, Goat.class, 64.0)
            .stream()
            .filter(goat -> goat.getPersistentData().m_128471_(PILGRIMAGE_TAG))
            .collect(Collectors.toList());
        if (!nearbyPilgrims.isEmpty()) {
            MethodCreationFactory.displayPlayerMessage(player,
                "You already have a mountain guide. Continue your pilgrimage!",
                ChatFormatting.GOLD);
            return;
        }
        // Captured before the goat is removed, because the replacement is spawned at that spot.
        Vec3 position = targetGoat.m_20182_();
        targetGoat.m_142687_(Entity.RemovalReason.DISCARDED);
        Goat pilgrimGoat = MethodCreationFactory.spawnEntityWithEffects(
            EntityType.f_147035_, serverLevel, position,
            ParticleTypes.f_123796_, SoundEvents.f_144163_
        );
        if (pilgrimGoat != null) {
            // This tag is what the pilgrimage filter and the 64-block check look for.
            pilgrimGoat.getPersistentData().m_128379_(PILGRIMAGE_TAG, true);
            String[] names = {"Mountain Guide", "Summit Seeker", "Peak Walker",
                            "Highland Spirit", "Cliff Climber", "Alpine Pathfinder"};
            // nextInt(6) yields an index from 0 to 5, covering each of the six names.
            String chosenName = names[serverLevel.m_5822_().nextInt(names.length)];
            pilgrimGoat.m_6593_(
                new TextComponent(chosenName)
                    .m_130940_(ChatFormatting.AQUA)
            );
            pilgrimGoat.m_20340_(true);
            pilgrimGoat.m_21463_(player, true);
            // Writes a fixed 1 rather than a count, so several creations still leave the value at
            // 1.
            PersistentDataFactory.setPersistentInt(player,
                new ResourceLocation("familiarsminecraftpack", PILGRIMAGE_QUEST_ID),
                "pilgrim_goats_created", 1);
            EffectCreationFactory.createParticleExplosion(serverLevel,
                pilgrimGoat.m_20182_().m_82520_(0, 1.0, 0),
                ParticleTypes.f_123796_, 15);
            EffectCreationFactory.createParticleRing(serverLevel,
                pilgrimGoat.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123810_, 1.0f, 12, 0.20000000298023224);
            MethodCreationFactory.displayPlayerMessage(player,
                chosenName + " will now accompany you...", ChatFormatting.AQUA);
            // Consumption happens last and only inside the successful spawn branch, so a null
            // spawn keeps the item.
            MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
        }
    }
    /**
     * Slot 1 passive ability that applies MOUNTAIN_LANDING with Integer.MAX_VALUE as the duration
     * and amplifier 0, after the ability checks pass.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(
        value = "potion",
        potionEffect = "familiarsminecraftpack:mountain_landing",
        amplifier = EFFECT_1_AMPLIFIER
    )
    @AbilityFormat(
        color = ABILITY_COLOR
    )
    public static void mountainLanding(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "mountainLanding")) return;
        EffectCreationFactory.applyPotionEffect(player,
            MOUNTAIN_LANDING.get(), Integer.MAX_VALUE, EFFECT_1_AMPLIFIER, false, true);
    }
    private static final String QUEST_2_NAME = "stampedesRite";
    private static final int GOAT_RAM_TARGET = 5;
    private static final int QUEST_2_COLOR = 12294502;
    private static final double GOAT_DETECTION_RADIUS = 12.0;
    /**
     * Minimum gap, in f_19797_ units, between two successful provocations for the same player.
     */
    private static final int PROVOCATION_COOLDOWN_TICKS = 20;
    /**
     * Keyed by the player's m_142081_ UUID and holding f_19797_ at the last successful
     * provocation. It is static, so all players share it.
     */
    private static final Map<UUID, Integer> lastProvocationTime = new HashMap<>();
    /**
     * Chance per eligible pass that the chosen goat is provoked. A failed roll writes no
     * timestamp, so the next tick tries again.
     */
    private static final double RAM_PROBABILITY = 0.8;
    /**
     * Written into the goat's f_148202_ memory by provokeGoatRamming.
     */
    private static final int FORCED_RAM_COOLDOWN = 100;
    /**
     * Together with MAX_RAM_DISTANCE this forms an inclusive 4 to 10 block window on m_20270_
     * distance.
     */
    private static final double MIN_RAM_DISTANCE = 4.0;
    private static final double MAX_RAM_DISTANCE = 10.0;
    private static final int RAM_PARTICLE_COUNT = 8;
    /**
     * Quest progress counts damage events on the player whose source entity is a goat, up to
     * GOAT_RAM_TARGET, and its completion unlocks slot 2.
     */
    @FamiliarsDefinition(
        questUnlocksSlot = 2,
        xpLevelCost = 20,
        slotUnlockedByDefault = false
    )
    @QuestCategory(
        value = "damageQuest",
        titleColor = QUEST_2_COLOR
    )
    @QuestProgress(
        targetInt = GOAT_RAM_TARGET,
        currentInt = 0,
        targetString = "Times Rammed by Goats"
    )
    @SubscribeEvent
    public static void stampedesRite(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_2_NAME)) return;
        // Any damage whose m_7640_ entity is a goat counts, whatever kind of hit it was.
        Entity attacker = event.getSource().m_7640_();
        if (!(attacker instanceof Goat)) return;
        // Adds 1 toward the target of 5. The boolean it returns only decides whether particles are
        // shown.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
            player, QUEST_2_NAME, 1, GOAT_RAM_TARGET);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                    player.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123796_, 8);
            }
        }
        // Completion is checked separately on each goat hit, using the highest recorded progress,
        // so it fires on the hit that reaches 5 or on any later one.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_2_NAME);
        if (currentProgress >= GOAT_RAM_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(
                player, QUEST_2_NAME, GOAT_RAM_TARGET);
        }
    }
    /**
     * Runs in the END phase of each player tick while the ramming quest is active. It provokes one
     * random eligible goat at a time so that the quest can progress.
     */
    @SubscribeEvent
    public static void provokeNearbyGoats(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_2_NAME)) return;
        UUID playerId = player.m_142081_();
        int currentTime = player.f_19797_;
        // The cooldown uses the player's tick count. Since that resets on respawn, a negative
        // difference is treated as an expired cooldown.
        if (lastProvocationTime.containsKey(playerId)) {
            int lastTime = lastProvocationTime.get(playerId);
            // Example: with a last value of 100, a current 110 returns early, 120 proceeds, and 50
            // proceeds because currentTime is below lastTime.
            if (currentTime >= lastTime && currentTime - lastTime < PROVOCATION_COOLDOWN_TICKS) return;
        }
        // The 12-block search area is larger than MAX_RAM_DISTANCE, so the distance window below
        // makes the final choice.
        List<Goat> nearbyGoats = player.f_19853_.m_45976_(Goat.class,
            player.m_142469_().m_82400_(GOAT_DETECTION_RADIUS));
        if (!nearbyGoats.isEmpty()) {
            List<Goat> validGoats = new ArrayList<>();
            for (Goat goat : nearbyGoats) {
                double distance = goat.m_20270_(player);
                if (distance >= MIN_RAM_DISTANCE && distance <= MAX_RAM_DISTANCE) {
                    // Goats already in a ram, per isGoatCurrentlyRamming, are skipped, and
                    // m_142582_ must hold toward the player.
                    if (!isGoatCurrentlyRamming(goat) && goat.m_142582_(player)) {
                        validGoats.add(goat);
                    }
                }
            }
            if (!validGoats.isEmpty()) {
                // A uniform pick among the eligible goats, using the player's random source.
                Goat targetGoat = validGoats.get(player.m_21187_().nextInt(validGoats.size()));
                if (player.m_21187_().nextFloat() < RAM_PROBABILITY) {
                    provokeGoatRamming(targetGoat, player);
                    // The timestamp is stored only after a provocation, which is what the cooldown
                    // check above reads.
                    lastProvocationTime.put(playerId, currentTime);
                    ServerLevel level = MethodCreationFactory.getServerLevel(player);
                    if (level != null) {
                        EffectCreationFactory.createParticleExplosion(level,
                            targetGoat.m_20182_().m_82520_(0, 1.0, 0),
                            ParticleTypes.f_123792_, 5);
                        MethodCreationFactory.playSound(player,
                            SoundEvents.f_144163_, 0.5f, 1.5f);
                    }
                }
            }
        }
    }
    /**
     * Writes the player's m_20182_ position into memory f_148203_, writes 100 into f_148202_, and
     * then calls m_6710_ with the player. Because isGoatCurrentlyRamming tests f_148203_, a goat
     * provoked here is skipped by later scans while that memory is present.
     */
    private static void provokeGoatRamming(Goat goat, Player targetPlayer) {
        Brain<Goat> brain = goat.m_6274_();
        brain.m_21879_(MemoryModuleType.f_148203_,
            targetPlayer.m_20182_());
        brain.m_21879_(MemoryModuleType.f_148202_,
            FORCED_RAM_COOLDOWN);
        goat.m_6710_(targetPlayer);
    }
    /**
     * True when m_21874_ reports memory f_148203_ or f_148200_, or when the goat's pose is
     * LONG_JUMPING.
     */
    private static boolean isGoatCurrentlyRamming(Goat goat) {
        Brain<Goat> brain = goat.m_6274_();
        return brain.m_21874_(MemoryModuleType.f_148203_) ||
               brain.m_21874_(MemoryModuleType.f_148200_) ||
               goat.m_20089_() == net.minecraft.world.entity.Pose.LONG_JUMPING;
    }
    private static final int CHARGE_COOLDOWN_SECONDS = 5;
    /**
     * 20 times 5 gives 100 ticks, the value used as the hotkey cooldown in hornCharge's
     * annotation.
     */
    private static final int CHARGE_COOLDOWN_TICKS = 20 * CHARGE_COOLDOWN_SECONDS;
    private static final float CHARGE_STRENGTH = 5.0f;
    private static final float CHARGE_DAMAGE = 5.0f;
    /**
     * With CHARGE_TRACK_TICKS the sequence lasts at most 20 plus 20, so 40 steps.
     */
    private static final int CHARGE_FREEZE_TICKS = 20;
    private static final int CHARGE_TRACK_TICKS = 20;
    /**
     * The tracking phase ends once the player is 5 or more blocks from startPosition.
     */
    private static final double MAX_CHARGE_DISTANCE = 5.0;
    private static final int EFFECT_2_AMPLIFIER = 0;
    /**
     * Mutable per-player state for one horn charge. Steps 1 to freezeTicks form the freeze phase,
     * and the steps after that up to freezeTicks plus trackTicks form the tracking phase.
     */
    public static class HeadbuttChargeState {
        public int step;
        public int freezeTicks;
        public int trackTicks;
        public Vec3 startPosition;
        public Player caster;
        public float strength;
        public float damage;
        public boolean hit;
        public HeadbuttChargeState(Vec3 start, int freezeTicks, int trackTicks,
                                  Player caster, float strength, float damage) {
            this.startPosition = start;
            this.freezeTicks = freezeTicks;
            this.trackTicks = trackTicks;
            this.caster = caster;
            this.strength = strength;
            this.damage = damage;
        }
        public void increment() {
            step++;
        }
        /**
         * Example with 20 and 20: the state is complete at step 40, or as soon as hit is set.
         */
        public boolean isComplete() {
            return hit || step >= (freezeTicks + trackTicks);
        }
        /**
         * Also called when the charge stops on distance or on a block, so hit means the charge
         * ended early and not only that an entity was struck.
         */
        public void registerHit() {
            this.hit = true;
        }
    }
    /**
     * Slot 2 hotkey with a 100-tick cooldown. It starts the headbutt sequence from the player's
     * current position, using 20 freeze ticks, 20 track ticks, strength 5 and damage 5.
     */
    @FamiliarsDefinition(
        abilitySlot = 2,
        slotUnlockedByDefault = false
    )
    @AbilityCategory(
        value = "hotkey",
        cooldown = CHARGE_COOLDOWN_TICKS
    )
    @LinkedAbilities(
        primed = "hornChargeVisual"
    )
    @AbilityFormat(
        color = QUEST_2_COLOR
    )
    public static void hornCharge(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "hornCharge")) return;
        startHeadbuttChargeSequence(player, player.m_20182_(),
            CHARGE_FREEZE_TICKS, CHARGE_TRACK_TICKS,
            CHARGE_STRENGTH, CHARGE_DAMAGE);
        MethodCreationFactory.displayPlayerMessage(player, "You begin to lower your head...", ChatFormatting.GOLD);
    }
    /**
     * Ticking potion ability that, every 5 ticks, adds HORN_CHARGE while hornCharge is off
     * cooldown and removes it during the cooldown. The two other cooldown and effect combinations
     * are left unchanged.
     */
    @AbilityCategory(
        value = "potion",
        potionEffect = "familiarsminecraftpack:horn_charge",
        amplifier = EFFECT_2_AMPLIFIER,
        ticking = true
    )
    public static void hornChargeVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "hornCharge")) return;
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;
        boolean onCooldown = CooldownFactory.isOnCooldown(player, "hornCharge");
        boolean hasEffect = player.m_21023_(HORN_CHARGE.get());
        if (!onCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player,
                HORN_CHARGE.get(), Integer.MAX_VALUE, EFFECT_2_AMPLIFIER, false, true);
        } else if (onCooldown && hasEffect) {
            player.m_21195_(HORN_CHARGE.get());
        }
    }
    /**
     * Puts a fresh state under "headbuttCharge" for the player, which replaces any charge already
     * running. A re-cast therefore restarts at step 0.
     */
    public static void startHeadbuttChargeSequence(Player player, Vec3 position, int freezeTicks, int trackTicks,
                                                   float strength, float damage) {
        UUID playerId = player.m_142081_();
        FamiliarSequenceProcessor.activeSequences.computeIfAbsent(playerId, k -> new HashMap<>())
            .put("headbuttCharge", new HeadbuttChargeState(position, freezeTicks, trackTicks, player, strength, damage));
        net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarGoat.HeadbuttChargeState state =
            (net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarGoat.HeadbuttChargeState)
            FamiliarSequenceProcessor.activeSequences.get(playerId).get("headbuttCharge");
        // startPosition is taken from m_20182_ at this moment, and the tracking phase measures the
        // 5-block distance from this point.
        state.startPosition = player.m_20182_();
        // Only a ServerPlayer receives the freeze packet. The matching release is sent from
        // processHeadbuttCharge at the last freeze step.
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetworking.INSTANCE.sendTo(
                new FreezePlayerPacket(true),
                serverPlayer.f_8906_.m_6198_(),
                NetworkDirection.PLAY_TO_CLIENT
            );
        }
    }
    /**
     * Advances one step of a horn charge. Each call is made by the processor lambda registered in
     * register().
     */
    static void processHeadbuttCharge(Player player, HeadbuttChargeState state) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Returns before increment, so a call without a server level does not advance the charge.
        if (serverLevel == null) return;
        state.increment();
        if (state.step <= state.freezeTicks) {
            player.m_20334_(0, 0, 0);
            // Example for step 4 of 20: progress is 0.2, so the ring radius is 0.9 and the count
            // is 8 + round(1.6), which is 10. At step 20 these become 1.3 and 16.
            if (state.step % 4 == 0) {
                float progress = (float) state.step / state.freezeTicks;
                EffectCreationFactory.createParticleRing(serverLevel, player.m_20182_().m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123796_, 0.8f + 0.5f * progress, 8 + Math.round(8 * progress), 0.10000000149011612);
            }
            // The last freeze step releases the client freeze, sends ChargeSyncPacket with the
            // strength, and plays the charge sound.
            if (state.step == state.freezeTicks && player instanceof ServerPlayer) {
                ServerPlayer sp = (ServerPlayer) player;
                ModNetworking.INSTANCE.sendTo(
                    new FreezePlayerPacket(false),
                    sp.f_8906_.m_6198_(),
                    NetworkDirection.PLAY_TO_CLIENT
                );
                net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                    new net.eltario.familiarsminecraftpack.network.ability.hotkey.ChargeSyncPacket(state.strength),
                    sp.f_8906_.m_6198_(),
                    NetworkDirection.PLAY_TO_CLIENT
                );
                MethodCreationFactory.playSound(player, SoundEvents.f_144150_, 1.0f, 1.0f);
            }
        } else if (state.step <= (state.freezeTicks + state.trackTicks) && !state.hit) {
            // Reaching the distance limit zeroes horizontal velocity, keeps the m_20184_ vertical
            // part, and marks the state as hit. This path returns before the removal check at the
            // end, so the lambda's false return is what ends it.
            if (player.m_20182_().m_82554_(state.startPosition) >= MAX_CHARGE_DISTANCE) {
                player.m_20334_(0, player.m_20184_().f_82480_, 0);
                player.f_19812_ = true;
                if (player instanceof ServerPlayer) {
                    ServerPlayer sp = (ServerPlayer) player;
                    net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                        new net.eltario.familiarsminecraftpack.network.ability.hotkey.StopChargeSyncPacket(),
                        sp.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT
                    );
                }
                state.registerHit();
                return;
            }
            EffectCreationFactory.createParticleRing(serverLevel, player.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123796_, 0.5f, 8, 0.5);
            // Living entities within 1.5 blocks, leaving out the caster and any
            // BaseFamiliarEntity. The first entry of the returned list is struck.
            List<LivingEntity> nearbyEntities = MethodCreationFactory.findNearbyEntitiesSorted(
                player, LivingEntity.class, 1.5,
                e -> e != player && !(e instanceof BaseFamiliarEntity)
            );
            if (!nearbyEntities.isEmpty()) {
                LivingEntity targetEntity = nearbyEntities.get(0);
                player.m_20334_(0, player.m_20184_().f_82480_, 0);
                player.f_19812_ = true;
                MethodCreationFactory.damageEntity(targetEntity, new DamageSourceHornCharge(player), state.damage);
                // Example with strength 5: direction (1, 0, 0) gives velocity (5, 0.2, 0), and a y
                // component of -0.2 gives -0.5 + 0.2, which is -0.3.
                Vec3 direction = player.m_20154_().m_82541_();
                targetEntity.m_20334_(direction.f_82479_ * state.strength,
                    direction.f_82480_ * state.strength * 0.5 + 0.2,
                    direction.f_82481_ * state.strength);
                targetEntity.f_19812_ = true;
                state.registerHit();
                Vec3 hitPosition = targetEntity.m_20182_().m_82520_(0, targetEntity.m_20192_() * 0.5, 0);
                EffectCreationFactory.createParticleExplosion(serverLevel, hitPosition, ParticleTypes.f_123797_, 16);
                EffectCreationFactory.createParticleRing(serverLevel, hitPosition, ParticleTypes.f_123755_, 1.0f, 16, 0.20000000298023224);
                MethodCreationFactory.playSound(player, SoundEvents.f_144170_, 1.0f, 0.8f);
                // A target touching a wall within 0.5 takes a second hit at half damage, 2.5 for
                // hornCharge.
                if (MethodCreationFactory.isEntityTouchingWall(targetEntity, 0.5)) {
                    MethodCreationFactory.damageEntity(targetEntity, new DamageSourceHornCharge(player), state.damage * 0.5f);
                }
                if (player instanceof ServerPlayer) {
                    ServerPlayer sp = (ServerPlayer) player;
                    net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                        new net.eltario.familiarsminecraftpack.network.ability.hotkey.StopChargeSyncPacket(),
                        sp.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT
                    );
                }
            } else {
                // With no entity in reach, a 1.5-block raycast decides whether a block stops the
                // charge. Hitting one deals 10 to the caster through the same damage source.
                BlockHitResult blockResult = MethodCreationFactory.raycastFromPlayer(player, 1.5, false);
                if (blockResult.m_6662_() == HitResult.Type.BLOCK) {
                    player.m_20334_(0, player.m_20184_().f_82480_, 0);
                    player.f_19812_ = true;
                    state.registerHit();
                    BlockPos blockPos = blockResult.m_82425_();
                    EffectCreationFactory.createParticleExplosion(serverLevel, blockResult.m_82450_(),
                        ParticleTypes.f_123797_, 16);
                    EffectCreationFactory.createBlockBreakParticles(serverLevel, blockPos, 10);
                    MethodCreationFactory.playSound(player, SoundEvents.f_144170_, 1.0f, 0.8f);
                    MethodCreationFactory.damageEntity(player, new DamageSourceHornCharge(player), 10.0f);
                    if (player instanceof ServerPlayer) {
                        ServerPlayer sp = (ServerPlayer) player;
                        net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                            new net.eltario.familiarsminecraftpack.network.ability.hotkey.StopChargeSyncPacket(),
                            sp.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }
            }
        }
        // Relies on the map entry made by startHeadbuttChargeSequence, and removes the charge once
        // it hits or runs out of steps.
        if (state.isComplete()) {
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("headbuttCharge");
        }
    }
    /**
     * Horn charge damage source with the id "hornCharge", attributed to the casting player. Its
     * constructor calls m_19380_ on itself, and m_19385_ returns the same id.
     */
    public static class DamageSourceHornCharge extends EntityDamageSource {
        public DamageSourceHornCharge(Player source) {
            super("hornCharge", source);
            this.m_19380_();
        }
        @Override
        public String m_19385_() {
            return "hornCharge";
        }
    }
}
