/*
 * Registers an uncommon familiar with the familiar API, along with a kill quest, a hotkey summon
 * ability and a marker potion effect tied to that ability's cooldown. register() posts the
 * familiar's registration event and installs a "drownedSummon" effect processor. The hotkey
 * ability runs checks, picks a spawn point and name, and stores a DrownedSummonState in the shared
 * FamiliarEffectRegistration.activeEffects map under the player's UUID. Each time the processor
 * runs, it advances that state one step through staged particles and sounds, spawns the summon at
 * step 15, and removes the state once all steps are done. The quest counts underwater kills of
 * Drowned and, at the target, spawns a Drowned that RitualCreationUtil transforms.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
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
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.DrownedSummonEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarDrowned {
    /**
     * Posts the familiar registration on the mod event bus, then binds "drownedSummon" to a
     * lambda; startDrownedSummonSequence stores its state under that same key, so both strings
     * must match.
     */
    public static void register() {
        // Register familiar using the event system
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // The ResourceLocation given here is repeated as FAMILIAR_ID below, and quest progress
        // lookups depend on the two staying identical.
        bus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_drowned"), // Unique internal ID
                ModEntityTypes.FAMILIAR_DROWNED_ENTITY, // The familiar's entity
                "Abyss, Lord of the Depths", // Display name
                FamiliarRarity.UNCOMMON, // Rarity tier
                30, //movement speed mod
                80, // cost
                "Minecraft Pack", // mod display in-game
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_drowned.png")),                //list of textures allowed with reroller
                "familiar.minecraftfamiliarspack.FamiliarDrowned.description" // Description key for lang file
        ));

        // Register custom effect processors
        FamiliarEffectRegistration.registerEffectProcessor("drownedSummon", (player, state) -> {
            // States of any other type are rejected with false and never reach
            // processDrownedSummon.
            if (!(state instanceof DrownedSummonState)) return false;
            processDrownedSummon(player, (DrownedSummonState)state);
            // Returns true while steps remain; with 60 total steps, the call that reaches step 60
            // returns false, after processDrownedSummon has already removed the state from the
            // map.
            return !((DrownedSummonState)state).isComplete();
        });
    }

    //EFFECTS START
    public static final RegistryObject<MobEffect> ABYSSAL_GUARD = ModEffects.MOB_EFFECTS.register("abyssal_guard",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xAAAA, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/abyssal_guard.png"), 0xAAAA));
    //EFFECTS END

    //QUEST START
    //QUEST ANNOTATION
    private static final String GRASP_OF_SUNKEN_STRING = "While Under Water";
    private static final int QUEST_COLOR = 0x1E90FF;    //Dodger Blue
    /**
     * One constant drives the annotation's displayed target, the tracker's cap and the completion
     * check, so changing it keeps all three in agreement.
     */
    private static final int GRASP_OF_SUNKEN_TARGET = 10;
    /**
     * Equals the quest method's name and is the key for the preemptive checks, the tracker, the
     * progress lookup and the ritual transformation.
     */
    private static final String QUEST_NAME = "graspOfTheSunken";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_drowned");
    /**
     * Passed unchanged to RitualCreationUtil, which receives the {Name} placeholder as written.
     */
    private static final String CUSTOM_MESSAGE = "The depths remember. {Name} answers the call.";

    //QUEST CONSTRUCTION
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = GRASP_OF_SUNKEN_TARGET, currentInt = 0, targetString = GRASP_OF_SUNKEN_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void graspOfTheSunken(LivingDeathEvent event) {
        // Check if player killed a Drowned
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        // The pattern variable is kept because every later effect and the ritual spawn are placed
        // at the killed mob's position.
        if (!(event.getEntityLiving() instanceof Drowned killedDrowned)) return;
        // The quest checks run only after the cheap type tests, and the underwater test runs last,
        // so a kill on land never advances progress.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;
        if (!MethodCreationFactory.isPlayerUnderwater(player)) return;

        // Track quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, GRASP_OF_SUNKEN_TARGET);
        // Visuals and the completion check run only when the tracker reports that it added the one
        // point of progress.
        if (progressUpdated) {
            // Create particle effects if we have a server level
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // Without a server level the visuals are skipped, but the completion check below still
            // runs.
            if (serverLevel != null) {
                // Particle explosion slightly above mob location
                Vec3 bubblePos = killedDrowned.m_20182_().m_82520_(0, 0.5, 0);
                EffectCreationFactory.createParticleExplosion(serverLevel, bubblePos, ParticleTypes.f_123775_, 25);

                // Particle explosion at mob location
                Vec3 splashPos = killedDrowned.m_20182_();
                EffectCreationFactory.createParticleExplosion(serverLevel, splashPos, ParticleTypes.f_123769_, 15);

                // Create expanding wave
                EffectCreationFactory.createExpandingWave(serverLevel, bubblePos, ParticleTypes.f_123746_,
                        0.5f, 2.0f, 5, 0.1f);

                // Additional sound effect
                serverLevel.m_6263_(null, killedDrowned.m_20185_(), killedDrowned.m_20186_(), killedDrowned.m_20189_(),
                        SoundEvents.f_11818_, SoundSource.HOSTILE, 1.0f, 1.0f);
            }

            // Check if completed
            int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
            // Reads the stored progress instead of trusting the tracker's boolean; for example,
            // the tenth underwater kill gives 10 >= 10 and enters completion.
            if (currentProgress >= GRASP_OF_SUNKEN_TARGET) {
                // While a ritual entity UUID is recorded under "RitualDrowned", further kills
                // spawn no second ritual mob.
                if (RitualEntityHelper.getRitualEntityUUID(player, "RitualDrowned") == null) {
                    // Create additional particle explosion at quest completion
                    serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        Vec3 completionPos = killedDrowned.m_20182_();
                        EffectCreationFactory.createParticleExplosion(serverLevel, completionPos, ParticleTypes.f_123775_, 15);

                        // Spawn Ritual Drowned at the killed Drowned's position
                        Drowned ritualDrowned = EntityType.f_20562_.m_20615_(player.f_19853_);
                        if (ritualDrowned != null) {
                            // The position is set before the entity is added to the world, so it
                            // appears at the kill spot.
                            ritualDrowned.m_6034_(killedDrowned.m_20185_(), killedDrowned.m_20186_(), killedDrowned.m_20189_());
                            player.f_19853_.m_7967_(ritualDrowned);

                            // Use the utility class for transformation
                            RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, ritualDrowned, QUEST_NAME, GRASP_OF_SUNKEN_TARGET,
                                    "RitualDrowned", FAMILIAR_ID, ParticleTypes.f_123775_, SoundEvents.f_11816_, CUSTOM_MESSAGE);
                        }
                    }
                }
            }
        }
    }

    //SPELL START
    //SPELL ANNOTATION
    private static final String SUMMON_DROWNED_STRING = "Abyssal Guard";
    /**
     * Same value as the color passed to the ABYSSAL_GUARD effect.
     */
    private static final int SUMMON_DROWNED_COLOR = 0xAAAA; // Drowned's signature color
    /**
     * Shown next to the ability name; it equals the cooldown in seconds.
     */
    private static final int SUMMON_DROWNED_DISPLAY = 90;
    private static final int SUMMON_DROWNED_COOLDOWN_SECONDS = 90;
    /**
     * Converted to ticks at 20 per second: 90 * 20 = 1800.
     */
    private static final int SUMMON_DROWNED_COOLDOWN = SUMMON_DROWNED_COOLDOWN_SECONDS * 20;
    private static final double RAYCAST_DISTANCE = 15.0;
    private static final double FALLBACK_DISTANCE = 5.0;
    /**
     * Used for the spawn raycast, for the final burst height at step 15 and for the upward move
     * when the spawn spot fails its check.
     */
    private static final double HEIGHT_OFFSET = 1.0;
    private static final float SOUND_VOLUME = 0.5f;
    private static final String ALREADY_EXISTS_MESSAGE = "You already have a Drowned minion active!";
    /**
     * Number of processor steps in the sequence; the spawn happens at step 15 and the trailing
     * swirl rings stop before step 25, leaving later steps idle until completion.
     */
    private static final int SUMMON_DURATION = 60;
    private static final float SPLASH_VOLUME = 0.5f;
    private static final float WATER_RING_RADIUS = 1.5f;
    private static final int WATER_PARTICLE_COUNT = 20;

    //SPELL CONSTRUCTION
    @AbilityCategory(value = "hotkey", cooldown = SUMMON_DROWNED_COOLDOWN)
    @LinkedAbilities(primed = "applyAbyssalGuardEffect")
    @AbilityFormat(targetString = SUMMON_DROWNED_STRING, color = SUMMON_DROWNED_COLOR, targetInt = SUMMON_DROWNED_DISPLAY, stringFirst = true)
    public static void abyssalGuard(Player player) {
        // "abyssalGuard" is also the cooldown key read by applyAbyssalGuardEffect, so the two must
        // stay the same string.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "abyssalGuard")) return;

        // Check if player already has a Drowned summon
        if (MethodCreationFactory.playerOwnedEntityExists(player, DrownedSummonEntity.class)) {
            MethodCreationFactory.displayPlayerMessage(player, ALREADY_EXISTS_MESSAGE, ChatFormatting.DARK_AQUA);
            return;
        }

        // Tries a raycast up to 15 blocks and otherwise falls back to a point 5 blocks away,
        // lifted by HEIGHT_OFFSET.
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, RAYCAST_DISTANCE, FALLBACK_DISTANCE, HEIGHT_OFFSET);

        // Initial effect at spawn position
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // A missing server level only skips the opening burst and sound; the sequence is still
        // scheduled.
        if (serverLevel != null) {
            EffectCreationFactory.createParticleExplosion(serverLevel, spawnPos, ParticleTypes.f_123769_, 20);

            // Play sound at spawn position
            serverLevel.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                    SoundEvents.f_11815_, SoundSource.NEUTRAL, SOUND_VOLUME, 1.0f);
        }
        // Generate a single random name for this summon
        String drownedName = DrownedSummonEntity.getRandomDrownedName(player.m_21187_());

        // Start the water summon sequence with random name
        float splashVolume = SPLASH_VOLUME;
        float drownedVolume = 0.5f;
        float waterRingRadius = WATER_RING_RADIUS;
        int waterParticleCount = WATER_PARTICLE_COUNT;

        // Putting the state replaces any sequence already stored under "drownedSummon" for this
        // player, so at most one runs per player.
        startDrownedSummonSequence(player, spawnPos, SUMMON_DURATION, splashVolume, drownedVolume, waterRingRadius, waterParticleCount, drownedName);
    }

    /**
     * A ticking potion ability linked as the primed partner of abyssalGuard; it keeps the marker
     * effect in step with the cooldown.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:abyssal_guard", ticking = true)
    @AbilityFormat(targetString = SUMMON_DROWNED_STRING, color = SUMMON_DROWNED_COLOR)
    public static void applyAbyssalGuardEffect(Player player) {
        // Check if ability is unlocked
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "abyssalGuard")) {
            return;
        }

        // Work is throttled by shouldProcessTick with an interval of 20, so the cooldown and
        // effect checks do not run on every call.
        if (!MethodCreationFactory.shouldProcessTick(player, 20)) return;

        // Check if player is on cooldown using CooldownFactory
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "abyssalGuard");

        // Check if player already has the effect
        boolean hasEffect = player.m_21023_(ABYSSAL_GUARD.get());

        // The effect mirrors "ability ready": it is added when the cooldown is off and removed
        // when it is on. Integer.MAX_VALUE makes the duration last until this method removes it.
        if (!isOnCooldown && !hasEffect) {
            // Apply the effect using EffectCreationFactory
            // Long duration (Integer.MAX_VALUE), amplifier 0
            EffectCreationFactory.applyPotionEffect(player, ABYSSAL_GUARD.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            // If player is on cooldown but still has effect, remove it
            player.m_21195_(ABYSSAL_GUARD.get());
        }
        // If player is not on cooldown and already has effect, do nothing (maintain effect)
        // If player is on cooldown and doesn't have effect, do nothing (maintain no effect)
    }
    /**
     * Stores the sequence state only; all particles, sounds and the spawn happen later in
     * processDrownedSummon.
     */
    public static void startDrownedSummonSequence(Player player, Vec3 spawnPos, int duration,
                                                  float splashVolume, float drownedVolume,
                                                  float waterRingRadius, int waterParticleCount,
                                                  String drownedName) {
        // Get or create the active effects map for this player
        UUID playerUUID = player.m_142081_();
        // Creates the player's inner map on first use so the later get(...).put cannot hit a null
        // map.
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerUUID)) {
            FamiliarEffectRegistration.activeEffects.put(playerUUID, new HashMap<>());
        }

        // Create the Drowned summon state
        DrownedSummonState summonState = new DrownedSummonState(
                spawnPos, duration, player, splashVolume, drownedVolume,
                waterRingRadius, waterParticleCount, drownedName
        );

        // Add the state to active effects with effect ID "drownedSummon"
        FamiliarEffectRegistration.activeEffects.get(playerUUID).put("drownedSummon", summonState);
    }

    /**
     * State class to track the Drowned summon sequence.
     */
    public static class DrownedSummonState {
        /**
         * Starts at 0 and is incremented before any stage runs, so the first processed step is 1.
         */
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        /**
         * Stored but not read by processDrownedSummon, which uses the player argument it receives.
         */
        public final Player caster;
        /**
         * Set only after a successful spawn; it gates the step-15 branch and the swirl rings after
         * it.
         */
        public boolean drownedSpawned = false;
        public final float splashVolume;
        public final float drownedVolume;
        public final float waterRingRadius;
        public final int waterParticleCount;
        public final String drownedName;

        public DrownedSummonState(Vec3 spawnPos, int totalSteps, Player caster,
                                  float splashVolume, float drownedVolume,
                                  float waterRingRadius, int waterParticleCount,
                                  String drownedName) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.splashVolume = splashVolume;
            this.drownedVolume = drownedVolume;
            this.waterRingRadius = waterRingRadius;
            this.waterParticleCount = waterParticleCount;
            this.drownedName = drownedName;
        }

        /**
         * True once currentStep reaches totalSteps; with 60 steps this happens on the sixtieth
         * call.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    // Process the Drowned summon effect each tick
    public static void processDrownedSummon(Player player, DrownedSummonState state) {
        // Casts the player's level to ServerLevel, so the processor must only run with a
        // server-side player.
        ServerLevel serverLevel = (ServerLevel)player.f_19853_;
        // Incrementing first makes the stage checks below 1-based.
        state.incrementStep();

        // Water ripple effect at beginning
        if (state.currentStep == 1) {
            // Initial water ripple
            EffectCreationFactory.createParticleExplosion(serverLevel, state.spawnPos, ParticleTypes.f_123769_, 30);
            serverLevel.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12537_, SoundSource.AMBIENT, state.splashVolume, 0.8f);
        }
        // Water wall effect at step 5
        else if (state.currentStep == 5) {
            // Create particle ring based on the summon state's parameters
            EffectCreationFactory.createParticleRing(serverLevel, state.spawnPos, ParticleTypes.f_123803_,
                    state.waterRingRadius, state.waterParticleCount, 0.1);
            serverLevel.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11774_, SoundSource.AMBIENT, 1.0f, 1.0f);
        }
        // Rising rings effect at step 10
        else if (state.currentStep == 10) {
            // Three stacked rings, shrinking with height
            for (int i = 0; i < 3; i++) {
                // The three rings sit at heights 0, 0.5 and 1.0, with radii 1.0, 0.8 and 0.6.
                double y = i * 0.5;
                EffectCreationFactory.createParticleRing(serverLevel,
                        state.spawnPos.m_82520_(0, y, 0),
                        ParticleTypes.f_123795_,
                        1.0f - (i * 0.2f), 10, 0);
            }
        }
        // Spawn the Drowned at step 15
        else if (state.currentStep == 15 && !state.drownedSpawned) {
            // Final burst effect
            EffectCreationFactory.createParticleExplosion(serverLevel, state.spawnPos.m_82520_(0, HEIGHT_OFFSET, 0), ParticleTypes.f_123769_, 20);
            serverLevel.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11815_, SoundSource.HOSTILE, state.drownedVolume, 1.0f);

            // Spawn the summon entity
            DrownedSummonEntity drowned = ModEntityTypes.DROWNED_SUMMON_ENTITY.get().m_20615_(serverLevel);
            // If creation fails, drownedSpawned stays false. Step 15 is never revisited and the
            // swirl branch needs the flag, so that sequence ends without a summon or swirls.
            if (drowned != null) {
                drowned.m_6034_(state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_);
                drowned.setOwner(player);

                // Set the custom name chosen for this summon
                drowned.m_6593_(new TextComponent(state.drownedName));
                drowned.m_20340_(true);

                // The entity is added to the world before the space check, so the check runs
                // against its placed bounding box.
                serverLevel.m_7967_(drowned);

                // Teleport to safe position if needed
                if (!drowned.f_19853_.m_45772_(drowned.m_142469_())) {
                    // When the check on the spawned entity's bounding box fails, the entity is
                    // moved straight up by HEIGHT_OFFSET from the spawn point.
                    drowned.m_20984_(state.spawnPos.f_82479_, state.spawnPos.f_82480_ + HEIGHT_OFFSET, state.spawnPos.f_82481_, false);
                }

                // Send message to player
                MethodCreationFactory.displayPlayerMessage(player, "You summoned " + state.drownedName + "!", ChatFormatting.DARK_AQUA);

                // Prevents a second spawn and enables the swirl rings on the following steps.
                state.drownedSpawned = true;
            }
        }
        // Swirl effects after spawning
        else if (state.currentStep > 15 && state.drownedSpawned) {
            // Fires on even steps from 16 to 24: 16, 18, 20, 22 and 24, giving five rings.
            if (state.currentStep % 2 == 0 && state.currentStep < 25) {
                // Create a swirling ring effect
                EffectCreationFactory.createParticleRing(serverLevel, state.spawnPos,
                        ParticleTypes.f_123803_, 0.6f, 8, 0.5);
            }
        }

        // Remove from active effects if complete
        if (state.isComplete()) {
            // Removes the state on the final step; the processor lambda's false return follows
            // from the same isComplete check.
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("drownedSummon");
        }
    }
}
