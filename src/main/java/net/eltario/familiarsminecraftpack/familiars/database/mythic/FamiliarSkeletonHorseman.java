/*
 * Defines a mythic skeleton-rider familiar as static Forge event handlers and ability methods that
 * share the FAMILIAR_ID key. register() posts the familiar to the mod bus, and three effects are
 * registered for its abilities. Three quests track progress: a dual-boss duel against a nearby
 * skeleton jockey, monster kills while mounted, and ridden movement measured against last-position
 * keys kept in persistent data. Two abilities only apply a potion effect of Integer.MAX_VALUE
 * duration. The hotkey ability spectralCharge stores a tick counter and the mount UUID in the
 * player's persistent data, and spectralChargeTick reads that counter on every later END-phase
 * tick, so the two must agree on the "SpectralChargeTicks" and "SpectralChargeMount" keys.
 */
package net.eltario.familiarsminecraftpack.familiars.database.mythic;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.AdamantineArrowsEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.EternalRiderEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSkeletonHorseman {

    /**
     * Size and vertical offset at which the familiar is drawn in the menu. Both are passed
     * straight into the registration event.
     */
    private static final float MENU_SCALE = 30.0f;
    private static final int MENU_Y_OFFSET = 75;

    /**
     * The same id is used for registration, for the persistent-data namespace of quest 3, for the
     * ritual transform and for the active-familiar check in spectralChargeTick.
     */
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_skeleton_horseman");

    /**
     * Posts the registration on the mod event bus taken from FMLJavaModLoadingContext, so this
     * must run while that context is available during mod loading.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_SKELETON_HORSEMAN_ENTITY,
                "The Dread Rider",
                FamiliarRarity.MYTHIC,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_skeleton_horseman.png")),
                "familiar.familiarsminecraftpack.FamiliarSkeletonHorseman.description"
        ));
    }

    // ==================== EFFECTS ====================

    private static final int ABILITY_COLOR_ETERNAL_RIDER = 0xE0E0E0;
    /**
     * Deferred registration: the supplier runs only when the effect registry fires, so get() must
     * not be called before then. The colour constant is passed twice, once as the effect colour
     * and once as the last argument.
     */
    public static final RegistryObject<MobEffect> ETERNAL_RIDER =
            ModEffects.MOB_EFFECTS.register("eternal_rider",
                    () -> new EternalRiderEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR_ETERNAL_RIDER,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/eternal_rider.png"),
                            ABILITY_COLOR_ETERNAL_RIDER
                    ));

    private static final int ABILITY_COLOR_ADAMANTINE = 0x708090;
    public static final RegistryObject<MobEffect> ADAMANTINE_ARROWS =
            ModEffects.MOB_EFFECTS.register("adamantine_arrows",
                    () -> new AdamantineArrowsEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR_ADAMANTINE,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/adamantine_arrows.png"),
                            ABILITY_COLOR_ADAMANTINE
                    ));

    private static final int ABILITY_COLOR_SPECTRAL = 0x9932CC;
    /**
     * Marker effect with no behaviour of its own. spectralChargeVisual adds and removes it to show
     * whether the Spectral Charge ability is usable.
     */
    public static final RegistryObject<MobEffect> SPECTRAL_CHARGE =
            ModEffects.MOB_EFFECTS.register("spectral_charge",
                    () -> new BaseEmptyEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR_SPECTRAL,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/spectral_charge.png"),
                            ABILITY_COLOR_SPECTRAL
                    ));

    // ==================== QUEST 1: DREAD RIDER DUEL ====================

    private static final String HORSEMAN_DUEL_QUEST = "horsemanDuel";
    /**
     * The duel completes after a single successful weakening of both mobs, so the tracker calls
     * below use 1 as the target.
     */
    private static final int HORSEMAN_DUEL_TARGET = 1;
    private static final int QUEST_1_COLOR = 0x8B8B8B;
    /**
     * Health level that both boss mobs must reach before the callback runs. It is handed to
     * WorldBossEncounter, which compares it.
     */
    private static final float LOW_HP_THRESHOLD = 5.0f;
    /**
     * Length, in ticks, of the glowing effect put on both mobs once they are subdued.
     */
    private static final int VALIDATION_DURATION = 60;
    private static final String QUEST_1_MESSAGE = "The dread rider submits to your mastery! {Name} is now your familiar!";

    /**
     * Quest 1 driver. On each player tick that passes the quest checks and the 10-tick gate, it
     * first lets WorldBossEncounter start an encounter with a nearby jockey found by
     * SKELETON_HORSEMAN_FINDER. It then lets WorldBossEncounter advance any running encounter and
     * call the lambda when both mobs are low enough.
     */
    @QuestCategory(value = "combatQuest", titleColor = QUEST_1_COLOR)
    @QuestProgress(targetInt = HORSEMAN_DUEL_TARGET)
    @SubscribeEvent
    public static void horsemanDuel(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // The tick event is passed along so the factory can apply its own side and phase
        // filtering. Any failure stops all duel handling for that tick.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, HORSEMAN_DUEL_QUEST, event)) {
            return;
        }

        // Throttles the boss checks to the interval of 10 that the factory uses, which keeps
        // entity scans off most ticks.
        if (!MethodCreationFactory.processTickEveryInterval(event, 10)) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // Activation must come before processing so that an encounter started on this tick can be
        // handled by the processing call on the same tick.
        WorldBossEncounter.checkForDualBossActivation(player, serverLevel, SKELETON_HORSEMAN_CONFIG, HORSEMAN_DUEL_QUEST, SKELETON_HORSEMAN_FINDER);

        // The callback gets both mobs. Its return value tells WorldBossEncounter whether the
        // encounter was resolved, which is true only when both are Mob instances.
        WorldBossEncounter.processDualBossEncounter(player, serverLevel, SKELETON_HORSEMAN_CONFIG, LOW_HP_THRESHOLD,
                (mob1, mob2, bossData, questPlayer, level) -> {
                    if (mob1 instanceof Mob mount && mob2 instanceof Mob rider) {

                        // m_21557_ and m_20331_ are called with true on both mount and rider, so
                        // the two are handled the same way before the ritual transform.
                        mount.m_21557_(true);
                        mob1.m_20331_(true);
                        rider.m_21557_(true);
                        mob2.m_20331_(true);

                        EffectCreationFactory.applyGlowingEffect(mob1, VALIDATION_DURATION, 0);
                        EffectCreationFactory.applyGlowingEffect(mob2, VALIDATION_DURATION, 0);

                        EffectCreationFactory.createParticleRing(level, mob1.m_20182_(), ParticleTypes.f_123746_, 2.0f, 15, 0.5);
                        EffectCreationFactory.createParticleExplosion(level, mob2.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123746_, 8);

                        // Progress is recorded before the ritual check, because
                        // checkProgressAndtransformInteractedEntity compares the stored progress
                        // against HORSEMAN_DUEL_TARGET and would not yet see this win otherwise.
                        FamiliarDataFactory.zTRACKER_NoCompletion(questPlayer, HORSEMAN_DUEL_QUEST, HORSEMAN_DUEL_TARGET, 1);

                        // The rider, not the mount, is passed as the entity to transform, with
                        // FAMILIAR_ID as the familiar it becomes.
                        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                                questPlayer, rider, HORSEMAN_DUEL_QUEST, HORSEMAN_DUEL_TARGET,
                                "RitualSkeletonHorseman", FAMILIAR_ID,
                                ParticleTypes.f_123746_, SoundEvents.f_12426_, QUEST_1_MESSAGE
                        );

                        return true;
                    }
                    // Non-Mob entities leave the encounter unresolved, so WorldBossEncounter keeps
                    // it running.
                    return false;
                });
    }

    /**
     * Boss bookkeeping for deaths: only server levels are forwarded, because WorldBossEncounter
     * takes a ServerLevel. Client-side deaths return early.
     */
    @SubscribeEvent
    public static void handleHorsemanDeath(LivingDeathEvent event) {
        if (!(event.getEntity().f_19853_ instanceof ServerLevel serverLevel)) return;
        WorldBossEncounter.handleEntityDeath(event, serverLevel);
    }

    /**
     * Minimum distance, as measured by PersistentDataFactory between the stored floor block
     * coordinates and the current ones, that one step of quest 3 needs.
     */
    private static final double MIN_TRAVEL_DISTANCE = 1.0;

    /**
     * Cooldown read from the annotation on spectralCharge. The handler itself never checks it.
     */
    private static final int SPECTRAL_CHARGE_COOLDOWN = 300;
    private static final double CHARGE_SPEED = 2.0;
    /**
     * Number of pushing ticks. The counter starts at 25 and drops by one on each tick that pushes,
     * so there are 25 pushes and the slam fires on the next tick that reads 0.
     */
    private static final int CHARGE_DURATION = 25;
    private static final double COLLISION_DAMAGE = 7.0;
    private static final double SLAM_RADIUS = 4.0;
    private static final double KNOCKUP_STRENGTH = 1.20;
    private static final int WEAKNESS_DURATION = 100;

    /**
     * Shared settings for the duel: one boss bar per mob, the start and flee messages, and the
     * numeric and flag settings that DualBossConfig reads in the order given.
     */
    private static final WorldBossEncounter.DualBossConfig SKELETON_HORSEMAN_CONFIG = new WorldBossEncounter.DualBossConfig(
            "skeleton_horseman",
            new WorldBossEncounter.BossBarConfig.Builder("Dread Rider - Steed").baseColor(BossEvent.BossBarColor.BLUE).build(),
            new WorldBossEncounter.BossBarConfig.Builder("Dread Rider - Skeleton").baseColor(BossEvent.BossBarColor.WHITE).build(),
            50.0f, 40.0f, 3.0, 48.0, true, true,
            "A dread rider challenges you! Weaken both rider and steed!",
            "You fled too far! The dread rider returns to normal..."
    );

    /**
     * Finds jockeys for the duel. Mounts come from a radius search around the player, and a mount
     * counts only if it carries a Skeleton.
     */
    private static final WorldBossEncounter.JockeyFinder<SkeletonHorse, Skeleton> SKELETON_HORSEMAN_FINDER =
            new WorldBossEncounter.JockeyFinder<>() {
                @Override
                public List<SkeletonHorse> findNearbyMounts(Player player, ServerLevel level, double radius) {
                    return MethodCreationFactory.findNearbyEntities(player, SkeletonHorse.class, radius);
                }
                @Override
                public Skeleton getRider(SkeletonHorse mount) {
                    // Horses with no passengers are rejected before m_146895_ is checked.
                    if (mount.m_20197_().isEmpty()) return null;
                    if (mount.m_146895_() instanceof Skeleton skeleton) return skeleton;
                    return null;
                }
                @Override
                public boolean isValidJockey(SkeletonHorse mount, Skeleton rider) {
                    // No further filtering, so any skeleton horse carrying a skeleton qualifies.
                    return true;
                }
            };

    // ==================== ABILITY 1: ETERNAL RIDER (POTION) ====================

    private static final int EFFECT_AMPLIFIER = 0;

    /**
     * The annotation names the same effect and amplifier that the method applies, so the ability
     * system and the method agree on them.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:eternal_rider", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR_ETERNAL_RIDER)
    public static void eternalRider(Player player) {
        // The ability id string must match the name the ability checks look for. If the checks
        // fail, the effect is not applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "eternalRider")) return;

        // Integer.MAX_VALUE ticks makes the effect last for as long as it is not removed.
        EffectCreationFactory.applyPotionEffect(
                player, ETERNAL_RIDER.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true
        );
    }

    // ==================== QUEST 2: MOUNTED COMBAT MASTERY ====================

    private static final String QUEST_2_NAME = "mountedCombatMastery";
    private static final int MOUNTED_KILLS_TARGET = 50;
    private static final int QUEST_2_COLOR = 0x8B4513;

    /**
     * Quest 2. Counts a kill only when the damage source's entity is a Player, that player passes
     * the quest checks, the player is mounted, and the victim is a Monster.
     */
    @QuestCategory(value = "killQuest", titleColor = QUEST_2_COLOR)
    @QuestProgress(targetInt = MOUNTED_KILLS_TARGET)
    @SubscribeEvent
    public static void mountedCombatMastery(LivingDeathEvent event) {
        DamageSource source = event.getSource();
        // Kills with no player behind the damage source, such as environmental ones, end here.
        if (!(source.m_7639_() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_2_NAME)) return;

        // Both checks are needed: the same pair is used by spectralCharge, whose message treats
        // failing them as not mounted.
        if (!player.m_20159_() || player.m_20202_() == null) return;

        if (!(event.getEntityLiving() instanceof Monster)) return;

        // The tracker reports whether progress changed. Only then is the particle burst shown at
        // the victim, half a block above its position.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player, QUEST_2_NAME, 1, MOUNTED_KILLS_TARGET
        );

        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        event.getEntityLiving().m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123746_,
                        5
                );
            }
        }

        // Completion is checked against the highest stored progress rather than the tracker
        // result. A player already at 50 therefore gets the completion check again on later
        // qualifying kills.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_2_NAME);
        if (currentProgress >= MOUNTED_KILLS_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_2_NAME, MOUNTED_KILLS_TARGET);
        }
    }

    // ==================== ABILITY 2: ADAMANTINE ARROWS (POTION) ====================

    private static final int ADAMANTINE_EFFECT_AMPLIFIER = 0;

    /**
     * Same pattern as eternalRider: the ability checks gate a permanent effect at amplifier 0.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:adamantine_arrows", amplifier = ADAMANTINE_EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR_ADAMANTINE)
    public static void adamantineArrows(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "adamantineArrows")) return;

        EffectCreationFactory.applyPotionEffect(
                player, ADAMANTINE_ARROWS.get(), Integer.MAX_VALUE, ADAMANTINE_EFFECT_AMPLIFIER, false, true
        );
    }

    // ==================== QUEST 3: LEGENDARY RIDER ====================

    private static final String QUEST_3_NAME = "legendaryRider";
    /**
     * Quest 3 needs 10000 counted steps, and each step needs at least MIN_TRAVEL_DISTANCE of
     * movement between stored positions.
     */
    private static final int LEGENDARY_RIDER_TARGET = 10000;
    private static final int QUEST_3_COLOR = 0x708090;

    /**
     * Persistent keys under FAMILIAR_ID holding the last counted block X and Z. They survive
     * between ticks and are created on the first mounted tick.
     */
    private static final String LAST_X_KEY = "legendaryRiderLastX";
    private static final String LAST_Z_KEY = "legendaryRiderLastZ";

    @QuestCategory(value = "movementQuest", titleColor = QUEST_3_COLOR)
    @QuestProgress(targetInt = LEGENDARY_RIDER_TARGET)
    @SubscribeEvent
    public static void legendaryRider(TickEvent.PlayerTickEvent event) {
        // Gates on the factory's end-phase interval check with 1, so the movement test runs at
        // most once per qualifying tick.
        if (!MethodCreationFactory.processTickEveryIntervalPhaseEnd(event, 1)) return;

        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_3_NAME, event)) return;

        // Only mounted movement counts, using the same mounted test as quest 2.
        if (!player.m_20159_() || player.m_20202_() == null) return;

        // Coordinates are floored to block integers, so a player standing at X = 10.9 and one at X
        // = 10.1 both store 10.
        int currentX = (int) Math.floor(player.m_20185_());
        int currentZ = (int) Math.floor(player.m_20189_());

        // On the first mounted tick, or if either key is missing, it seeds both keys and stops.
        // That way no distance is measured from an unset position.
        if (!PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_X_KEY) ||
                !PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_Z_KEY)) {
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_X_KEY, currentX);
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_Z_KEY, currentZ);
            return;
        }

        // Distance between the stored block position and where the player is now, computed by
        // PersistentDataFactory from the two keys.
        double distance = PersistentDataFactory.getDistanceToPreviousPosition(
                player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY);

        // The tracker arguments do not depend on distance. Covering 5 blocks in one tick counts
        // the same as covering exactly 1.0.
        if (distance >= MIN_TRAVEL_DISTANCE) {
            PersistentDataFactory.updatePositionIfMoved(
                    player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY, MIN_TRAVEL_DISTANCE);

            // The stored position is updated before progress is recorded, so the next tick
            // measures from here.
            FamiliarDataFactory.zTRACKER_NoCompletion(
                    player, QUEST_3_NAME, 1, LEGENDARY_RIDER_TARGET);

            // Reads the highest stored progress and runs the completion check once it reaches
            // 10000.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_3_NAME);
            if (currentProgress >= LEGENDARY_RIDER_TARGET) {
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_3_NAME, LEGENDARY_RIDER_TARGET);
            }
        }
    }

    // ==================== ABILITY 3: SPECTRAL CHARGE (HOTKEY) ====================

    @AbilityCategory(value = "hotkey", cooldown = SPECTRAL_CHARGE_COOLDOWN)
    @LinkedAbilities(primed = "spectralChargeVisual")
    @AbilityFormat(color = ABILITY_COLOR_SPECTRAL)
    public static void spectralCharge(Player player) {
        // Hotkey entry point. It checks the ability, then requires a mount whose owner UUID equals
        // the player's, and then arms the charge by writing the counter and mount UUID that
        // spectralChargeTick consumes.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "spectralCharge")) return;

        // A failed mounted test sends the red message and ends the call before any state is
        // written.
        if (!player.m_20159_() || player.m_20202_() == null) {
            MethodCreationFactory.displayPlayerMessage(player, "You must be mounted to use Spectral Charge!", ChatFormatting.RED);
            return;
        }

        Entity mount = player.m_20202_();
        UUID mountOwner = null;

        // Owner lookup order: TamableAnimal first, then AbstractHorse, then an "Owner" UUID in the
        // mount's persistent data. A mount that matches none leaves mountOwner null.
        if (mount instanceof TamableAnimal tamable) {
            mountOwner = tamable.m_142504_();
        } else if (mount instanceof AbstractHorse horse) {
            mountOwner = horse.m_30615_();
        } else if (mount.getPersistentData().m_128403_("Owner")) {
            mountOwner = mount.getPersistentData().m_128342_("Owner");
        }

        // A null owner fails here too, so wild or unowned mounts are refused with the same message
        // as mounts owned by someone else.
        if (mountOwner == null || !mountOwner.equals(player.m_142081_())) {
            MethodCreationFactory.displayPlayerMessage(player, "You must be mounted on your own tamed mount!", ChatFormatting.RED);
            return;
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        CompoundTag playerData = player.getPersistentData();
        // Arming overwrites any running counter, so pressing the key during a charge restarts it
        // at CHARGE_DURATION.
        playerData.m_128405_("SpectralChargeTicks", CHARGE_DURATION);
        playerData.m_128362_("SpectralChargeMount", mount.m_142081_());

        EffectCreationFactory.createParticleRing(level, mount.m_20182_(), ParticleTypes.f_123746_, 2.0f, 20, 0.5);
        MethodCreationFactory.playSound(player, SoundEvents.f_12425_, 1.5f, 0.8f);
        MethodCreationFactory.displayPlayerMessage(player, "Spectral Charge activated!", ChatFormatting.DARK_PURPLE);
    }

    /**
     * Drives an armed charge on each server END-phase tick while this familiar is active. A
     * counter above 0 pushes the mount along the player's look direction and hits monsters and
     * other players near the mount. A counter at 0 fires the slam and clears both keys.
     */
    @SubscribeEvent
    public static void spectralChargeTick(TickEvent.PlayerTickEvent event) {
        // Without the END filter the handler would run twice per tick and decrement twice.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (MethodCreationFactory.isClientSide(player)) return;
        // Switching to another familiar leaves the keys in place but stops processing, so the
        // charge resumes if this familiar becomes active again.
        if (!FamiliarDataFactory.hasActiveFamiliar(player)) return;
        if (!FAMILIAR_ID.equals(FamiliarDataFactory.getActiveFamiliarId(player))) return;

        CompoundTag playerData = player.getPersistentData();
        if (!playerData.m_128441_("SpectralChargeTicks")) return;

        int ticksRemaining = playerData.m_128451_("SpectralChargeTicks");

        // The slam runs before the keys are removed, and the removal keeps it from firing again.
        if (ticksRemaining <= 0) {
            executeSpectralSlam(player);
            playerData.m_128473_("SpectralChargeTicks");
            playerData.m_128473_("SpectralChargeMount");
            return;
        }

        // Dismounting cancels the charge and clears both keys with no slam.
        if (!player.m_20159_() || player.m_20202_() == null) {
            playerData.m_128473_("SpectralChargeTicks");
            playerData.m_128473_("SpectralChargeMount");
            return;
        }

        Entity mount = player.m_20202_();
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Only the X and Z of the normalized look vector are used, with a fixed upward 0.2. A look
        // of (0.6, y, 0.8) with CHARGE_SPEED 2.0 gives a velocity of (1.2, 0.2, 1.6).
        Vec3 lookDir = player.m_20154_().m_82541_();
        Vec3 chargeVelocity = new Vec3(lookDir.f_82479_ * CHARGE_SPEED, 0.2, lookDir.f_82481_ * CHARGE_SPEED);
        mount.m_20256_(chargeVelocity);

        EffectCreationFactory.spawnParticlesAtEntity((LivingEntity) mount, ParticleTypes.f_123746_, 3);

        // The mount's box is grown by 1.5 on every side. The filter excludes the rider and the
        // mount and keeps only entities for which m_6084_ is true.
        AABB collisionBox = mount.m_142469_().m_82400_(1.5);
        List<LivingEntity> nearbyEntities = level.m_6443_(LivingEntity.class, collisionBox,
                entity -> entity != player && entity != mount && entity.m_6084_());

        // Targets are hit again on each pushing tick they stay in range. Each hit deals
        // COLLISION_DAMAGE and adds half the look X and Z plus 0.3 upward to their movement.
        for (LivingEntity target : nearbyEntities) {
            if (target instanceof Monster || (target instanceof Player && !target.equals(player))) {
                target.m_6469_(DamageSource.m_19344_(player), (float) COLLISION_DAMAGE);
                target.m_20256_(target.m_20184_().m_82520_(lookDir.f_82479_ * 0.5, 0.3, lookDir.f_82481_ * 0.5));
                EffectCreationFactory.spawnParticlesAtEntity(target, ParticleTypes.f_123797_, 5);
            }
        }

        // Decrements after the hits, so a charge armed at 25 reads 0 on its 26th processed tick
        // and slams there.
        playerData.m_128405_("SpectralChargeTicks", ticksRemaining - 1);
    }

    /**
     * End of a charge. It affects every entity other than the player that passes m_6084_ inside a
     * box around the player's position, with no type filter. That includes the mount and any
     * allies.
     */
    private static void executeSpectralSlam(Player player) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        Vec3 slamPos = player.m_20182_();
        // The box spans SLAM_RADIUS each way on X and Z and 2 blocks up and down. With radius 4.0
        // that is 8 by 4 by 8 blocks around the player.
        AABB slamBox = new AABB(
                slamPos.m_82520_(-SLAM_RADIUS, -2, -SLAM_RADIUS),
                slamPos.m_82520_(SLAM_RADIUS, 2, SLAM_RADIUS)
        );

        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, slamBox,
                entity -> entity != player && entity.m_6084_());

        // Each target gets KNOCKUP_STRENGTH added to its vertical movement and the f_19613_ effect
        // for WEAKNESS_DURATION ticks at amplifier 1.
        for (LivingEntity target : targets) {
            target.m_20256_(target.m_20184_().m_82520_(0, KNOCKUP_STRENGTH, 0));
            EffectCreationFactory.applyPotionEffect(target, MobEffects.f_19613_, WEAKNESS_DURATION, 1, false, true);
            EffectCreationFactory.spawnParticlesAtEntity(target, ParticleTypes.f_123759_, 8);
        }

        EffectCreationFactory.createParticleExplosion(level, slamPos.m_82520_(0, 0.5, 0), ParticleTypes.f_123745_, 40);
        EffectCreationFactory.createParticleRing(level, slamPos, ParticleTypes.f_123746_, (float) SLAM_RADIUS, 30, 0.1);
        MethodCreationFactory.playSound(player, SoundEvents.f_11913_, 1.0f, 0.8f);
        MethodCreationFactory.displayPlayerMessage(player, "Spectral Slam!", ChatFormatting.DARK_PURPLE);
    }

    /**
     * Linked as the primed ability of spectralCharge. It runs every 20 ticks as decided by
     * shouldProcessTick and keeps the marker effect matching the ability checks.
     */
    @AbilityCategory(value = "potion", ticking = true, potionEffect = "familiarsminecraftpack:spectral_charge")
    @SubscribeEvent
    public static void spectralChargeVisual(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (MethodCreationFactory.isClientSide(player)) return;
        if (!MethodCreationFactory.shouldProcessTick(player, 20)) return;

        boolean hasEffect = player.m_21023_(SPECTRAL_CHARGE.get());

        // When the checks fail, for example after another familiar is chosen, an existing marker
        // is removed so it does not outlast the ability.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "spectralCharge")) {
            if (hasEffect) player.m_21195_(SPECTRAL_CHARGE.get());
            return;
        }

        // The effect is applied only when missing. Because its duration is Integer.MAX_VALUE, it
        // does not need refreshing.
        if (!hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, SPECTRAL_CHARGE.get(), Integer.MAX_VALUE, 0, false, true);
        }
    }
}
