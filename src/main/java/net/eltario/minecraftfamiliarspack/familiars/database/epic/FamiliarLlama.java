/*
 * Defines the llama familiar: it registers two mob effects, posts the familiar's definition and
 * hooks a step processor for the summon animation. Two Forge event handlers drive its quests, one
 * for breeding a llama and one for being attacked by llamas; two abilities give a long-lasting
 * potion and a hotkey summon. The summon goes from llamaPack to startLlamaSummonSequence, which
 * stores a LlamaSummonState in the shared per-player activeEffects map. The registered processor
 * then calls processLlamaSummon, which steps through the visuals, spawns three LlamaTrioEntity at
 * step 20 and removes the state once complete. llamaPackVisual mirrors the summon's cooldown as a
 * status icon, and onSpitDamage applies effects to anything hit by spit from those summoned
 * llamas.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.CushionedFallEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.LlamaTrioEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

// What: Llama familiar (Alpine Sentinel)
// Why: Source of Cushioned Landing potion and Llama Pack summon
// Rules Applied:
// - Separate potion (CUSHIONED_FALL) from quest (llamaBreeder)
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarLlama {

    // Potion effects registered by this familiar
    public static final RegistryObject<MobEffect> CUSHIONED_FALL = ModEffects.MOB_EFFECTS.register("cushioned_fall",
            () -> new CushionedFallEffect(MobEffectCategory.BENEFICIAL, FamiliarLlama.QUEST_COLOR, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/cushioned_fall.png"), FamiliarLlama.QUEST_COLOR));

    /**
     * Colour comes from SPIT_SURVIVOR_COLOR, so changing that constant recolours this effect too.
     */
    public static final RegistryObject<MobEffect> LLAMA_PACK_VISUAL = ModEffects.MOB_EFFECTS.register("llama_pack",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, FamiliarLlama.SPIT_SURVIVOR_COLOR, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/llama_pack.png"), FamiliarLlama.SPIT_SURVIVOR_COLOR));

    /**
     * Posts the familiar definition on the mod event bus, then binds the "llamaSummon" key so
     * states stored under it by startLlamaSummonSequence are handed to processLlamaSummon.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_llama"),
                ModEntityTypes.FAMILIAR_LLAMA_ENTITY,
                "Alpine Sentinel", // Name
                FamiliarRarity.EPIC, // Rarity
                34F, // familiarBallChance
                70, // clickDelay
                "Minecraft Pack", // effectSource
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_llama.png"),
                        new ResourceLocation("minecraft", "textures/entity/llama/creamy.png"),
                        new ResourceLocation("minecraft", "textures/entity/llama/white.png"),
                        new ResourceLocation("minecraft", "textures/entity/llama/gray.png")
                ),
                "familiar.minecraftfamiliarspack.FamiliarLlama.description"
        ));

        // The processor returns true only while a LlamaSummonState still has steps left; any other
        // state type gets false and is not touched.
        FamiliarEffectRegistration.registerEffectProcessor("llamaSummon", (player, state) -> {
            if (state instanceof LlamaSummonState) {
                processLlamaSummon(player, (LlamaSummonState) state);
                return !((LlamaSummonState) state).isComplete();
            }
            return false;
        });
    }

    /**
     * Must match the id posted in register(); llamaBreeder passes it to the ritual transform.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_llama");
    private static final String RITUAL_ENTITY_KEY = "RitualLlama";

    // SCOPE: Ritual transform
    private static final String CUSTOM_MESSAGE = "{Name} has joined your flock!"; // EASY: Spawn message

    // QUEST: Breeding quest
    private static final String BREEDER_STRING = "baby llama"; // EASY: Quest objective
    /**
     * Also tints the CUSHIONED_FALL effect in its registration above, so a change here recolours
     * that effect.
     */
    private static final int QUEST_COLOR = 0xCD853F; // EASY: Brown
    private static final int BREEDER_TARGET = 1; // EASY: Completion count
    private static final String QUEST_NAME = "llamaBreeder"; // EASY: Quest ID

    // ABILITY: Cushioned Landing potion
    private static final String CUSHIONED_STRING = "Cushioned Landing"; // EASY: Ability name
    private static final int CUSHIONED_COLOR = 0xCD853F; // EASY: Brown

    // QUEST: Spit survivor
    private static final String SPIT_SURVIVOR_STRING = "times spit on by llamas"; // EASY: Quest objective
    private static final int SPIT_SURVIVOR_COLOR = 0x8B4513; // EASY: Brown
    private static final int SPIT_SURVIVOR_TARGET = 10; // EASY: Target spits
    private static final String SPIT_SURVIVOR_QUEST_NAME = "spitSurvivor"; // EASY: Quest ID

    // ABILITY: Llama Pack
    private static final String LLAMA_PACK_STRING = "Llama Pack"; // EASY: Ability name
    private static final int LLAMA_PACK_COLOR = 0x8B4513; // EASY: Brown
    /**
     * Only shown in the ability's format annotation; nothing here reads it for spawning or timing.
     */
    private static final int LLAMA_PACK_TARGET = 60; // EASY: Display value
    private static final int LLAMA_PACK_COOLDOWN_SECONDS = 90; // EASY: BALANCE - 90 second cooldown
    /**
     * Converted to ticks at 20 per second: 90 * 20 = 1800, the value the hotkey annotation uses as
     * its cooldown.
     */
    private static final int LLAMA_PACK_COOLDOWN = LLAMA_PACK_COOLDOWN_SECONDS * 20;

    // BALANCE: Animated ability configuration
    private static final int LLAMA_SUMMON_DURATION = 30; // EASY: BALANCE

    // Visual Settings
    private static final float LLAMA_NEIGH_VOLUME = 1.0f;
    private static final float LLAMA_NEIGH_PITCH = 1.0f;
    /**
     * Base radius for the summon rings: step 5 draws 70% of it (1.4), step 10 draws 2.0, 1.7 and
     * 1.4.
     */
    private static final float DUST_RING_RADIUS = 2.0f;
    /**
     * Particle count for the step 5 ring only; the step 10 rings use a fixed 12 each.
     */
    private static final int DUST_PARTICLE_COUNT = 20;

    @SubscribeEvent
    @QuestCategory(value = "breedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(currentInt = 0, targetInt = BREEDER_TARGET, targetString = BREEDER_STRING, IntxInt_String = true)
    public static void llamaBreeder(BabyEntitySpawnEvent event) {
        if (event.getChild() instanceof Llama babyLlama) {
            Player player = event.getCausedByPlayer();
            // Progress is kept per player, so a birth with no causing player counts for nobody.
            if (player == null) return;

            // Stops when the player's quest pre-checks in FamiliarDataFactory fail for this quest
            // id.
            if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

            // Records one baby toward a target of 1, so the first qualifying birth meets the
            // target.
            FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, BREEDER_TARGET, 1);
            // Hands the baby itself to the ritual helper, which compares stored progress with
            // BREEDER_TARGET and may turn it into the ritual llama with the given particle, sound
            // and "{Name}" message.
            RitualCreationUtil.checkProgressAndtransformSpawnedEntity(player, babyLlama, QUEST_NAME, BREEDER_TARGET, RITUAL_ENTITY_KEY, FAMILIAR_ID, ParticleTypes.f_123750_, SoundEvents.f_12092_, CUSTOM_MESSAGE);
        }
    }

    // SCOPE: Cushioned Landing fall protection
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:cushioned_fall")
    @AbilityFormat(targetString = CUSHIONED_STRING, color = CUSHIONED_COLOR)
    public static void cushionedFall(Player player) {
        // Pre-checks run under the id "cushionedFall".
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "cushionedFall")) return;

        // Integer.MAX_VALUE duration with amplifier 0 keeps the effect at its first level for that
        // whole span; the two booleans pass straight through to the factory.
        EffectCreationFactory.applyPotionEffect(player, CUSHIONED_FALL.get(), Integer.MAX_VALUE, 0, false, true);
    }

    @SubscribeEvent
    @QuestCategory(value = "damageQuest", titleColor = SPIT_SURVIVOR_COLOR)
    @QuestProgress(targetInt = SPIT_SURVIVOR_TARGET, currentInt = 0, targetString = SPIT_SURVIVOR_STRING)
    public static void spitSurvivor(LivingAttackEvent event) {
        // Only player victims can progress; other living entities leave here.
        if (!(event.getEntity() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, SPIT_SURVIVOR_QUEST_NAME)) return;

        // A hit counts only when the source's f_19326_ string equals "mob" and the entity from
        // m_7639_ is a Llama; each attack event counts as one step.
        if (event.getSource().f_19326_.equals("mob") && event.getSource().m_7639_() instanceof Llama) {
            // The returned flag only gates the particles below; completion is decided separately
            // from stored progress.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, SPIT_SURVIVOR_QUEST_NAME, 1, SPIT_SURVIVOR_TARGET);

            // Particles on each counted spit hit
            if (progressUpdated) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123764_, 10);
                }
            }

            // Completion reads the highest stored progress, not the flag: with progress at 9, the
            // tenth spit brings it to 10 and triggers the manual check, and any later hit at or
            // above 10 reaches the check again.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, SPIT_SURVIVOR_QUEST_NAME);
            if (currentProgress >= SPIT_SURVIVOR_TARGET) {
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, SPIT_SURVIVOR_QUEST_NAME, SPIT_SURVIVOR_TARGET);
            }
        }
    }

    // Names picked at random for the summoned llamas
    private static final String[] LLAMA_NAMES = {
        "Llamageddon",
        "Sir Spits-a-lot",
        "Llamaste",
        "Drama Llama",
        "Kuzco",
        "Como Se Llama",
        "No Probllama",
        "Llamacorn",
        "Dalai Llama",
        "Bahama Llama",
        "Llamazon Prime",
        "Alpacino",
        "Shama Llama",
        "Dolly Llama",
        "Woolly Bully",
        "Llamalot",
        "Llamanator",
        "Spitfire",
        "Spit Happens",
        "Llamalicious",
        "Llama Chameleon",
        "Llamanade",
        "Fuzzy Wuzzy",
        "Llamazing",
        "Spit Take",
        "Llama Mia",
        "Llama Lisa",
        "The Spit Whisperer",
        "Lorenzo Llama",
        "Spittoon",
        "Llama Drama",
        "Llama Pajama",
        "Glamarous Llama",
        "Llamadeus",
        "Llamazing Grace",
        "Llamajesty",
        "Spit Decision",
        "Empire State of Llama",
        "Cotton Candy",
        "Fluff 'n Stuff",
        "Wool-itzer Prize",
        "Spit of Gold",
        "Llamazing Journey",
        "Chill-ama",
        "Llamazing!"
    };

    // SCOPE: Summons LlamaTrio familiars with animated particles
    @AbilityCategory(value = "hotkey", cooldown = LLAMA_PACK_COOLDOWN)
    @LinkedAbilities(primed = "llamaPackVisual")
    @AbilityFormat(targetString = LLAMA_PACK_STRING, color = LLAMA_PACK_COLOR, targetInt = LLAMA_PACK_TARGET, stringFirst = true)
    public static void llamaPack(Player player) {
        // Pre-checks run under "llamaPack", the same id llamaPackVisual uses and the key it looks
        // up for the cooldown.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "llamaPack")) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // With no ServerLevel the cast stops before any summon state is created.
        if (serverLevel == null) return;

        // Check if llamas already exist before casting
        if (llamasAlreadyExist(player)) {
            // A second pack is refused while any LlamaTrioEntity owned by this player still exists
            // in any level.
            MethodCreationFactory.displayPlayerMessage(player, "You already have Llamas active!", ChatFormatting.RED);
            return;
        }

        // Calculate spawn position 3 blocks in front of player
        Vec3 lookVec = player.m_20252_(1.0F);
        // Only the X and Z parts of the look vector are scaled and Y stays the player's own, so
        // the point sits at foot height; a look of (0.6, -0.8, 0.0) gives an offset of (1.8, 0,
        // 0).
        Vec3 spawnPos = player.m_20182_().m_82520_(lookVec.f_82479_ * 3, 0, lookVec.f_82481_ * 3);

        // Start animated summon sequence
        startLlamaSummonSequence(player, spawnPos, LLAMA_SUMMON_DURATION,
            LLAMA_NEIGH_VOLUME, LLAMA_NEIGH_PITCH, DUST_RING_RADIUS, DUST_PARTICLE_COUNT, LLAMA_NAMES);

    }

    /**
     * Walks every entity in every level the server lists and returns true on the first
     * LlamaTrioEntity whose owner UUID equals the player's, so cost grows with the number of
     * loaded entities.
     */
    private static boolean llamasAlreadyExist(Player player) {
        // With no server there are no levels to scan, so the answer is false.
        if (player.m_20194_() == null) return false;

        UUID playerUUID = player.m_142081_();
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof LlamaTrioEntity llama) {
                    UUID ownerUUID = llama.m_30615_();
                    // Llamas whose owner UUID is null never match.
                    if (ownerUUID != null && ownerUUID.equals(playerUUID)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Apply debuffs when hit by LlamaSpit from our familiars
    @SubscribeEvent
    public static void onSpitDamage(LivingAttackEvent event) {
        // Listens to the same attack event as spitSurvivor; each handler runs on its own. Here
        // only hits whose m_7640_ entity is a LlamaSpit are handled.
        if (event.getSource().m_7640_() instanceof LlamaSpit spit) {
            if (event.getEntity() instanceof LivingEntity target) {
                // Check if spit is from our LlamaTrio using simple instance check
                if (spit.m_37282_() instanceof LlamaTrioEntity) {
                    // Reached only when the spit's m_37282_ is a LlamaTrioEntity, so spit from
                    // ordinary llamas adds nothing; this first effect uses amplifier 1 (second
                    // level), the next one amplifier 0.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));  // 5 sec
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 160, 0));  // 8 sec

                    // Add impact particles and sound
                    if (target instanceof Player targetPlayer) {
                        // Particles and sound are only for player targets; other living targets
                        // just receive the effects.
                        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(targetPlayer);
                        if (serverLevel != null) {
                            // Sends 8 particles spread 0.3, 0.5, 0.3 around a point one block
                            // above the target, at speed 0.05.
                            serverLevel.m_8767_(
                                ParticleTypes.f_123771_,
                                target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
                                8, 0.3, 0.5, 0.3, 0.05
                            );

                            MethodCreationFactory.playSound(targetPlayer, SoundEvents.f_12553_, 0.5F, 1.3F);
                        }
                    }
                }
            }
        }
    }

    // SCOPE: Visual-only self-buff shown while Llama Pack is off cooldown
    // Rules: Pure visual effect, no functional tracking needed
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:llama_pack", ticking = true)
    public static void llamaPackVisual(Player player) {
        // Guards with the main ability's id "llamaPack", so the icon follows that ability's checks
        // rather than its own.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "llamaPack")) return;

        // Tick rate check: Only process every 5 ticks (0.25 seconds) for responsive cooldown tracking
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        // Only mismatched pairs act: off cooldown without the icon adds it, on cooldown with it
        // removes it, and the two matching pairs are left alone. After a cast the next processed
        // tick, at most 5 ticks later, strips the icon, and it returns once the 1800-tick cooldown
        // has run out.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "llamaPack");
        boolean hasEffect = player.m_21023_(LLAMA_PACK_VISUAL.get());

        // Visual-only state machine: Simple on/off based on main ability cooldown
        if (!isOnCooldown && !hasEffect) {
            // Not on cooldown + doesn't have effect = ready to use, show "ready" state
            EffectCreationFactory.applyPotionEffect(player, LLAMA_PACK_VISUAL.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            // On cooldown + still has effect = ability used, hide "ready" state
            player.m_21195_(LLAMA_PACK_VISUAL.get());
        }
    }

    /**
     * Creates the player's effect map if it is missing and puts a fresh state under "llamaSummon",
     * replacing any summon already running for that player so it restarts at step 0. This must run
     * before processLlamaSummon, which reads the map back without creating it.
     */
    public static void startLlamaSummonSequence(Player player, Vec3 spawnPos, int duration,
        float llamaNeighVolume, float llamaNeighPitch, float dustRingRadius, int dustParticleCount, String[] llamaNames) {
        UUID playerUUID = player.m_142081_();
        FamiliarEffectRegistration.activeEffects.computeIfAbsent(playerUUID, k -> new HashMap<>())
            .put("llamaSummon", new LlamaSummonState(spawnPos, duration, player,
                llamaNeighVolume, llamaNeighPitch, dustRingRadius, dustParticleCount, llamaNames));
    }

    // What: State for animated Llama summoning sequence
    // Why: Provides visual feedback for Llama Pack summon with actual familiar spawning
    public static class LlamaSummonState {
        /**
         * Advanced by processLlamaSummon before the branches run, so the first processed step is
         * 1.
         */
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        /**
         * Set after the step 20 spawn so that branch cannot run twice, and required before the
         * fade rings after step 20.
         */
        public boolean llamasSpawned = false;
        public final float llamaNeighVolume;
        public final float llamaNeighPitch;
        public final float dustRingRadius;
        public final int dustParticleCount;
        public final String[] llamaNames;
        /**
         * One index into llamaNames per llama, chosen once at cast time so the names are fixed
         * before spawning.
         */
        public int[] nameIndexes;

        public LlamaSummonState(Vec3 spawnPos, int totalSteps, Player caster,
            float llamaNeighVolume, float llamaNeighPitch, float dustRingRadius, int dustParticleCount, String[] llamaNames) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.llamaNeighVolume = llamaNeighVolume;
            this.llamaNeighPitch = llamaNeighPitch;
            this.dustRingRadius = dustRingRadius;
            this.dustParticleCount = dustParticleCount;
            this.llamaNames = llamaNames;

            // Pre-select 3 random names for the Llama trio
            this.nameIndexes = new int[3];
            Random random = caster.m_21187_();
            for (int i = 0; i < 3; i++) {
                // Each pick is independent, so two llamas can share a name; llamaNames must not be
                // empty because nextInt(0) throws IllegalArgumentException.
                this.nameIndexes[i] = random.nextInt(llamaNames.length);
            }
        }

        public boolean isComplete() {
            // With totalSteps 30 the state is complete after the 30th call.
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    // What: Process Llama summon with visual effects and actual familiar spawning
    // Why: Creates epic summon effect and spawns 3 configurable Llama familiars
    static void processLlamaSummon(Player player, LlamaSummonState state) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Returning before the increment means the step does not advance while no ServerLevel is
        // found, so the sequence pauses rather than skipping ahead.
        if (serverLevel == null) return;
        state.incrementStep();

        // Initial pulse at start
        if (state.currentStep == 1) {
            // Create initial pulse effect
            EffectCreationFactory.createParticleExplosion(serverLevel, state.spawnPos, ParticleTypes.f_123796_, 15);
            // Sounds and particles use spawnPos, which was fixed at cast time, not the player's
            // current position.
            serverLevel.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_12092_, SoundSource.NEUTRAL, state.llamaNeighVolume * 0.5f, state.llamaNeighPitch * 0.9f);
        }
        // Ring formation at early stage
        else if (state.currentStep == 5) {
            EffectCreationFactory.createParticleRing(serverLevel, state.spawnPos, ParticleTypes.f_123796_, state.dustRingRadius * 0.7f,
                state.dustParticleCount, 0.1);
            serverLevel.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_11977_, SoundSource.NEUTRAL, 0.5f, 1.0f);
        }
        // Layered rings
        else if (state.currentStep == 10) {
            // Three shrinking rings
            for (int i = 0; i < 3; i++) {
                EffectCreationFactory.createParticleRing(serverLevel, state.spawnPos, ParticleTypes.f_123762_,
                    state.dustRingRadius - (i * 0.3f), 12, 0.05 * i);
            }

            serverLevel.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_12092_, SoundSource.NEUTRAL, state.llamaNeighVolume * 0.7f, state.llamaNeighPitch);
        }
        // Final burst before spawn
        else if (state.currentStep == 15) {
            // Create expanding wave effect
            EffectCreationFactory.createExpandingWave(serverLevel, state.spawnPos, ParticleTypes.f_123796_, 0.5f, 3.0f, 8, 0.2f);
            serverLevel.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_12093_, SoundSource.NEUTRAL, state.llamaNeighVolume, state.llamaNeighPitch);
        }
        // Spawn Llamas at end
        else if (state.currentStep == 20 && !state.llamasSpawned) {
            // Create explosion effect at spawn point with extra particles
            EffectCreationFactory.createParticleExplosion(serverLevel, state.spawnPos.m_82520_(0, 1, 0), ParticleTypes.f_123796_, 30);
            serverLevel.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_12092_, SoundSource.NEUTRAL, state.llamaNeighVolume * 1.2f, state.llamaNeighPitch);

            // Spawn 3 Llama familiars with delay
            for (int i = 0; i < 3; i++) {
                // Offsets come from the player's look at step 20, so turning during the sequence
                // moves the three spots relative to the fixed spawnPos.
                Vec3 offset = calculateLlamaOffset(player, i);
                Vec3 llamaPos = state.spawnPos.m_82549_(offset);

                // Spawn after a short delay for visual effect
                final int finalI = i;
                // Each spawn is wrapped in a TickTask built with i * 5 (0, 5, 10) and passed to
                // the server's m_6937_; the lambda captures llamaPos and the chosen name, so both
                // are settled before it runs.
                serverLevel.m_142572_().m_6937_(new TickTask(i * 5, () -> {
                    spawnLlama(serverLevel, player, llamaPos, state.llamaNames[state.nameIndexes[finalI]]);
                    // Mini explosion effect on each Llama spawn
                    EffectCreationFactory.createParticleExplosion(serverLevel, llamaPos.m_82520_(0, 1, 0), ParticleTypes.f_123796_, 15);
                    serverLevel.m_6263_(null, llamaPos.f_82479_, llamaPos.f_82480_, llamaPos.f_82481_,
                        SoundEvents.f_12092_, SoundSource.NEUTRAL, 0.8f, state.llamaNeighPitch + serverLevel.m_5822_().nextFloat() * 0.2f);
                }));
            }

            // The message and the flag are set at once, before the queued spawns run.
            MethodCreationFactory.displayPlayerMessage(player, "You summoned your Llama Pack!", ChatFormatting.GOLD);
            state.llamasSpawned = true;
        }
        // Additional fade effects after spawn
        else if (state.currentStep > 20 && state.llamasSpawned) {
            // Quick expanding rings
            if (state.currentStep % 2 == 0 && state.currentStep < 30) {
                // Steps 22, 24, 26 and 28 each draw a small 0.8 ring; step 30 is even but excluded
                // by the bound.
                EffectCreationFactory.createParticleRing(serverLevel, state.spawnPos, ParticleTypes.f_123796_,
                    0.8f, 5, 0.5);
            }
        }

        if (state.isComplete()) {
            // Removing the key ends the sequence; the processor also returns false on this call
            // because isComplete is now true.
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("llamaSummon");
        }
    }

    /**
     * Adds a random distance of 3 to 5 along the look direction and spreads the first two llamas
     * sideways. With look (0, 0, 1) and distance 4, index 0 gets (1, 0, 4.5), index 1 gets (-1, 0,
     * 4.5) and index 2 gets (0, 0, 4); added to spawnPos, which is already 3 ahead, that puts them
     * about 7 to 7.5 blocks out.
     */
    private static Vec3 calculateLlamaOffset(Player player, int index) {
        Vec3 lookVec = player.m_20252_(1.0F);
        double distance = 3.0 + player.m_21187_().nextDouble() * 2.0;
        double offsetX = lookVec.f_82479_ * distance;
        double offsetZ = lookVec.f_82481_ * distance;

        // Spread Llamas out in different directions
        if (index == 0) {
            offsetX += 1.0;
            offsetZ += 0.5;
        } else if (index == 1) {
            offsetX -= 1.0;
            offsetZ += 0.5;
        }
        // Third llama stays in the middle

        return new Vec3(offsetX, 0, offsetZ);
    }

    /**
     * Position, owner, name and the m_20340_ flag are all set before m_7967_ adds the llama to the
     * level, so it enters the world already configured.
     */
    private static void spawnLlama(ServerLevel serverLevel, Player player, Vec3 spawnPos, String name) {
        LlamaTrioEntity llama = new LlamaTrioEntity(ModEntityTypes.LLAMA_TRIO_ENTITY.get(), serverLevel);
        llama.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        llama.setOwner(player);

        // Set the Llama's custom name from our pre-selected list
        llama.m_6593_(new TextComponent(name));
        llama.m_20340_(true);

        serverLevel.m_7967_(llama);
    }
}
