/*
 * Sets up one familiar with a time-based quest and a staged summoning ability. courtingCatastrophe
 * runs on player ticks and, at the interval given to processTickEveryInterval, adds one quest
 * point whenever any Creeper is within 4 blocks, highlights the closest one not tagged
 * "RitualEntity", and passes the candidates to the ritual helper that can convert one into the
 * familiar. volatileManifestation raycasts a spawn point and stores a VolatileManifestationState
 * in FamiliarSequenceProcessor.activeSequences under the player's UUID and the key
 * "volatileManifestation". The sequence registered in register feeds that state to
 * processVolatileManifestation, which advances one step per call, plays effects at steps 1, 5, 10
 * and 15, spawns a CreeperSummonEntity at step 18 and removes its own entry once totalSteps is
 * reached. volatileManifestationVisual adds the indicator effect when the ability is off cooldown
 * and removes it while the ability is on cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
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
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.CreeperSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.particle.ModParticles;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/*
 * @FamiliarsDefinition is a combination of Variables, Conditions, and Methods.
 *
 * familiarID - A unique identifier so Familiars can keep track of separate Familiars obtained, and display their correct information and status data in the displays on the GUI's.
 * xpLevelCost - A value which represents how many xpLevels are consumed to obtain/summon.
 *
 * --------------------------------------------------------------------------------------------------
 *
 * @Mod.EventBusSubscriber is required to have.
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_creeper",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarCreeper {

    /**
     * Scale and vertical offset are passed unchanged to RegisterFamiliarEvent for placing the
     * model in the menus.
     */
    private static final float MENU_SCALE = 30;
    private static final int MENU_Y_OFFSET = 60;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_creeper");
    /**
     * One colour shared by the indicator effect's colour arguments and the AbilityFormat
     * annotation.
     */
    private static final int ABILITY_COLOR = 0x00FF00;

    public static void register() {


        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();


        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_CREEPER_ENTITY,
                "Boom, the Inevitable",
                FamiliarRarity.UNCOMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_creeper.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarCreeper.description"
        ));


        // The key "volatileManifestation" must match the key used in
        // startVolatileManifestationSequence and in the removal at the end of
        // processVolatileManifestation.
        FamiliarSequenceProcessor.registerSequence("volatileManifestation", (player, state) -> {


            // Returns false at once for any state that is not a VolatileManifestationState,
            // without touching it.
            if (!(state instanceof VolatileManifestationState)) return false;

            processVolatileManifestation(player, (VolatileManifestationState) state);
            // Reports whether the sequence still has steps left; on the final step
            // processVolatileManifestation has already removed the entry, and this returns false.
            return !((VolatileManifestationState) state).isComplete();
        });
    }


    /*
     * VOLATILE_MANIFESTATION
     * --------------------------------------------
     * Indicator effect shown while volatileManifestation is off cooldown.
     */
    public static final RegistryObject<MobEffect> VOLATILE_MANIFESTATION = ModEffects.MOB_EFFECTS.register("volatile_manifestation",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/volatile_manifestation.png"), ABILITY_COLOR)
    );

    // ===== FAMILIAR ACQUISITION AND UNLOCK =====
    private static final String QUEST_NAME = "courtingCatastrophe";
    /**
     * Fifteen qualifying checks, each adding 1, are needed before the ritual helper is called with
     * a full quest.
     */
    private static final int CATASTROPHE_TARGET = 15;
    private static final int QUEST_COLOR = 0x00AA00;
    /**
     * Radius given to findNearbyEntities when gathering creepers around the player.
     */
    private static final double DETECTION_RADIUS = 4.0;
    private static final int GLOWING_DURATION = 10; // 0.5 seconds
    private static final int GLOWING_AMPLIFIER = 0;
    private static final int PROGRESS_PARTICLE_COUNT = 8;
    private static final String CUSTOM_MESSAGE = "The fear has been faced. {Name} stands with you.";

    @QuestProgress (targetInt = CATASTROPHE_TARGET)
    @QuestCategory(value = "timeQuest", titleColor = QUEST_COLOR)
    @FamiliarsDefinition(
            questUnlocksFamiliar = true, // Indicates this quest unlocks a familiar
            xpLevelCost = 20 // The XP level cost for the familiar
    )
    @SubscribeEvent
    public static void courtingCatastrophe(TickEvent.PlayerTickEvent event) {

        // Extract player from event
        Player player = event.player;


        // Uses the variant of the shared quest checks that also receives the tick event; a false
        // result skips all tracking for this tick.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) return;

        // Limits the work below to the 20-tick interval given to the helper, so the creeper search
        // does not run on every player tick.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) return;

        // Find nearby creepers within detection radius
        List<Creeper> nearbyCreepers = MethodCreationFactory.findNearbyEntities(player, Creeper.class, DETECTION_RADIUS);
        // Without any creeper nearby, no point is added and no highlight happens.
        if (nearbyCreepers.isEmpty()) return;

        // Update quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, CATASTROPHE_TARGET);

        // Highlight the closest non-ritual creeper if progress was updated
        Creeper closestCreeper = MethodCreationFactory.findClosestEntity(player, nearbyCreepers, creeper -> !creeper.getPersistentData().m_128441_("RitualEntity"));
        // The closest creeper is found whether or not progress changed, but it is used only when
        // both hold. If every nearby creeper carries "RitualEntity", the point is still counted,
        // but the highlight and the ritual call are both skipped.
        if (progressUpdated && closestCreeper != null) {


            // Apply glowing effect using EffectCreationFactory
            EffectCreationFactory.applyGlowingEffect(closestCreeper, GLOWING_DURATION, GLOWING_AMPLIFIER);


            // Create particle effects at the creeper's position
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {


                // The burst is raised 0.5 above the point returned by m_20182_ on the highlighted
                // creeper.
                EffectCreationFactory.createParticleExplosion(serverLevel, closestCreeper.m_20182_().m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_175834_, PROGRESS_PARTICLE_COUNT);
            }


            // Gets the full nearby list and the same "RitualEntity" filter, so the helper chooses
            // among the same candidates as the highlight.
            RitualCreationUtil.checkProgressAndTransformClosestEntity(
                    player,
                    QUEST_NAME,
                    CATASTROPHE_TARGET,
                    nearbyCreepers,
                    creeper -> !creeper.getPersistentData().m_128441_("RitualEntity"),
                    "RitualCreeper",
                    FAMILIAR_ID,
                    ParticleTypes.f_123777_,
                    SoundEvents.f_11837_,
                    CUSTOM_MESSAGE);
        }
    }


    // ===== FAMILIAR SUMMONING CONDITIONS AND ACTIVATION =====
    private static final int VOLATILE_MANIFESTATION_COOLDOWN = 60;
    /**
     * Distance and height offset are shared with volatileManifestationVisual, so both methods
     * raycast with the same settings.
     */
    private static final double RAYCAST_DISTANCE = 16.0;
    private static final double SPAWN_HEIGHT_OFFSET = 3.0;
    private static final String CREEPER_NAME = "Awww Man...";
    /**
     * Becomes totalSteps: with 20, the creeper appears at step 18 and the sequence ends at step
     * 20; a value below 18 would end the sequence before any creeper spawns.
     */
    private static final int SUMMON_DURATION = 20;
    private static final float INITIAL_SOUND_VOLUME = 1.0F;
    private static final float INITIAL_SOUND_PITCH = 0.8F;
    private static final float FLAME_RING_RADIUS = 1.0F;
    private static final int FLAME_RING_PARTICLES = 16;
    /**
     * Passed in as the state's flashIntensity and also multiplied by that value at the final
     * flash, giving (int)(3.0 * 3.0) = 9 particles.
     */
    private static final float FINAL_FLASH_INTENSITY = 3.0F;
    private static final float THUNDER_VOLUME = 0.6F;
    /**
     * Copied into the state's igniteCreeper, which decides whether m_32312_ is called on the
     * summoned creeper.
     */
    private static final boolean SHOULD_IGNITE_CREEPER = true;


    /*
     * volatileManifestation
     * --------------------------------------------
     * A summoning ritual that spawns a primed creeper in the direction the player is looking.
     */
    @LinkedAbilities(
            primed = "volatileManifestationVisual" // Links this ability to volatile manifestation visual effect
    )
    @AbilityCategory(value = "hotkey", cooldown = VOLATILE_MANIFESTATION_COOLDOWN)
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void volatileManifestation(Player player) {


        // A false result from the shared ability checks stops the cast before any raycast or
        // sequence starts.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "volatileManifestation")) return;

        // The spawn point is fixed here when the ability is cast and does not follow the player
        // during the sequence.
        Vec3 spawnPos = FamiliarSummonHandler.raycastSpawnLocation(player, RAYCAST_DISTANCE, SPAWN_HEIGHT_OFFSET);

        // Every setting comes from the constants above, so tuning the ritual means editing those
        // constants.
        startVolatileManifestationSequence(
                player,
                spawnPos,
                SUMMON_DURATION,
                INITIAL_SOUND_VOLUME,
                INITIAL_SOUND_PITCH,
                FLAME_RING_RADIUS,
                FLAME_RING_PARTICLES,
                FINAL_FLASH_INTENSITY,
                THUNDER_VOLUME,
                SHOULD_IGNITE_CREEPER,
                CREEPER_NAME);
    }


    /*
     * volatileManifestationVisual
     * --------------------------------------------
     * Keeps the indicator effect in sync with the ability cooldown and spawns bone particles while it is active.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:volatile_manifestation", ticking = true)
    public static void volatileManifestationVisual(Player player) {


        // Checks the ability under "volatileManifestation", the same name as the hotkey ability,
        // rather than a name of its own.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "volatileManifestation")) return;


        // The helper is given an interval of 1, and the method returns whenever that helper says
        // not to process.
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) return;


        // Reads the cooldown under the same key as the hotkey ability, so the indicator follows
        // that ability's cooldown.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "volatileManifestation");

        // Read before this call adds or removes the effect, so particles below are skipped on the
        // call that first adds it and still spawn once on the call that removes it.
        boolean hasEffect = player.m_21023_(VOLATILE_MANIFESTATION.get());

        // Apply/remove the indicator effect based on cooldown
        if (!isOnCooldown && !hasEffect) {


            // Added with Integer.MAX_VALUE duration and amplifier 0; only the branch below removes
            // it, once a cooldown starts.
            EffectCreationFactory.applyPotionEffect(player, VOLATILE_MANIFESTATION.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {


            // Removing the effect while the cooldown runs keeps the indicator from suggesting the
            // ability is ready.
            player.m_21195_(VOLATILE_MANIFESTATION.get());
        }
        // Spawn bone particles when effect is active
        if (hasEffect && !MethodCreationFactory.isClientSide(player)) {


            int currentTick = player.f_19797_;
            // The particle schedule is kept per player UUID; each spawn books the next one from
            // the current tick count.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {


                EffectCreationFactory.spawnEnvironmentalParticle(player, ModParticles.BONE.get());
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
        // Raycast the target location when player is not on cooldown
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {


            // The returned position is discarded; the cast itself raycasts again with the same
            // distance and offset.
            FamiliarSummonHandler.raycastSpawnLocation(player, RAYCAST_DISTANCE, SPAWN_HEIGHT_OFFSET);
        }
    }

    /**
     * Starts a new Volatile Manifestation sequence.
     */
    public static void startVolatileManifestationSequence(
            Player player,
            Vec3 spawnPos,
            int duration,
            float initialSoundVolume,
            float initialSoundPitch,
            float flameRingRadius,
            int flameRingParticles,
            float flashIntensity,
            float thunderVolume,
            boolean igniteCreeper,
            String creeperName) {


        // Each player has one map of running sequences, created here when it does not exist yet.
        UUID playerUUID = player.m_142081_();
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {


            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }


        // A fresh state always starts at step 0, so the put below replaces any running sequence
        // and a recast starts the ritual over.
        VolatileManifestationState summonState = new VolatileManifestationState(
                spawnPos,
                duration,
                player,
                initialSoundVolume,
                initialSoundPitch,
                flameRingRadius,
                flameRingParticles,
                flashIntensity,
                thunderVolume,
                igniteCreeper,
                creeperName);

        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("volatileManifestation", summonState);
    }

    /**
     * Class to track the state of a Volatile Manifestation sequence.
     */
    public static class VolatileManifestationState {
        /**
         * Incremented before each processing pass, so the first pass sees step 1.
         */
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        /**
         * The player who cast the ability, handed to initializeSummon on the summoned creeper.
         */
        public final Player caster;
        /**
         * Stays false if entity creation returns null, which also blocks the trailing rings after
         * step 18.
         */
        public boolean creeperSpawned = false;


        public final float initialSoundVolume;
        public final float initialSoundPitch;
        public final float flameRingRadius;
        public final int flameRingParticles;
        public final float flashIntensity;
        public final float thunderVolume;
        public final boolean igniteCreeper;
        public final String creeperName;

        public VolatileManifestationState(
                Vec3 spawnPos,
                int totalSteps,
                Player caster,
                float initialSoundVolume,
                float initialSoundPitch,
                float flameRingRadius,
                int flameRingParticles,
                float flashIntensity,
                float thunderVolume,
                boolean igniteCreeper,
                String creeperName) {

            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.initialSoundVolume = initialSoundVolume;
            this.initialSoundPitch = initialSoundPitch;
            this.flameRingRadius = flameRingRadius;
            this.flameRingParticles = flameRingParticles;
            this.flashIntensity = flashIntensity;
            this.thunderVolume = thunderVolume;
            this.igniteCreeper = igniteCreeper;
            this.creeperName = creeperName;
        }

        /**
         * With totalSteps 20, this first returns true on the pass that has just processed step 20.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Processes a step in the Volatile Manifestation sequence.
     */
    public static void processVolatileManifestation(Player player, VolatileManifestationState state) {
        // The cast assumes a server-side player; a client level here would throw.
        ServerLevel level = (ServerLevel) player.f_19853_;
        // The step is increased before any check, so the branches below compare against the step
        // number for this pass.
        state.incrementStep();


        // Only one branch runs per pass, and steps with no matching branch (such as 2 to 4 or 19)
        // produce nothing.
        if (state.currentStep == 1) {


            MethodCreationFactory.playSound(player, SoundEvents.f_11862_, state.initialSoundVolume, state.initialSoundPitch);
            EffectCreationFactory.createParticleRing(level, state.spawnPos, ParticleTypes.f_123744_, state.flameRingRadius, state.flameRingParticles, 0.1);
        } else if (state.currentStep == 5 || state.currentStep == 10 || state.currentStep == 15) {


            // Maps steps 5, 10 and 15 to 0, 1 and 2; ring radius then grows 0.5, 0.8, 1.1, the
            // burst rises 0, 0.5, 1.0 and the last ring argument is 0, 0.2, 0.4.
            int step = state.currentStep / 5 - 1;
            EffectCreationFactory.createParticleRing(level, state.spawnPos, ParticleTypes.f_123762_, 0.5f + (step * 0.3f), 12, 0.2f * step);
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos.m_82520_(0.0, 0.5 * step, 0.0), ParticleTypes.f_123755_, 5);


            // Pitch rises with each stage: 0.8, 1.0, then 1.2.
            float pitch = 0.8f + (step * 0.2f);
            MethodCreationFactory.playSound(player, SoundEvents.f_11705_, 0.3f, pitch);
        } else if (state.currentStep == 18 && !state.creeperSpawned) {


            // The particle count multiplies the constant by the state's flashIntensity, not that
            // value alone.
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos.m_82520_(0.0, 1.5, 0.0), ParticleTypes.f_123747_, (int) (FINAL_FLASH_INTENSITY * state.flashIntensity));


            // Played at spawnPos with the caster's thunderVolume under SoundSource.WEATHER, with
            // null as the first argument.
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, SoundEvents.f_12090_, SoundSource.WEATHER, state.thunderVolume, 1.0f);
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos.m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_123813_, 2);


            // Creation can return null; the spawn steps are then skipped and creeperSpawned stays
            // false.
            CreeperSummonEntity creeper = ModEntityTypes.CREEPER_SUMMON_ENTITY.get().m_20615_(level);
            if (creeper != null) {


                creeper.m_6034_(state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_);


                // Links the summon to the caster stored in the state, not to the player passed to
                // this pass.
                creeper.initializeSummon(state.caster);


                // Ignition depends only on the state's flag; with false, the creeper is spawned
                // without the m_32312_ call.
                if (state.igniteCreeper) {
                    creeper.m_32312_();
                }
                // Set visual properties
                creeper.m_6593_(new TextComponent(state.creeperName));
                creeper.m_20340_(true);


                // The creeper is given to m_7967_ only after its position, owner, ignition, name
                // and the m_20340_ flag are all set.
                level.m_7967_(creeper);


                level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, SoundEvents.f_11837_, SoundSource.HOSTILE, 1.0f, 1.0f);
                // Set only once the creeper is spawned, which keeps step 18 from spawning it again
                // and enables the trailing rings.
                state.creeperSpawned = true;
            }
        } else if (state.currentStep > 18 && state.creeperSpawned && state.currentStep % 2 == 0) {


            // Trailing rings appear on even steps after 18; with 20 total steps that is step 20
            // alone.
            EffectCreationFactory.createParticleRing(level, state.spawnPos, ParticleTypes.f_175834_, 0.6f, 8, 0.2);
        }


        if (state.isComplete()) {


            // The per-player map is sure to exist, since startVolatileManifestationSequence
            // created it; only this sequence's key is removed.
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("volatileManifestation");
        }
    }
}
