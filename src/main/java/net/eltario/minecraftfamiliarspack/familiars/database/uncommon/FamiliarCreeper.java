/*
 * Registers the uncommon creeper familiar, its explosive_summon marker effect and a step processor
 * with the familiar API, then implements its unlock quest and a hotkey ability. The quest handler
 * runs on player ticks; on each 20-tick interval with a creeper inside the 4.0 radius it adds one
 * step toward ten, makes the nearest creeper glow and, when progress was updated, offers the
 * creepers to the ritual helper for a RitualCreeper transformation. Casting the ability raycasts
 * up to 8.0 and stores an ExplosiveSummonState in the API's per-player activeEffects map. The
 * registered processor then advances that state one step per call through rings, sounds and, at
 * step 18, a named creeper spawn, removing it when done. A linked ticking ability keeps the marker
 * effect on the player only while the ability is off cooldown.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.Comparator;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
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
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarCreeper {

    ////////////////////////////////
    // REGISTER FAMILIAR ENTITY   //
    ////////////////////////////////

    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(
                new RegisterFamiliarEvent(
                        new ResourceLocation("minecraftfamiliarspack", "familiar_creeper"),
                        ModEntityTypes.FAMILIAR_CREEPER_ENTITY,
                        "Creeper",
                        FamiliarRarity.UNCOMMON,
                        30.0f,
                        60,
                        "Minecraft Pack",
                        List.of(
                                new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_creeper.png")
                        ),
                        "familiar.minecraftfamiliarspack.FamiliarCreeper.description"
                )
        );

        // Register the explosive summon processor with the API
        FamiliarEffectRegistration.registerEffectProcessor("explosiveSummon", (player, stateObj) -> {
            // A state object of any other type is rejected with false and left untouched.
            if (!(stateObj instanceof ExplosiveSummonState)) {
                return false;
            }

            ExplosiveSummonState state = (ExplosiveSummonState)stateObj;
            processExplosiveSummon(player, state);
            // processExplosiveSummon advances one step per call, and the lambda reports true while
            // steps remain, so the API gets false on the call that reaches totalSteps.
            return !state.isComplete();
        });
    }

    ////////////////////////////////
    // ADDITIONAL VARIABLES       //
    ////////////////////////////////

    public static final RegistryObject<MobEffect> EXPLOSIVE_SUMMON =
            ModEffects.MOB_EFFECTS.register("explosive_summon",
                    () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x00FF00, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/explosive_summon.png"), 0x00FF00));

    ////////////////////////////////
    // QUEST 1: COURTING CATASTROPHE //
    ////////////////////////////////

    private static final int QUEST_COLOR = 0xAA00;
    /**
     * At one step per qualifying 20-tick interval, ten steps need at least 200 ticks spent with a
     * creeper in range.
     */
    private static final int CATASTROPHE_TARGET = 10;
    private static final String QUEST_NAME = "courtingCatastrophe";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_creeper");
    private static final double DETECTION_RADIUS = 4.0;
    /**
     * The {Name} token is passed unchanged to the ritual helper.
     */
    private static final String CUSTOM_MESSAGE = "The fear has been faced. {Name} stands with you.";

    @QuestCategory(value = "timeQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = CATASTROPHE_TARGET, currentInt = 0, targetString = "Court the Catastrophe")
    @SubscribeEvent
    public static void courtingCatastrophe(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // Early exit checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event))
            return;

        // The rest runs only on interval ticks, which limits the entity search and sort to one
        // pass per 20 ticks and sets the pace of progress.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20))
            return;

        // Check for Creepers near the player
        List<Creeper> nearbyCreepers = MethodCreationFactory.findNearbyEntities(player, Creeper.class, DETECTION_RADIUS);
        if (nearbyCreepers.isEmpty())
            return;

        // Select the closest Creeper
        nearbyCreepers.sort(Comparator.comparingDouble(e -> e.m_20280_(player)));
        // The sort orders by distance to the player, so index 0 is the nearest; the list cannot be
        // empty here after the check above. The same sorted list is later handed to the ritual
        // helper.
        Creeper closestCreeper = nearbyCreepers.get(0);

        // Update quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, CATASTROPHE_TARGET);

        // Glow, particles, sound and the transform attempt all need the tracker to report an
        // update; glow, particles and sound also need a server level, but the transform does not.
        if (progressUpdated) {
            // Add visual and sound effects
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.applyGlowingEffect(closestCreeper, 10, 0);
                EffectCreationFactory.createParticleExplosion(serverLevel, closestCreeper.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_175834_, 8);
                MethodCreationFactory.playSound(player, SoundEvents.f_11836_, 0.4f, 1.2f);
            }

            // Transform the Creeper into a RitualEntity if quest completed
            RitualCreationUtil.checkProgressAndTransformClosestEntity(
                    player,
                    QUEST_NAME,
                    CATASTROPHE_TARGET,
                    nearbyCreepers,
                    entity -> !entity.getPersistentData().m_128441_("RitualEntity"),
                    "RitualCreeper",
                    FAMILIAR_ID,
                    ParticleTypes.f_123777_,
                    SoundEvents.f_11837_,
                    CUSTOM_MESSAGE
            );
        }
    }

    ////////////////////////////////////
    // ABILITY 1: EXPLOSIVE SUMMON   //
    ////////////////////////////////////

    private static final String EXPLOSIVE_SUMMON_STRING = "Primed Creeper";
    private static final int EXPLOSIVE_SUMMON_COLOR = 0x00FF00;
    private static final int EXPLOSIVE_SUMMON_COOLDOWN_SECONDS_MULTIPLIER = 10;
    /**
     * The cooldown reaches the API only through the annotation below; this class reads cooldown
     * state but never starts it.
     */
    private static final int EXPLOSIVE_SUMMON_COOLDOWN = 200;
    private static final double RAYCAST_DISTANCE = 8.0;
    /**
     * Height offset handed with the raycast hit to getPositionWithOffset to fix where the sequence
     * plays.
     */
    private static final double SPAWN_HEIGHT_OFFSET = 3.0;
    public static final String CREEPER_NAME = "Awww Man...";
    /**
     * Becomes totalSteps, so it must stay above 18, the fixed spawn step, or the sequence
     * completes before the creeper appears. With 20, effects land on steps 1, 5, 10, 15, 18 and
     * 20.
     */
    public static final int SUMMON_DURATION = 20;
    public static final float INITIAL_SOUND_VOLUME = 1.0F;
    public static final float INITIAL_SOUND_PITCH = 0.8F;
    public static final float FLAME_RING_RADIUS = 1.0F;
    public static final int FLAME_RING_PARTICLES = 16;
    /**
     * At 3.0, the step-18 flash uses (int)(3 * 3.0) = 9 particles.
     */
    public static final float FINAL_FLASH_INTENSITY = 3.0F;
    public static final float THUNDER_VOLUME = 0.6F;
    public static final boolean SHOULD_IGNITE_CREEPER = true;

    @AbilityCategory(value = "hotkey", cooldown = EXPLOSIVE_SUMMON_COOLDOWN)
    @LinkedAbilities(primed = "applyExplosiveSummonEffect")
    @AbilityFormat(targetString = EXPLOSIVE_SUMMON_STRING, color = EXPLOSIVE_SUMMON_COLOR, stringFirst = true)
    public static void explosiveSummon(Player player) {
        // This hotkey method and the primed method both check the same explosiveSummon key.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "explosiveSummon"))
            return;

        // Cast ray to find where to summon explosion and start the ritual sequence
        BlockHitResult hitResult = MethodCreationFactory.raycastFromPlayer(player, RAYCAST_DISTANCE, false);
        // The position is computed once at cast time and kept in the state, so moving after the
        // cast does not move the effects.
        Vec3 spawnPos = MethodCreationFactory.getPositionWithOffset(hitResult, SPAWN_HEIGHT_OFFSET);

        // Only queues the state; nothing visible happens until the registered processor runs step
        // 1.
        startExplosiveSummonSequence(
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
                CREEPER_NAME
        );
    }

    ////////////////////////////////////
    // ABILITY 2: PRIMED CREEPER EFFECT   //
    ////////////////////////////////////

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:explosive_summon", ticking = true)
    @AbilityFormat(targetString = EXPLOSIVE_SUMMON_STRING, color = EXPLOSIVE_SUMMON_COLOR)
    public static void applyExplosiveSummonEffect(Player player) {
        // Uses the same ability key as the hotkey, so the marker follows that ability's checks.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "explosiveSummon"))
            return;

        // Only check periodically
        if (!MethodCreationFactory.shouldProcessTick(player, 5))
            return;

        // Check if the ability is on cooldown
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "explosiveSummon");
        // The effect acts as a ready marker: it is added when the ability is off cooldown and
        // removed while it is on cooldown; the other two combinations change nothing. Example:
        // just after a cast, cooldown is true and the effect is present, so it is removed; on the
        // first checked tick after the cooldown ends, it is added back.
        boolean hasEffect = player.m_21023_(EXPLOSIVE_SUMMON.get());

        // If not on cooldown and doesn't have the effect, add it
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, EXPLOSIVE_SUMMON.get(), Integer.MAX_VALUE, 0, false, true);
        }
        // If on cooldown but still has the effect, remove it
        else if (isOnCooldown && hasEffect) {
            player.m_21195_(EXPLOSIVE_SUMMON.get());
        }
    }

    ////////////////////////////////////
    // PRIMED CREEPER EFFECT SYSTEM   //
    ////////////////////////////////////

    public static void startExplosiveSummonSequence(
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

        // Store the state in the API's active effects map
        UUID playerUUID = player.m_142081_();
        // Creates the player's inner map on first use, so the put below always has a map to write
        // into.
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerUUID)) {
            FamiliarEffectRegistration.activeEffects.put(playerUUID, new HashMap<>());
        }

        ExplosiveSummonState state = new ExplosiveSummonState(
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

        // A cast while a sequence is still running replaces the old state under the same key, so
        // the newer sequence restarts from step 0 and the old one stops.
        FamiliarEffectRegistration.activeEffects.get(playerUUID).put("explosiveSummon", state);
    }

    /**
     * Mutable progress record for one running summon: currentStep counts processor calls and
     * creeperSpawned limits the spawn to once. The other fields fix the position and effect
     * settings at cast time.
     */
    public static class ExplosiveSummonState {
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        public boolean creeperSpawned = false;

        // Customizable properties for effects
        public final float initialSoundVolume;
        public final float initialSoundPitch;
        public final float flameRingRadius;
        public final int flameRingParticles;
        public final float flashIntensity;
        public final float thunderVolume;
        public final boolean igniteCreeper;
        public final String creeperName;

        public ExplosiveSummonState(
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
         * True once currentStep reaches totalSteps; with totalSteps 0, a new state is already
         * complete.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        /**
         * The only place currentStep grows; it has no upper bound, so callers must stop through
         * isComplete.
         */
        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Each call advances the state by one step, runs whatever branch matches that step and removes
     * the state once complete; steps with no branch show nothing.
     */
    public static void processExplosiveSummon(Player player, ExplosiveSummonState state) {
        // The cast assumes a server-side player; a player whose level is not a ServerLevel makes
        // it throw.
        ServerLevel level = (ServerLevel)player.f_19853_;

        // Incrementing first means the first call handles step 1, and the call that reaches
        // totalSteps still runs its effects before removal.
        state.incrementStep();

        // Progressive effects at different stages of the ritual
        if (state.currentStep == 1) {
            // Initial effect
            MethodCreationFactory.playSound(player, SoundEvents.f_11862_, state.initialSoundVolume, state.initialSoundPitch);
            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos,
                    ParticleTypes.f_123744_,
                    state.flameRingRadius,
                    state.flameRingParticles,
                    0.1);

        } else if (state.currentStep == 5 || state.currentStep == 10 || state.currentStep == 15) {
            // Progressive intensity increases
            int intensity = state.currentStep / 5 - 1;
            // intensity is 0, 1 and 2 at steps 5, 10 and 15, giving ring radii 0.5, 0.8 and 1.1
            // and a last argument of 0, 0.2 and 0.4.
            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos,
                    ParticleTypes.f_123762_,
                    0.5F + intensity * 0.3F,
                    12,
                    0.2F * intensity);

            // The burst rises with intensity, at 0, 0.5 and 1.0 above the spawn point.
            EffectCreationFactory.createParticleExplosion(
                    level,
                    state.spawnPos.m_82520_(0, 0.5 * intensity, 0),
                    ParticleTypes.f_123755_,
                    5);

            // Rising pitch with each stage
            float pitch = 0.8F + intensity * 0.2F;
            // Pitch climbs 0.8, 1.0 and 1.2 over the three stages.
            MethodCreationFactory.playSound(player, SoundEvents.f_11705_, 0.3F, pitch);

        } else if (state.currentStep == 18 && !state.creeperSpawned) {
            // Final pre-spawn effect
            EffectCreationFactory.createParticleExplosion(
                    level,
                    state.spawnPos.m_82520_(0, 1.5, 0),
                    ParticleTypes.f_123747_,
                    (int)(3 * state.flashIntensity));

            // Unlike the earlier sounds, this one plays through the level at the spawn point, with
            // thunderVolume as its volume.
            level.m_6263_(
                    null,
                    state.spawnPos.f_82479_,
                    state.spawnPos.f_82480_,
                    state.spawnPos.f_82481_,
                    SoundEvents.f_12090_,
                    SoundSource.WEATHER,
                    state.thunderVolume,
                    1.0F);

            EffectCreationFactory.createParticleExplosion(
                    level,
                    state.spawnPos.m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123813_,
                    2);

            // Spawn the creeper
            Creeper creeper = EntityType.f_20558_.m_20615_(level);
            // If creation returns null, creeperSpawned stays false; step 18 comes only once, and
            // the later branch needs the flag, so no further creeper effects follow.
            if (creeper != null) {
                creeper.m_6034_(
                        state.spawnPos.f_82479_,
                        state.spawnPos.f_82480_,
                        state.spawnPos.f_82481_);

                // The ability passes SHOULD_IGNITE_CREEPER, which is true, so cast summons take
                // this branch.
                if (state.igniteCreeper) {
                    creeper.m_32312_();
                }

                creeper.m_6593_(new TextComponent(state.creeperName));
                creeper.m_20340_(true);
                // Position, ignition and name are all set before the add, so the creeper enters
                // the world already in that state.
                level.m_7967_(creeper);

                // Special effect for creeper arrival
                level.m_6263_(
                        null,
                        state.spawnPos.f_82479_,
                        state.spawnPos.f_82480_,
                        state.spawnPos.f_82481_,
                        SoundEvents.f_11837_,
                        SoundSource.HOSTILE,
                        1.0F,
                        1.0F);

                // Set only after a successful spawn; it gates the trailing rings on even steps
                // after 18, which with totalSteps 20 means step 20 only.
                state.creeperSpawned = true;
            }
        } else if (state.currentStep > 18 && state.creeperSpawned && state.currentStep % 2 == 0) {
            // Extra flair after creeper is spawned
            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos,
                    ParticleTypes.f_175834_,
                    0.6F,
                    8,
                    0.2);
        }

        // Check if ritual is complete
        if (state.isComplete()) {
            // Only this key is removed and the player's inner map stays in place; the processor
            // lambda returns false on this same call.
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("explosiveSummon");
        }
    }
}
