/*
 * Registers a rare llama familiar with an event-based familiar API and implements its two quests
 * and two abilities. Static Forge listeners handle player-caused llama births (a one-step breed
 * quest that may turn the baby into the ritual familiar), attacks on players (a ten-hit damage
 * quest) and falls (the cushion ability). The hotkey method llamaPack stores a LlamaSummonState in
 * the shared per-player activeEffects map under "llamaSummon". The processor installed by
 * register() then calls processLlamaSummon on that state each time it runs: the state advances one
 * step per call, plays staged effects, spawns three owned trio entities at step 20, and removes
 * its own entry when complete. register() must have run before a stored summon state is ever
 * processed.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.ability.AbilityActionManager;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.LlamaTrioEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarLlama {
    private static final String BREEDER_STRING = "baby llama";
    /**
     * Same value as CUSHIONED_COLOR, so the breed quest title and the cushion ability share one
     * color.
     */
    private static final int QUEST_COLOR = 0xCD853F;
    /**
     * One counted birth reaches the target; the same number goes to the tracker and to the ritual
     * transform check, so they must agree.
     */
    private static final int BREEDER_TARGET = 1;
    /**
     * Key under which breed progress is stored; the preemptive check, the tracker and the ritual
     * utility all receive this exact string.
     */
    private static final String QUEST_NAME = "llamaBreeder";

    /**
     * Posts the familiar's registration event on the mod bus, registers its metadata, and installs
     * the "llamaSummon" processor that drives every LlamaSummonState stored by
     * startLlamaSummonSequence.
     */
    public static void register() {
        // Get the mod event bus
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register our familiar through event-based API
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_llama"),
                ModEntityTypes.FAMILIAR_LLAMA_ENTITY,
                "Alpine Sentinel",
                FamiliarRarity.RARE,
                34.0f,
                70,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/rare/familiar_llama.png"),
                        new ResourceLocation("minecraft", "textures/entity/llama/creamy.png"),
                        new ResourceLocation("minecraft", "textures/entity/llama/white.png"),
                        new ResourceLocation("minecraft", "textures/entity/llama/gray.png")
                ),
                "familiar.defaultfamiliarspack.FamiliarLlama.description"
        ));

        // Register metadata for both client and server
        FamiliarMetadataRegistration.registerBothTypes(FamiliarLlama.class);

        // Register the per-tick processor for the llama summon effect
        FamiliarEffectRegistration.registerEffectProcessor("llamaSummon", (player, state) -> {
            // A state of any other type yields false without being processed.
            if (!(state instanceof LlamaSummonState llamaSummonState)) return false;
            // processLlamaSummon removes its own map entry on the final step, so the result below
            // is false on that same call.
            processLlamaSummon(player, llamaSummonState);
            return !llamaSummonState.isComplete();
        });
    }

    // ==================== SERVER-SIDE EVENT HANDLERS ONLY ====================

    // CATEGORY 1: Breed Quest - Ritual transformation
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_llama");
    /**
     * Passed to the ritual utility to identify the transformed entity.
     */
    private static final String RITUAL_ENTITY_KEY = "RitualLlama";
    /**
     * Passed unchanged to the ritual utility, {Name} token included.
     */
    private static final String CUSTOM_MESSAGE = "{Name} has joined your flock!";

    @QuestCategory(value = "breedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(currentInt = 0, targetInt = BREEDER_TARGET, targetString = BREEDER_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void llamaBreeder(BabyEntitySpawnEvent event) {
        // Any other child type ends the handler without touching quest data.
        if (event.getChild() instanceof Llama babyLlama) {
            // getCausedByPlayer can return null, which the next check handles.
            Player player = event.getCausedByPlayer();

            // If no player involved (natural breeding or dispensers), disregard
            if (player == null) return;

            // Initialize quest tracking (automatically skips if quest already completed)
            if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
                // When the preemptive checks fail, neither tracking nor the transform check
                // happens.
                return;
            }

            // Track breeding progress
            FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BREEDER_TARGET);

            // Transform the baby into the ritual familiar once the target is reached
            RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                    player,
                    babyLlama,
                    QUEST_NAME,
                    BREEDER_TARGET,
                    RITUAL_ENTITY_KEY,
                    FAMILIAR_ID,
                    ParticleTypes.f_123750_,
                    SoundEvents.f_12092_,
                    CUSTOM_MESSAGE
            );
        }
    }

    // CATEGORY 2: Cushioned Fall - Reduces fall damage with visual effects
    private static final String CUSHIONED_STRING = "70% Fall Damage Reduction";
    /**
     * Matches QUEST_COLOR.
     */
    private static final int CUSHIONED_COLOR = 0xCD853F;
    /**
     * Multiplier kept after the cushion: 1.0 becomes 0.3, matching the "70%" in CUSHIONED_STRING.
     */
    private static final float DAMAGE_REDUCTION = 0.3f;
    /**
     * Compared with the fall distance, not with damage: a fall of exactly 3.0 is not cushioned,
     * while 3.5 is.
     */
    private static final float MINIMUM_FALL_DAMAGE = 3.0f;
    private static final float SOUND_VOLUME = 1.0f;
    private static final float SOUND_PITCH = 0.8f;
    private static final int PARTICLE_COUNT = 15;
    /**
     * Used as the horizontal spread of the wool particles and, divided by ten (0.05), as the
     * ring's last argument.
     */
    private static final float PARTICLE_SPREAD = 0.5f;
    private static final float PARTICLE_SPEED = 0.1f;
    /**
     * Lifts the effect origin above the feet and also serves as the vertical spread and final
     * argument of the wool particle call.
     */
    private static final float PARTICLE_Y_OFFSET = 0.1f;
    /**
     * Ring radius in blocks around the landing point.
     */
    private static final float RING_RADIUS = 1.2f;
    private static final int RING_PARTICLE_COUNT = 20;

    @AbilityCategory(value = "custom")
    @AbilityFormat(targetString = CUSHIONED_STRING, color = CUSHIONED_COLOR)
    @SubscribeEvent
    public static void cushionedFall(LivingFallEvent event) {
        // Only process for players
        if (!(event.getEntity() instanceof Player player)) return;

        // Check if ability should process this event
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "cushionedFall")) {
            // The active-ability test below runs only after these preemptive checks pass.
            return;
        }

        // Check if cushioned fall is active
        if (AbilityActionManager.getInstance().isAbilityActive(player, "cushionedFall")) {
            // The fall distance decides whether the cushion applies; the damage multiplier is what
            // gets scaled.
            float originalDamage = event.getDistance();

            // Example: distance 12 with multiplier 1.0 gives 0.3 and, being over 10, also sends
            // the message; distance 2 leaves the event untouched.
            if (originalDamage > MINIMUM_FALL_DAMAGE) {
                // Calculate cushioned damage
                float cushionedDamage = event.getDamageMultiplier() * DAMAGE_REDUCTION;

                // Scale the damage multiplier so the resulting damage is reduced
                event.setDamageMultiplier(cushionedDamage);

                // Get server level for effects
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                // The damage is already reduced before this check, so a missing server level
                // only skips the effects.
                if (level == null) return;

                // Visual effects at player's feet
                Vec3 effectPos = player.m_20182_().m_82520_(0, PARTICLE_Y_OFFSET, 0);

                // Cloud explosion effect
                EffectCreationFactory.createParticleExplosion(
                        level, effectPos, ParticleTypes.f_123796_, PARTICLE_COUNT
                );

                // Create particle ring around player
                EffectCreationFactory.createParticleRing(
                        level, effectPos, ParticleTypes.f_123754_,
                        RING_RADIUS, RING_PARTICLE_COUNT, PARTICLE_SPREAD / 10.0f
                );

                // One wool block state feeds both the block particles and the landing sound.
                BlockState woolBlockState = Blocks.f_50041_.m_49966_();

                // Block particle effect (wool block particles)
                level.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, woolBlockState),
                        player.m_20185_(), player.m_20186_() + PARTICLE_Y_OFFSET, player.m_20189_(),
                        PARTICLE_COUNT, PARTICLE_SPREAD, PARTICLE_Y_OFFSET, PARTICLE_SPREAD, PARTICLE_Y_OFFSET
                );

                // Play cushioned landing sound
                MethodCreationFactory.playSound(
                        player, woolBlockState.m_60827_().m_56779_(),
                        SOUND_VOLUME, SOUND_PITCH
                );

                // Optional feedback for significant saves
                if (originalDamage > 10.0f) {
                    // Sent only for falls with distance over 10, so small cushioned falls stay
                    // silent.
                    MethodCreationFactory.displayPlayerMessage(
                            player,
                            "Your llama's wool cushions your fall!",
                            ChatFormatting.GOLD
                    );
                }
            }
        }
    }

    // CATEGORY 3: Spit Survivor - Quest for getting spit by llamas
    private static final String SPIT_SURVIVOR_STRING = "times spit on by llamas";
    /**
     * Shared with LLAMA_PACK_COLOR.
     */
    private static final int SPIT_SURVIVOR_COLOR = 0x8B4513;
    /**
     * Ten qualifying hits complete the quest.
     */
    private static final int SPIT_SURVIVOR_TARGET = 10;
    /**
     * Progress key for the spit quest, used by every tracker call below.
     */
    private static final String SPIT_SURVIVOR_QUEST_NAME = "spitSurvivor";

    /**
     * Unlike the breed quest, this quest completes itself here rather than through a ritual
     * transform.
     */
    @QuestCategory(value = "damageQuest", titleColor = SPIT_SURVIVOR_COLOR)
    @QuestProgress(targetInt = SPIT_SURVIVOR_TARGET, currentInt = 0, targetString = SPIT_SURVIVOR_STRING)
    @SubscribeEvent
    public static void spitSurvivor(LivingAttackEvent event) {
        // Non-player targets are ignored.
        if (event.getEntity() instanceof Player player) {
            // The preemptive checks run on every attack against a player, before the source is
            // even examined.
            if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, SPIT_SURVIVOR_QUEST_NAME)) {
                return;
            }

            // Counts only sources whose f_19326_ equals "mob" and whose m_7639_ entity is a Llama;
            // the string test runs first.
            if (event.getSource().f_19326_.equals("mob") && event.getSource().m_7639_() instanceof Llama) {
                // Adds one hit toward the target without completing the quest.
                FamiliarDataFactory.zTRACKER_NoCompletion(player, SPIT_SURVIVOR_QUEST_NAME, 1, SPIT_SURVIVOR_TARGET);
                // Progress is re-read after tracking, so the hit just counted is included.
                int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, SPIT_SURVIVOR_QUEST_NAME);
                // Example: the tenth counted hit brings progress to 10 and triggers the manual
                // completion check; hits one to nine only accumulate.
                if (currentProgress >= SPIT_SURVIVOR_TARGET) {
                    FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, SPIT_SURVIVOR_QUEST_NAME, SPIT_SURVIVOR_TARGET);
                }
            }
        }
    }

    // CATEGORY 4: Llama Pack - Summons all three Llama Trio entities with convoluted spawn
    private static final String LLAMA_PACK_STRING = "Llama Pack";
    /**
     * Shared with SPIT_SURVIVOR_COLOR.
     */
    private static final int LLAMA_PACK_COLOR = 0x8B4513;
    private static final int LLAMA_PACK_COOLDOWN_SECONDS = 90;
    private static final int LLAMA_PACK_COOLDOWN = LLAMA_PACK_COOLDOWN_SECONDS * 20;
    /**
     * Evaluates to 60 and is passed as the ability's targetInt.
     */
    private static final int LLAMA_PACK_TARGET = 3 * 2 * 10;
    /**
     * Number of processor steps. Spawning happens at step 20 and settling rings at steps 22 to 28,
     * and the entry is removed once step 30 is reached.
     */
    private static final int LLAMA_SUMMON_DURATION = 30;
    private static final float LLAMA_NEIGH_VOLUME = 1.0f;
    private static final float LLAMA_NEIGH_PITCH = 1.0f;
    /**
     * Step 5 uses 0.7 of this radius (1.4). Step 10 draws rings of 2.0, 1.7 and 1.4.
     */
    private static final float DUST_RING_RADIUS = 2.0f;
    private static final int DUST_PARTICLE_COUNT = 20;

    /**
     * Hotkey entry point; it only queues a summon state and spawns nothing directly.
     */
    @AbilityCategory(value = "hotkey", cooldown = LLAMA_PACK_COOLDOWN)
    @AbilityFormat(targetString = LLAMA_PACK_STRING, color = LLAMA_PACK_COLOR, targetInt = LLAMA_PACK_TARGET, stringFirst = true)
    public static void llamaPack(Player player) {
        // Failed preemptive checks stop the ability before any level lookup or entity scan.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "llamaPack")) {
            return;
        }

        // Without a server level no summon is queued.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Check if llamas already exist
        if (llamasAlreadyExist(player)) {
            // Limits each player to one pack: any owned trio entity in any level blocks a new
            // summon.
            MethodCreationFactory.displayPlayerMessage(player,
                    "You already have Llamas active!",
                    ChatFormatting.RED);
            return;
        }

        // Calculate spawn position 3 blocks in front
        Vec3 lookVec = player.m_20252_(1.0f);
        Vec3 spawnPos = player.m_20182_().m_82520_(lookVec.f_82479_ * 3, 0, lookVec.f_82481_ * 3);

        // Start the convoluted summoning sequence
        startLlamaSummonSequence(player, spawnPos, LLAMA_SUMMON_DURATION,
                LLAMA_NEIGH_VOLUME, LLAMA_NEIGH_PITCH, DUST_RING_RADIUS, DUST_PARTICLE_COUNT, LLAMA_NAMES);
    }

    /**
     * Each summon draws three indexes independently with nextInt(length), so two llamas of one
     * pack can share a name.
     */
    private static final String[] LLAMA_NAMES = {
            "Llamageddon", "Sir Spits-a-lot", "Llamaste", "Drama Llama", "Kuzco",
            "Como Se Llama", "No Probllama", "Llamacorn", "Dalai Llama", "Bahama Llama",
            "Llamazon Prime", "Alpacino", "Shama Llama", "Dolly Llama", "Woolly Bully",
            "Llamalot", "Llamanator", "Spitfire", "Spit Happens", "Llamalicious",
            "Llama Chameleon", "Llamanade", "Fuzzy Wuzzy", "Llamazing", "Spit Take",
            "Llama Mia", "Llama Lisa", "The Spit Whisperer", "Lorenzo Llama", "Spittoon",
            "Llama Drama", "Llama Pajama", "Glamarous Llama", "Llamadeus", "Llamazing Grace",
            "Llamajesty", "Spit Decision", "Empire State of Llama", "Cotton Candy",
            "Fluff 'n Stuff", "Wool-itzer Prize", "Spit of Gold", "Llamazing Journey",
            "Chill-ama", "Llamazing!"
    };

    // Check if player already has llamas
    private static boolean llamasAlreadyExist(Player player) {
        // With no server there is nothing to scan, so the answer is false.
        if (player.m_20194_() == null) return false;

        // Owner identity is compared by UUID.
        UUID playerUUID = player.m_142081_();

        // Check all worlds for existing llamas owned by this player
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            // Walks every entity of every server level, so the cost grows with the world's total
            // entity count.
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof LlamaTrioEntity llama) {
                    // Trio entities without an owner UUID never match.
                    UUID ownerUUID = llama.m_30615_();
                    if (ownerUUID != null && ownerUUID.equals(playerUUID)) {
                        return true;
                    }
                }
            }
        }

        // Reached only when no level holds a trio entity owned by this player.
        return false;
    }

    // ==================== ENHANCED PARAMETERIZED EFFECT CREATOR ====================
    public static void startLlamaSummonSequence(
            Player player,
            Vec3 spawnPos,
            int duration,
            float llamaNeighVolume,
            float llamaNeighPitch,
            float dustRingRadius,
            int dustParticleCount,
            String[] llamaNames
    ) {
        // A second call for the same player replaces any existing "llamaSummon" entry, so that
        // sequence restarts from step 0.
        UUID playerUUID = player.m_142081_();

        // Initialize effects map for this player if needed
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerUUID)) {
            // The inner map is created lazily; processLlamaSummon later relies on it existing when
            // it removes the entry.
            FamiliarEffectRegistration.activeEffects.put(playerUUID, new HashMap<>());
        }

        // Create configurable state
        LlamaSummonState summonState = new LlamaSummonState(
                spawnPos, duration, player,
                llamaNeighVolume, llamaNeighPitch,
                dustRingRadius, dustParticleCount,
                llamaNames
        );

        // Store in the common effects system
        FamiliarEffectRegistration.activeEffects.get(playerUUID).put("llamaSummon", summonState);
    }

    // ==================== ENHANCED STATE CLASS ====================
    public static class LlamaSummonState {
        /**
         * Starts at 0 and is incremented before any phase test, so the first processed step is 1.
         */
        public int currentStep = 0;
        /**
         * Fixed at cast time; every phase effect and the llama offsets are measured from it.
         */
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        /**
         * Lets step 20 spawn only once and unlocks the settling phase after it.
         */
        public boolean llamasSpawned = false;

        // Configurable orchestration parameters
        public final float llamaNeighVolume;
        public final float llamaNeighPitch;
        public final float dustRingRadius;
        public final int dustParticleCount;
        /**
         * Names are taken from this array through nameIndexes, not copied.
         */
        public final String[] llamaNames;

        // Random name assignments for this specific summon
        public int[] nameIndexes;

        /**
         * Names are chosen here with the caster's random source; an empty llamaNames array makes
         * nextInt(0) throw IllegalArgumentException.
         */
        public LlamaSummonState(
                Vec3 spawnPos,
                int totalSteps,
                Player caster,
                float llamaNeighVolume,
                float llamaNeighPitch,
                float dustRingRadius,
                int dustParticleCount,
                String[] llamaNames
        ) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.llamaNeighVolume = llamaNeighVolume;
            this.llamaNeighPitch = llamaNeighPitch;
            this.dustRingRadius = dustRingRadius;
            this.dustParticleCount = dustParticleCount;
            this.llamaNames = llamaNames;

            // Pre-assign random names for this summon
            this.nameIndexes = new int[3];
            Random random = caster.m_21187_(); // Use caster's random
            for (int i = 0; i < 3; i++) {
                // Each index lies in 0 to length-1 and is drawn independently of the others.
                nameIndexes[i] = random.nextInt(llamaNames.length);
            }
        }

        /**
         * With totalSteps 30 this becomes true on the thirtieth call; with 0 it is already true
         * after the first call.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        /**
         * Called once per processor run, before any phase is chosen.
         */
        public void incrementStep() {
            currentStep++;
        }
    }

    // ==================== PROCESSING METHOD ====================
    static void processLlamaSummon(Player player, LlamaSummonState state) {
        // Precondition: the player's level must be a ServerLevel, or this cast throws
        // ClassCastException.
        ServerLevel level = (ServerLevel) player.f_19853_;
        // Incrementing first means the checks below see the step just reached.
        state.incrementStep();

        // Phase 1: Initial dust cloud (steps 1-4)
        if (state.currentStep == 1) {
            // Only step 1 acts here. Steps 2 to 4 and every other unlisted step run no effect and
            // only advance the counter.
            EffectCreationFactory.createParticleExplosion(
                    level, state.spawnPos, ParticleTypes.f_123796_, 15
            );
            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12092_, SoundSource.NEUTRAL,
                    state.llamaNeighVolume * 0.5f, state.llamaNeighPitch * 0.9f
            );
        } else if (state.currentStep == 5) {
            // First llama neigh
            EffectCreationFactory.createParticleRing(
                    level, state.spawnPos, ParticleTypes.f_123796_,
                    state.dustRingRadius * 0.7f, state.dustParticleCount, 0.1
            );
            // This step uses a fixed volume of 0.5 and pitch of 1.0 instead of the configured
            // values.
            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11977_, SoundSource.NEUTRAL,
                    0.5f, 1.0f
            );
        } else if (state.currentStep == 10) {
            // Second llama neigh + expanding dust
            for (int i = 0; i < 3; i++) {
                // With radius 2.0 the rings are 2.0, 1.7 and 1.4, and the final argument is 0,
                // 0.05 and 0.1.
                EffectCreationFactory.createParticleRing(
                        level, state.spawnPos, ParticleTypes.f_123762_,
                        state.dustRingRadius - i * 0.3f, 12, 0.05 * i
                );
            }
            // 0.7 of the configured volume at full configured pitch.
            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12092_, SoundSource.NEUTRAL,
                    state.llamaNeighVolume * 0.7f, state.llamaNeighPitch
            );
        } else if (state.currentStep == 15) {
            // Third llama neigh + wave effect
            EffectCreationFactory.createExpandingWave(
                    level, state.spawnPos, ParticleTypes.f_123796_,
                    0.5f, 3.0f, 8, 0.2f
            );
            // Full configured volume and pitch.
            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12093_, SoundSource.NEUTRAL,
                    state.llamaNeighVolume, state.llamaNeighPitch
            );
        } else if (state.currentStep == 20 && !state.llamasSpawned) {
            // Final neigh and actual spawning
            EffectCreationFactory.createParticleExplosion(
                    level, state.spawnPos.m_82520_(0, 1, 0),
                    ParticleTypes.f_123796_, 30
            );
            // Final neigh at 1.2 times the configured volume.
            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12092_, SoundSource.NEUTRAL,
                    state.llamaNeighVolume * 1.2f, state.llamaNeighPitch
            );

            // Spawn the llamas with pre-assigned names
            for (int i = 0; i < 3; i++) {
                // The offset uses the player's look at step 20, not at cast time, and is added to
                // spawnPos, which already lies 3 ahead. That puts each llama roughly 6 to 8 blocks
                // from the cast position along the look.
                Vec3 offset = calculateLlamaOffset(player, i);
                // Sum of the stored spawn point and this llama's offset.
                Vec3 llamaPos = state.spawnPos.m_82549_(offset);

                // The lambda needs an effectively final copy of the loop index.
                final int finalI = i;
                // The three TickTasks are built with the values 0, 5 and 10, and each runs the
                // spawn, burst and sound for one llama.
                level.m_142572_().m_6937_(
                        new TickTask(i * 5, () -> {
                            // Uses the name index drawn in the constructor, so the names are
                            // already fixed before any llama exists.
                            spawnLlama(level, player, llamaPos, state.llamaNames[state.nameIndexes[finalI]]);
                            EffectCreationFactory.createParticleExplosion(
                                    level, llamaPos.m_82520_(0, 1, 0),
                                    ParticleTypes.f_123796_, 15
                            );
                            // Pitch is the configured pitch plus a random 0 to 0.2.
                            level.m_6263_(null,
                                    llamaPos.f_82479_, llamaPos.f_82480_, llamaPos.f_82481_,
                                    SoundEvents.f_12092_, SoundSource.NEUTRAL,
                                    0.8f, state.llamaNeighPitch + level.m_5822_().nextFloat() * 0.2f
                            );
                        })
                );
            }

            // Sent when the tasks are scheduled, not after they have run.
            MethodCreationFactory.displayPlayerMessage(
                    player, "You summoned your Llama Pack!", ChatFormatting.GOLD
            );
            // Set in the same call, so step 20 never schedules a second batch and steps after 20
            // enter the settling branch.
            state.llamasSpawned = true;
        } else if (state.currentStep > 20 && state.llamasSpawned) {
            // Post-spawn dust settling effect
            if (state.currentStep % 2 == 0 && state.currentStep < 30) {
                // Runs on steps 22, 24, 26 and 28.
                EffectCreationFactory.createParticleRing(
                        level, state.spawnPos, ParticleTypes.f_123796_,
                        0.8f, 5, 0.5
                );
            }
        }

        // Remove when complete
        if (state.isComplete()) {
            // Removing the entry ends the sequence; the registered processor also returns false on
            // this call.
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("llamaSummon");
        }
    }

    // ==================== HELPER METHODS ====================

    private static Vec3 calculateLlamaOffset(Player player, int index) {
        // Read again for every llama, so each one follows the player's current facing.
        Vec3 lookVec = player.m_20252_(1.0f);
        // nextDouble lies in [0, 1), so the distance falls in [3, 5).
        double distance = 3.0 + player.m_21187_().nextDouble() * 2.0; // Random depth: 3-5 blocks

        // Calculate base position 3-5 blocks away
        double offsetX = lookVec.f_82479_ * distance;
        // Like llamaPack, only the first and third components of lookVec are scaled.
        double offsetZ = lookVec.f_82481_ * distance;

        // Apply side offset based on index (0=right, 1=left, 2=center)
        if (index == 0) {
            // The sideways shifts are fixed world-axis amounts added to the offsets, independent
            // of lookVec.
            offsetX += 1.0; // Right
            offsetZ += 0.5;
        } else if (index == 1) {
            // Index 1 mirrors index 0 on the first axis; index 2 gets no shift.
            offsetX -= 1.0; // Left
            offsetZ += 0.5;
        }

        // The vertical offset is zero, so every llama keeps spawnPos's height.
        return new Vec3(offsetX, 0, offsetZ);
    }

    /**
     * Builds one trio entity at the given position with an owner and a display name, then adds it
     * to the level.
     */
    private static void spawnLlama(ServerLevel level, Player player, Vec3 spawnPos, String name) {
        LlamaTrioEntity llama = new LlamaTrioEntity(ModEntityTypes.LLAMA_TRIO_ENTITY.get(), level);
        // Places the entity at the exact coordinates passed in.
        llama.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        // llamasAlreadyExist later looks for trio entities whose owner UUID equals this player's,
        // which blocks a new pack.
        llama.setOwner(player);
        // Display name drawn from LLAMA_NAMES.
        llama.m_6593_(new TextComponent(name));
        llama.m_20340_(true);
        // Adding the entity to the level is the step that makes it exist in the world.
        level.m_7967_(llama);
    }
}
