/*
 * Registers a rare familiar and implements its quests and abilities through static event handlers
 * and ability methods. register posts a RegisterFamiliarEvent with the familiar's display data,
 * and two mob effects are registered on ModEffects. Taming a parrot completes a one-step quest
 * that hands the parrot to RitualCreationUtil. The slot 1 potion ability grants GRACEFUL_FLIGHT,
 * and mimicryWarning periodically calls out and lights up the closest Monster. The slot 2 hotkey
 * radarSweep marks every living entity in range and stores hostile ones with an expiry time in the
 * static glowingEntities map, which huntersMark reads to decide whether a Monster kill counts
 * toward unlocking slot 2.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.rare.GracefulFlightEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * Parrot Familiar (Rare)
 * Quest: Feathered Bond - Tame a Parrot
 * Slot 1: Graceful Flight (potion) with a linked Mimicry Warning passive.
 * Slot 2: Radar Sweep (hotkey), unlocked by the Hunter's Mark quest.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_parrot", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarParrot {
    /**
     * menuScale and yOffsetFromPlayer are only handed to RegisterFamiliarEvent in register, so
     * their effect is defined by whatever consumes that event.
     */
    private static final float menuScale = 22F;
    private static final int yOffsetFromPlayer = 30;
    /**
     * One id serves both as the registration key and as the value featheredBond passes to
     * RitualCreationUtil, so changing it affects both paths.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_parrot");

    /**
     * Annotation values such as AbilityFormat.color must be compile-time constants, which is why
     * these colours are static final ints and not computed values.
     */
    private static final int RARE_COLOR = 0xE6007E;
    /**
     * Title colour of the featheredBond quest entry.
     */
    private static final int QUEST_COLOR = 0x228B22;

    /**
     * Builds the registration from fixed values and posts it once to the mod event bus taken from
     * FMLJavaModLoadingContext. That context belongs to mod loading, so this has to be called
     * during the mod's setup. The texture list has five entries: the mod's own texture first, then
     * four from the minecraft namespace.
     */
    public static void register() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_PARROT_ENTITY,
                "Aria, Keeper of Luminous Songs",
                FamiliarRarity.RARE,
                menuScale,
                yOffsetFromPlayer,
                "Minecraft Pack",
                java.util.List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_parrot.png"),
                        new ResourceLocation("minecraft", "textures/entity/parrot/parrot_green.png"),
                        new ResourceLocation("minecraft", "textures/entity/parrot/parrot_yellow_blue.png"),
                        new ResourceLocation("minecraft", "textures/entity/parrot/parrot_grey.png"),
                        new ResourceLocation("minecraft", "textures/entity/parrot/parrot_blue.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarParrot.description"
        ));
    }

    // ==================== EFFECTS ====================

    public static final RegistryObject<MobEffect> GRACEFUL_FLIGHT = ModEffects.MOB_EFFECTS.register(
            "graceful_flight", () -> new GracefulFlightEffect(MobEffectCategory.BENEFICIAL, RARE_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/graceful_flight.png"),
                    RARE_COLOR)
    );

    /**
     * Used both as the colour pair of the RADAR_SWEEP effect and as the AbilityFormat colour of
     * radarSweep.
     */
    private static final int RADAR_SWEEP_COLOR = 0x1E90FF;

    /**
     * A BaseEmptyEffect with no behaviour of its own in this class; radarSweepVisual adds and
     * removes it so that its presence tracks whether radarSweep is off cooldown.
     */
    public static final RegistryObject<MobEffect> RADAR_SWEEP = ModEffects.MOB_EFFECTS.register(
            "radar_sweep", () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, RADAR_SWEEP_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/radar_sweep.png"),
                    RADAR_SWEEP_COLOR)
    );

    // ==================== QUEST CONSTANTS ====================

    private static final String QUEST_NAME = "featheredBond";
    /**
     * A target of 1 means a single tamed parrot fills the quest.
     */
    private static final int FEATHERED_BOND_TARGET = 1;
    /**
     * Key handed to RitualCreationUtil together with the tamed parrot when the quest progresses.
     */
    private static final String RITUAL_ENTITY_KEY = "RitualParrot";
    /**
     * The {Name} token is passed through untouched; this class does no substitution on it.
     */
    private static final String CUSTOM_MESSAGE = "A flutter in the canopy. {Name} now watches over you from the jungle's embrace, ever watchful.";
    /**
     * Particle count for the burst around the tamed parrot in featheredBond.
     */
    private static final int PARTICLE_COUNT = 8;
    /**
     * Amplifier 0 is shared by GRACEFUL_FLIGHT in gracefulFlight and RADAR_SWEEP in
     * radarSweepVisual; both are applied with Integer.MAX_VALUE duration, so they persist until
     * removed.
     */
    private static final int EFFECT_AMPLIFIER = 0;
    
    // ==================== QUEST: Feathered Bond (Tame) ====================

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @QuestCategory(value = "tameQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = FEATHERED_BOND_TARGET)
    @SubscribeEvent
    public static void featheredBond(AnimalTameEvent event) {
        // Check if the tamed entity is a parrot
        if (!(event.getAnimal() instanceof Parrot parrot)) return;

        // Without a tamer there is no player to credit, so the event is dropped before any quest
        // checks.
        Player player = event.getTamer();
        if (player == null) return;

        // Check if player is eligible to start this quest
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Update quest progress and check if it's newly completed
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, FEATHERED_BOND_TARGET, FEATHERED_BOND_TARGET);

        // Particles and conversion happen only when the tracker reports a change. For this quest,
        // both numeric arguments to zTRACKER_NoCompletion are 1, whereas huntersMark passes 1 and
        // its target of 25.
        if (progressUpdated) {
            // A null level skips only the particle burst; the RitualCreationUtil call below still
            // runs.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Add some particle effects around the parrot
                EffectCreationFactory.createParticleExplosion(
                    level,
                    parrot.m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123748_,
                    PARTICLE_COUNT
                );
            }

            // Use RitualCreationUtil to handle conversion logic and messages
            RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                player,
                parrot,
                QUEST_NAME,
                FEATHERED_BOND_TARGET,
                RITUAL_ENTITY_KEY,
                FAMILIAR_ID, // Pass the familiar resource location for UUID-based tracking
                ParticleTypes.f_123748_,
                SoundEvents.f_12188_,
                CUSTOM_MESSAGE
            );
        }
    }

    // ==================== MOB ABILITIES ====================

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:graceful_flight")
    @LinkedAbilities(primed = "mimicryWarning")
    @AbilityFormat(color = RARE_COLOR)
    public static void gracefulFlight(Player player) {
        // Check mob ability activation conditions
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "gracefulFlight")) return;

        // Apply the effect if all checks pass
        EffectCreationFactory.applyPotionEffect(player, GRACEFUL_FLIGHT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

    // ==================== PASSIVE ABILITIES ====================

    /**
     * Mimicry Warning - Every interval, imitates the nearest hostile mob within 16 blocks of the player and makes it glow.
     */
    private static final int MIMICRY_TICK_INTERVAL = 100;
    /**
     * Equal to RADAR_SWEEP_RADIUS, so both abilities search the same range.
     */
    private static final double HOSTILE_DETECTION_RADIUS = 16.0;
    /**
     * Passed to applyGlowingEffect on each scan; it is smaller than MIMICRY_TICK_INTERVAL, so if
     * both count in the same units the glow runs out before the next scan renews it.
     */
    private static final int GLOWING_DURATION = 60;
    /**
     * Amplifier for the mimicry glow, matching the 0 that radarSweep passes for its own glow.
     */
    private static final int GLOWING_AMPLIFIER = 0;

    /**
     * Runs for every PlayerTickEvent and is gated on the "gracefulFlight" ability key, so the
     * passive follows that slot 1 ability. On each interval tick it finds the closest Monster in
     * range, plays a three-sound sequence at the player with volume scaled by nearness, makes the
     * Monster glow and, on a server level, spawns a burst and sparks aimed toward it. No phase or
     * side filter is applied here beyond what the two checks do.
     */
    @AbilityCategory("ticking")
    @SubscribeEvent
    public static void mimicryWarning(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // Check mob ability activation conditions
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "gracefulFlight")) return;
        // Off-interval ticks return here, before any entity search.
        if (!MethodCreationFactory.processTickEveryInterval(event, MIMICRY_TICK_INTERVAL)) return;

        List<Monster> nearbyHostiles = MethodCreationFactory.findNearbyEntities(player, Monster.class, HOSTILE_DETECTION_RADIUS);

        if (!nearbyHostiles.isEmpty()) {
            // The predicate accepts every candidate, so the result is the closest Monster of the
            // whole list; a null result still ends the method quietly.
            Monster closestHostile = MethodCreationFactory.findClosestEntity(player, nearbyHostiles, e -> true);
            if (closestHostile == null) return;

            // The value from m_20270_ drives the volume: with a radius of 16, a value of 4 gives 1
            // - 0.25 = 0.75, and a value of 15.5 gives about 0.031, which is floored to 0.1. The
            // floor keeps edge-of-range warnings audible.
            double distance = player.m_20270_(closestHostile);
            float volume = (float) Math.max(0.1f, 1.0 - (distance / HOSTILE_DETECTION_RADIUS));

            // Get the hostile's sound based on its type
            SoundEvent mimicSound = getParrotImitationSound(closestHostile);
            // The lookup ends with a generic parrot sound as its fallback, so any Monster type
            // gets a sound sequence.
            if (mimicSound == null) return;

            // Play parrot-style imitation sound sequence
            SoundEvent[] sounds = {
                SoundEvents.f_12188_,
                mimicSound,
                SoundEvents.f_12188_
            };
            // The four arrays are parallel and each has three entries. With volume 0.75 the three
            // volumes are 0.6, 0.75 and 0.45, bracketing the mimicked sound with quieter parrot
            // calls.
            float[] volumes = { volume * 0.8f, volume, volume * 0.6f };
            float[] pitches = { 1.2f, 1.0f, 1.4f }; // Parrot-like pitch variations
            int[] delays = { 0, 25, 50 }; // Quick sequence

            // The sounds are tied to the player passed in, not to the hostile, so the warning
            // comes from the player's side.
            EffectCreationFactory.createSoundSequence(player, sounds, volumes, pitches, delays);

            // Apply glowing effect
            EffectCreationFactory.applyGlowingEffect(closestHostile, GLOWING_DURATION, GLOWING_AMPLIFIER);

            // Add visual ping effect
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // The visual ping needs a ServerLevel; without one, the sounds and glow above have
            // already happened and only particles are skipped.
            if (serverLevel != null) {
                // Small particle burst above the player
                EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    player.m_20182_().m_82520_(0.0, 1.0, 0.0),
                    ParticleTypes.f_123758_,
                    2
                );

                // Warning sparks pointing toward the detected hostile
                Vec3 direction = new Vec3(
                    closestHostile.m_20185_() - player.m_20185_(),
                    closestHostile.m_20186_() - player.m_20186_(),
                    closestHostile.m_20189_() - player.m_20189_()
                ).m_82541_().m_82490_(0.5); // Start just in front of the player

                // The sparks spawn at the player's coordinates plus the direction vector, with an
                // extra 1.0 on the second axis to match the height of the burst above.
                serverLevel.m_8767_(
                    ParticleTypes.f_175827_,
                    player.m_20185_() + direction.f_82479_,
                    player.m_20186_() + 1.0 + direction.f_82480_,
                    player.m_20189_() + direction.f_82481_,
                    3, // Small sparks
                    0.1, 0.1, 0.1,
                    0.02
                );
            }
        }
    }

    /**
     * Get the appropriate parrot imitation sound based on the hostile mob type
     */
    private static SoundEvent getParrotImitationSound(Monster hostile) {
        // Parrots can imitate these sounds
        if (hostile.m_6095_() == EntityType.f_20501_) return SoundEvents.f_12224_;
        // Each test compares the type from m_6095_ by reference with one EntityType constant. The
        // 33 constants tested are all distinct, so their order does not change the result. A new
        // mapping is one more line of the same form placed before the fallback return.
        if (hostile.m_6095_() == EntityType.f_20524_) return SoundEvents.f_12266_;
        if (hostile.m_6095_() == EntityType.f_20558_) return SoundEvents.f_12247_;
        if (hostile.m_6095_() == EntityType.f_20479_) return SoundEvents.f_12268_;
        if (hostile.m_6095_() == EntityType.f_20567_) return SoundEvents.f_12251_;
        if (hostile.m_6095_() == EntityType.f_20566_) return SoundEvents.f_11899_;
        if (hostile.m_6095_() == EntityType.f_20495_) return SoundEvents.f_12220_;
        if (hostile.m_6095_() == EntityType.f_20523_) return SoundEvents.f_12265_;
        if (hostile.m_6095_() == EntityType.f_20526_) return SoundEvents.f_12267_;
        if (hostile.m_6095_() == EntityType.f_20562_) return SoundEvents.f_12248_;
        if (hostile.m_6095_() == EntityType.f_20458_) return SoundEvents.f_12256_;
        if (hostile.m_6095_() == EntityType.f_20481_) return SoundEvents.f_12269_;
        if (hostile.m_6095_() == EntityType.f_20509_) return SoundEvents.f_12259_;
        if (hostile.m_6095_() == EntityType.f_20455_) return SoundEvents.f_12254_;
        if (hostile.m_6095_() == EntityType.f_20563_) return SoundEvents.f_12249_;
        if (hostile.m_6095_() == EntityType.f_20530_) return SoundEvents.f_12225_;
        if (hostile.m_6095_() == EntityType.f_20493_) return SoundEvents.f_12271_;
        if (hostile.m_6095_() == EntityType.f_20568_) return SoundEvents.f_12252_;
        if (hostile.m_6095_() == EntityType.f_20513_) return SoundEvents.f_12262_;
        if (hostile.m_6095_() == EntityType.f_20518_) return SoundEvents.f_12263_;
        if (hostile.m_6095_() == EntityType.f_20491_) return SoundEvents.f_12270_;
        if (hostile.m_6095_() == EntityType.f_20459_) return SoundEvents.f_12257_;
        if (hostile.m_6095_() == EntityType.f_20551_) return SoundEvents.f_12246_;
        if (hostile.m_6095_() == EntityType.f_20453_) return SoundEvents.f_12253_;
        if (hostile.m_6095_() == EntityType.f_20468_) return SoundEvents.f_12258_;
        if (hostile.m_6095_() == EntityType.f_20511_) return SoundEvents.f_12260_;
        if (hostile.m_6095_() == EntityType.f_20512_) return SoundEvents.f_12261_;
        if (hostile.m_6095_() == EntityType.f_20456_) return SoundEvents.f_12255_;
        if (hostile.m_6095_() == EntityType.f_20500_) return SoundEvents.f_12223_;
        if (hostile.m_6095_() == EntityType.f_20497_) return SoundEvents.f_12222_;
        if (hostile.m_6095_() == EntityType.f_20521_) return SoundEvents.f_12264_;
        if (hostile.m_6095_() == EntityType.f_20496_) return SoundEvents.f_12221_;
        // Last explicit mapping; a Monster whose type is not listed falls through to the generic
        // parrot sound below.
        if (hostile.m_6095_() == EntityType.f_20565_) return SoundEvents.f_12250_;

        // Default fallback - generic parrot sound
        return SoundEvents.f_12188_;
    }

//     ==================== LEVEL GATES ====================

    /**
     * Hunter's Mark - Kill 25 hostile mobs that are glowing or were marked by Radar Sweep to unlock the second ability slot.
     */
    private static final int PROGRESS_PARTICLE_COUNT = 8;

    private static final String HUNTERS_MARK_NAME = "huntersMark";
    /**
     * Each qualifying kill adds 1, so 25 qualifying kills reach the target.
     */
    private static final int HUNTERS_MARK_TARGET = 25;
    /**
     * Title colour of the huntersMark quest entry.
     */
    private static final int HUNTERS_MARK_COLOR = 0x32CD32;

    /**
     * Counts kills toward unlocking slot 2. A kill qualifies only when the victim is a Monster,
     * the credited killer is a Player who passes the quest checks, and the Monster either has the
     * MobEffects.f_19619_ effect or has an entry in glowingEntities from radarSweep. After the
     * progress step, it separately checks for completion on every qualifying kill.
     */
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 20, slotUnlockedByDefault = false)
    @QuestCategory(value = "killQuest", titleColor = HUNTERS_MARK_COLOR)
    @QuestProgress(targetInt = HUNTERS_MARK_TARGET)
    @SubscribeEvent
    public static void huntersMark(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Monster hostile)) return;
        // The credited player is whatever m_7639_ on the damage source returns; any non-Player
        // result ends handling.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, HUNTERS_MARK_NAME)) return;

        // Only count kills of hostile entities that are glowing or were marked by radar sweep
        if (!hostile.m_21023_(MobEffects.f_19619_) && !glowingEntities.containsKey(hostile)) {
            // Map membership is tested without comparing the stored expiry, so a marked Monster
            // keeps qualifying until radarSweep next prunes the map.
            return;
        }

        // Adds one kill toward the target of 25.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, HUNTERS_MARK_NAME, 1, HUNTERS_MARK_TARGET);

        // The burst marks the victim only when the tracker reports a change.
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                    level,
                    hostile.m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123808_,
                    PROGRESS_PARTICLE_COUNT
                );
            }
        }

        // Manual completion check and reward
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, HUNTERS_MARK_NAME);
        // This runs whether or not progressUpdated was true and reads the highest recorded
        // progress. For example, the kill that moves progress from 24 to 25 reaches this branch
        // and triggers the manual completion check.
        if (currentProgress >= HUNTERS_MARK_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, HUNTERS_MARK_NAME, HUNTERS_MARK_TARGET);
            // The level is fetched only as a null guard; createGroundSlamEffect itself receives
            // the player.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createGroundSlamEffect(player, 2, 1, 30);
            }
        }
    }

//     ==================== LEVEL GATES ====================

    /**
     * Familiar Parrot Radar Sweep ability - Emits a radar sweep from the player's position
     */
    private static final int RADAR_SWEEP_COOLDOWN = 600;
    private static final double RADAR_SWEEP_RADIUS = 16.0;
    /**
     * The 10000 ms expiry used for glowingEntities below is set independently of this value; both
     * come to ten seconds only at 20 ticks per second.
     */
    private static final int GLOWING_EFFECT_DURATION = 200; // 10 seconds at 20 ticks per second
    /**
     * Tick interval handed to shouldProcessTick in radarSweepVisual.
     */
    private static final int VISUAL_CHECK_INTERVAL = 5;

     // Track entities that have been affected by radar sweep
    private static final Map<net.minecraft.world.entity.monster.Monster, Long> glowingEntities = new HashMap<>();

    /**
     * Hotkey ability: after the ability check, it prunes expired map entries and plays a wave,
     * orbiting particles and sounds. It then handles every living entity in range except the
     * player by drawing a particle line, applying a glow and a reveal marker, and recording
     * Monster instances in glowingEntities. The closing message counts all of these entities,
     * hostile or not. The cooldown comes from the AbilityCategory annotation and is not enforced
     * in this method.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = RADAR_SWEEP_COOLDOWN)
    @LinkedAbilities(primed = "radarSweepVisual")
    @AbilityFormat(color = RADAR_SWEEP_COLOR)
    public static void radarSweep(Player player) {
        // Check mob ability activation conditions
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "radarSweep")) return;

        // With no server level the method returns before anything else, including the map pruning
        // below.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Get the player's starting coordinates (where they triggered the ability)
        Vec3 startPos = player.m_20182_();

        // Remove tracked entities whose marking has expired
        long currentTime = System.currentTimeMillis();
        // Expiry values are wall-clock milliseconds, not game ticks. An entry stored at time
        // 1,000,000 holds 1,010,000 and is removed only by a sweep running at 1,010,001 or later.
        // The map is static and shared by all players, and pruning happens only here.
        glowingEntities.entrySet().removeIf(entry -> entry.getValue() < currentTime);

        // Create expanding radar wave visual effect
        EffectCreationFactory.createExpandingWave(
            level,
            startPos.m_82520_(0.0, 0.2f, 0.0),
            ParticleTypes.f_123810_,
            0.5f, // Start with smaller radius
            (float) RADAR_SWEEP_RADIUS, // Expand to full radius
            5, // 5 rings
            0.2f
        );

        // Create radar sweep particles around the player
        EffectCreationFactory.createOrbitalParticles(
            level,
            player,
            ParticleTypes.f_123808_,
            20,
            1.0f,
            1.0f,
            0.3f
        );

        // Play upbeat radar sound sequence
        SoundEvent[] sounds = { SoundEvents.f_12188_, SoundEvents.f_12191_, SoundEvents.f_12211_ };
        // Volumes, pitches and delays are parallel to the sounds array by index, and each has
        // three entries.
        float[] volumes = { 0.7f, 1.0f, 0.8f };
        float[] pitches = { 1.2f, 1.5f, 1.8f };
        int[] delays = { 0, 5, 10 };
        // The sound sequence is tied to the player, with the rising pitches 1.2, 1.5 and 1.8 in
        // order.
        EffectCreationFactory.createSoundSequence(player, sounds, volumes, pitches, delays);

        // Get all living entities in radar range
        List<net.minecraft.world.entity.LivingEntity> allNearby = MethodCreationFactory.findNearbyEntities(
            player,
            net.minecraft.world.entity.LivingEntity.class,
            RADAR_SWEEP_RADIUS
        );

        // Remove the player from the list
        allNearby.removeIf(entity -> entity == player);

        // Apply glowing effect and create visual indicators for detected entities
        for (net.minecraft.world.entity.LivingEntity entity : allNearby) {
            // Create particle line from player to entity
            EffectCreationFactory.createParticleLine(
                level,
                player.m_20182_().m_82520_(0.0, 1.0, 0.0),
                entity.m_20182_().m_82520_(0.0, entity.m_20192_() / 2.0F, 0.0),
                ParticleTypes.f_175827_,
                5
            );

            // Always apply glowing effect (works through walls)
            EffectCreationFactory.applyGlowingEffect(entity, GLOWING_EFFECT_DURATION, 0);

            // Create entity reveal effect (visual marker above entity)
            EffectCreationFactory.createEntityRevealEffect(
                level,
                entity,
                ParticleTypes.f_123746_,
                10
            );

            // Track this entity for hunter's mark quest (only hostile entities)
            if (entity instanceof net.minecraft.world.entity.monster.Monster hostile) {
                // put replaces any earlier expiry, so a repeated sweep over the same Monster
                // extends its marking by another ten seconds from now.
                glowingEntities.put(hostile, System.currentTimeMillis() + 10000); // 10 seconds
            }
        }

        // Show detection results summary
        MethodCreationFactory.displayPlayerMessage(player,
            "Aria reveals " + allNearby.size() + " entities nearby!",
            net.minecraft.ChatFormatting.WHITE);
    }

    /**
     * Visual indicator for the Radar Sweep ability
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:radar_sweep", ticking = true)
    public static void radarSweepVisual(Player player) {
        // Check mob ability activation conditions
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "radarSweep")) return;

        // Process effect in proper interval
        if (!MethodCreationFactory.shouldProcessTick(player, VISUAL_CHECK_INTERVAL)) return;

        // Apply/remove effect based on cooldown status
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "radarSweep");
        // Indicator state is checked every VISUAL_CHECK_INTERVAL ticks against the same
        // "radarSweep" key that the hotkey uses.
        boolean hasEffect = player.m_21023_(RADAR_SWEEP.get());

        // The effect is added when the ability is ready and the effect is missing, and removed
        // when the ability is cooling down and the effect is present. The other two combinations
        // need no change, so the effect shows readiness with a lag of at most one interval.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, RADAR_SWEEP.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
        } else if (isOnCooldown && hasEffect) {
            // Removing the effect is the only way it ends, since it is applied with
            // Integer.MAX_VALUE duration.
            player.m_21195_(RADAR_SWEEP.get());
        }
    }
}
