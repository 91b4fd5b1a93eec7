/*
 * Registers a ghast familiar with the familiars API and wires up its quest and abilities. Each
 * ghast a player kills advances a kill quest. Once the quest reaches its target and no ritual
 * ghast is recorded for that player, a ghast is spawned at the kill spot and handed to the ritual
 * helper to become the familiar. The hotkey ability counts the player's turrets within 64 blocks
 * and retires one if three already exist. It then picks a spot above the player, queues a
 * GhastSummonState in the shared activeEffects map keyed by player UUID, and hands the turret
 * spawn to a server TickTask. The "ghastSummon" processor set up in register() advances that state
 * on each call, playing staged particles and sounds until it removes itself, while a ticking
 * potion ability shows or strips the effect according to the ability's cooldown.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Ghast;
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
import net.eltario.minecraftfamiliarspack.entity.custom.ability.GhastTurretEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarGhast {
    /**
     * Must run while the mod is loading, because it takes the mod event bus from the loading
     * context; it also installs the summon processor that processGhastSummon depends on.
     */
    public static void register (){
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The registry id here is also held in FAMILIAR_ID and passed to the ritual transform in
        // wailOfTheLost, so changing one without the other makes them point at different ids.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_ghast"), //familiar registry name
                ModEntityTypes.FAMILIAR_GHAST_ENTITY, //entitytype registry
                "Phantasm, Sorrow of the Skies", //familiar unique name
                FamiliarRarity.UNCOMMON, //rarity
                40f, //health
                8, //score
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_ghast.png")),
                "familiar.minecraftfamiliarspack.FamiliarGhast.description"
        ));

        // Register custom effect processor for Ghast summon
        FamiliarEffectRegistration.registerEffectProcessor("ghastSummon", (player, state) -> {
            // The processor receives an untyped state; only a GhastSummonState is advanced. It
            // returns true while steps remain, and false once the state is complete or when the
            // state is of any other type.
            if (state instanceof GhastSummonState) {
                processGhastSummon(player, (GhastSummonState) state);
                return !((GhastSummonState) state).isComplete();
            }
            return false;
        });
    }

    // Define Status Effect
    public static final RegistryObject<MobEffect> PHANTOM_LAMENT = ModEffects.MOB_EFFECTS.register("phantom_lament",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    16777215,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/phantom_lament.png"),
                    16777215
            ));

    /**
     * These are constants used in defining the requirements of the Ritual.
     * */
    private static final String WAIL_OF_LOST_STRING = "Ghasts";
    /**
     * Annotation arguments must be compile-time constants, which is why the quest settings are
     * static final primitives and strings.
     */
    private static final int QUEST_COLOR = 14211288;
    /**
     * Each counted kill adds 1, so five ghast kills reach the target.
     */
    private static final int WAIL_OF_LOST_TARGET = 5; //Here is where we set the target for our quest
    private static final String QUEST_NAME = "wailOfTheLost"; //name of the quest

    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_ghast");
    private static final String CUSTOM_MESSAGE = "The wail is answered. {Name} submits to your mastery.";
    private static final SimpleParticleType RITUAL_PARTICLE = ParticleTypes.f_123762_;

    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = WAIL_OF_LOST_TARGET, currentInt = 0, targetString = WAIL_OF_LOST_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void wailOfTheLost (LivingDeathEvent event){
        // First verify this is a Ghast being killed
        if (!(event.getEntity() instanceof Ghast killedGhast)) return;

        // Then verify the killer is a player
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        // If the preemptive checks fail for this quest name, the kill is ignored entirely,
        // including the ritual spawn check further down.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Adds 1 toward the target of 5. The returned flag only gates the visuals; the ritual
        // check below runs even when this kill did not change progress.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, WAIL_OF_LOST_TARGET);

        // Visual effect when quest progress is made
        if (progressUpdated) {
            // The helper can return null, in which case the particles and sound are skipped but
            // the quest still progresses.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Create particle effects at the death location of the Ghast
                EffectCreationFactory.createParticleExplosion(
                        level,
                        killedGhast.m_20182_().m_82520_(0.0, 1.0, 0.0), // Slightly above the ghast
                        ParticleTypes.f_123746_,
                        12
                );

                // Create a particle ring at the corpse
                EffectCreationFactory.createParticleRing(
                        level,
                        killedGhast.m_20182_(),
                        ParticleTypes.f_123755_,
                        1.2f,
                        8,
                        0.5
                );

                // Subtle wailing sound effect
                level.m_6263_(
                        null,
                        killedGhast.m_20185_(),
                        killedGhast.m_20186_(),
                        killedGhast.m_20189_(),
                        SoundEvents.f_11920_,
                        SoundSource.HOSTILE,
                        0.3f,
                        1.1f
                );
            }
        }

        // Check if we've reached the target to spawn the ritual familiar
        int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Example: four earlier kills plus this one give progress 5, which passes; any later kill
        // also passes while no ritual ghast is recorded.
        if (progress >= WAIL_OF_LOST_TARGET) {
            // A null UUID means no entity is recorded under the "RitualGhast" tag for this player,
            // which keeps later kills from spawning a second ritual ghast while one exists.
            UUID ritualUUID = RitualEntityHelper.getRitualEntityUUID(player, "RitualGhast");
            if (ritualUUID == null) {
                // The created entity is cast to Ghast, so this entity type must produce a Ghast or
                // the cast throws; creation can return null, which is checked next.
                Ghast familiarGhast = (Ghast) EntityType.f_20453_.m_20615_(player.f_19853_);
                if (familiarGhast != null) {
                    familiarGhast.m_6034_(killedGhast.m_20185_(), killedGhast.m_20186_(), killedGhast.m_20189_());
                    player.f_19853_.m_7967_(familiarGhast);

                    // The helper receives the spawned ghast together with the quest name, target,
                    // tag, familiar id, particle, sound and message, and performs the conversion
                    // into the familiar.
                    RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                            player, familiarGhast, QUEST_NAME, WAIL_OF_LOST_TARGET, "RitualGhast",
                            FAMILIAR_ID, RITUAL_PARTICLE, SoundEvents.f_11922_, CUSTOM_MESSAGE);
                }
            }
        }
    }

    // Cooldown
    private static final int PHANTOMS_LAMENT_COOLDOWN = 200;

    /**
     * The annotations link applyPhantomLamentEffect as this ability's primed counterpart; they can
     * use constants declared further down because those are compile-time constants.
     */
    @AbilityCategory(value = "hotkey", cooldown = PHANTOMS_LAMENT_COOLDOWN)
    @LinkedAbilities(primed = "applyPhantomLamentEffect")
    @AbilityFormat(targetString = PHANTOMS_LAMENT_STRING, color = PHANTOMS_LAMENT_COLOR)
    public static void phantomLament(Player player) {
        // Uses the same "phantomLament" key as the cooldown and potion checks in
        // applyPhantomLamentEffect, so the three stay tied together.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomLament"))
            return;

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Only turrets inside the player's bounding box grown by 64 blocks, and whose owner UUID
        // equals the player's UUID, count toward the limit; turrets without an owner are skipped.
        List<GhastTurretEntity> turrets = level.m_6443_(
                GhastTurretEntity.class,
                player.m_142469_().m_82400_(64.0),
                turret -> turret.getOwnerUUID() != null && turret.getOwnerUUID().equals(player.m_142081_())
        );

        // If we're at max turrets, remove the oldest one
        if (turrets.size() >= MAX_TURRETS) {
            // Comparing t2 to t1 sorts the field in descending order, so the turret with the
            // largest value is removed. For example, values 40, 300 and 120 become 300, 120, 40,
            // and the 300 one goes.
            turrets.sort((t1, t2) -> Integer.compare(t2.f_19797_, t1.f_19797_)); // Sort by age, oldest first
            // Only one turret is removed per cast, even if more than MAX_TURRETS were found.
            GhastTurretEntity oldestTurret = turrets.get(0);

            EffectCreationFactory.createParticleExplosion(level, oldestTurret.m_20182_(),
                    REMOVAL_PARTICLE, REMOVAL_PARTICLE_COUNT);

            // Play removal sound effect
            level.m_6263_(null, oldestTurret.m_20185_(), oldestTurret.m_20186_(), oldestTurret.m_20189_(),
                    REMOVAL_SOUND, SoundSource.NEUTRAL, 1.0F, 1.2F);

            // Remove the entity
            oldestTurret.m_146870_();
        }

        // Computed before the summon starts, so the effects and the later turret spawn share one
        // position.
        BlockPos safePos = findSafeSpawnPosition(player);
        // nextInt(16) yields 0 to 15, so any of the sixteen names can be picked.
        String ghastName = GHAST_NAMES[player.m_21187_().nextInt(GHAST_NAMES.length)];

        // Adding 0.5 centres the effects on the block in X and Z, while Y stays at the block's
        // floor; the turret spawn below uses the same arithmetic so the two line up.
        startGhastSummon(player, new Vec3(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5),
                SUMMON_SEQUENCE_DURATION,
                WAIL_SOUND_VOLUME,
                WAIL_SOUND_PITCH,
                SOUL_RING_RADIUS,
                SOUL_PARTICLE_COUNT,
                ghastName);

        // Schedule ghast spawn after summon sequence
        player.f_19853_.m_142572_().m_6937_(new TickTask(SUMMON_SEQUENCE_DURATION,
            () -> {
                // The lambda captures safePos, ghastName and the pre-cast turret list, so it uses
                // the values from the moment of casting.
                GhastTurretEntity turret = new GhastTurretEntity(
                    (EntityType<GhastTurretEntity>) ModEntityTypes.GHAST_TURRET_ENTITY.get(),
                    player.f_19853_);

                turret.m_6034_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
                // Setting the owner is what lets the UUID filter above find this turret on later
                // casts.
                turret.setOwner(player);
                turret.setHoverPosition(new Vec3(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5));
                turret.m_6593_(new TextComponent(ghastName));
                turret.m_20340_(true);

                level.m_7967_(turret);

                // The list still holds the count from before this cast. With 0 turrets the
                // single-name message shows; with 1 the count message reads 2; with 3 (one
                // removed) the else branch shows the single-name message, since the total stays at
                // 3.
                if (turrets.size() < MAX_TURRETS) {
                    int newCount = turrets.size() + 1;
                    String message;

                    if (newCount == 1) {
                        message = String.format(MESSAGE_SINGLE, ghastName);
                    } else {
                        message = String.format(MESSAGE_MULTIPLE, newCount);
                    }

                    MethodCreationFactory.displayPlayerMessage(player, message, ChatFormatting.WHITE);
                } else {
                    MethodCreationFactory.displayPlayerMessage(player,
                            String.format(MESSAGE_SINGLE, ghastName), ChatFormatting.WHITE);
                }
            }));
    }

    private static final String PHANTOMS_LAMENT_STRING = "Soulbound Ghasts";
    private static final int PHANTOMS_LAMENT_COLOR = 16777215; // White
    private static final int PHANTOMS_LAMENT_COOLDOWN_SECONDS = 10;

    // Ghast turret constants
    private static final int MAX_TURRETS = 3;
    /**
     * The search starts this many blocks above the player's block position.
     */
    private static final int TURRET_SPAWN_HEIGHT = 3; // Height above player to spawn
    /**
     * Caps the outer search loop; after five passes the current position is returned whether or
     * not it passed a check.
     */
    private static final int MAX_POSITION_ATTEMPTS = 5; // Max attempts to find a safe position

    // Sound and visual effect constants
    private static final float WAIL_SOUND_VOLUME = 1.0F;
    private static final float WAIL_SOUND_PITCH = 1.0F;
    private static final float DEATH_SOUND_VOLUME = 1.0F;
    private static final float DEATH_SOUND_PITCH = 1.2F;

    // Summon effect constants
    private static final int SUMMON_SEQUENCE_DURATION = 24; // Length of the summon sequence in ticks
    private static final float SOUL_RING_RADIUS = 1.0F;
    private static final int SOUL_PARTICLE_COUNT = 16;

    // Use brief unique naming for ghasts
    private static final String[] GHAST_NAMES = {
            "Wailing Phantasm", "Ethereal Sentry", "Mournful Spirit",
            "Haunting Guardian", "Ghostly Sentinel", "Wraith Defender",
            "Weeping Sprite", "Forlorn Apparition", "Vengeful Specter",
            "Banshee Watcher", "Voidwatcher", "Sorrowguard",
            "Nethergazer", "Hauntling", "Blightshade", "Duskwatcher"
    };
    /**
     * MESSAGE_MULTIPLE hard-codes the maximum of 3, so it must be edited together with
     * MAX_TURRETS.
     */
    private static final String MESSAGE_SINGLE = "You've summoned %s!";
    private static final String MESSAGE_MULTIPLE = "You now have %d ghasts! (Maximum: 3)";

    // Particle effects for ghast removal
    private static final SimpleParticleType REMOVAL_PARTICLE = ParticleTypes.f_123755_;
    private static final int REMOVAL_PARTICLE_COUNT = 15; // Number of particles
    private static final SoundEvent REMOVAL_SOUND = SoundEvents.f_11920_;

    /**
     * Tries positions in a fixed order and returns the first that passes the block-state check. In
     * the first pass it tests player+3, then player+4 (the block above player+3), then player+4
     * again, then player+2.
     */
    private static BlockPos findSafeSpawnPosition(Player player) {
        BlockPos playerPos = player.m_142538_();
        BlockPos targetPos = playerPos.m_6630_(TURRET_SPAWN_HEIGHT);
        int attempts = 0;

        while (attempts < MAX_POSITION_ATTEMPTS) {
            // A passing start position ends the search with no further moves.
            if (player.f_19853_.m_8055_(targetPos).m_60795_()) {
                break;
            }
            // Try slightly different heights
            if (player.f_19853_.m_8055_(targetPos.m_7494_()).m_60795_()) {
                targetPos = targetPos.m_7494_();
                break;
            } else if (player.f_19853_.m_8055_(playerPos.m_6630_(TURRET_SPAWN_HEIGHT + 1)).m_60795_()) {
                targetPos = playerPos.m_6630_(TURRET_SPAWN_HEIGHT + 1);
                break;
            } else if (player.f_19853_.m_8055_(playerPos.m_6630_(TURRET_SPAWN_HEIGHT - 1)).m_60795_()) {
                targetPos = playerPos.m_6630_(TURRET_SPAWN_HEIGHT - 1);
                break;
            }

            // Try slight offsets in X/Z
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && z == 0) continue;
                    BlockPos offsetPos = targetPos.m_142082_(x, 0, z);
                    if (player.f_19853_.m_8055_(offsetPos).m_60795_()) {
                        targetPos = offsetPos;
                        // This break leaves only the z loop, so later x values offset from the
                        // already moved position.
                        break;
                    }
                }
            }
            // If nothing passed in five passes, targetPos is still player+3, and that position is
            // returned.
            attempts++;
        }

        return targetPos;
    }

    /**
     * Declared as a ticking potion ability using the phantom_lament effect; it runs on ticks,
     * unlike the hotkey ability.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:phantom_lament", ticking = true)
    @AbilityFormat(targetString = PHANTOMS_LAMENT_STRING, color = PHANTOMS_LAMENT_COLOR)
    public static void applyPhantomLamentEffect(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomLament"))
            return;

        // The remaining steps run only on ticks the helper accepts for an interval of 20.
        if (!MethodCreationFactory.shouldProcessTick(player, 20))
            return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "phantomLament");
        boolean hasEffect = player.m_21023_(PHANTOM_LAMENT.get());

        // Ready and without the effect: grants it for Integer.MAX_VALUE ticks at amplifier 0, so
        // it effectively lasts until removed below.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(
                    player,
                    PHANTOM_LAMENT.get(),
                    Integer.MAX_VALUE,
                    0,
                    false,
                    true);
        } else if (isOnCooldown && hasEffect) {
            // On cooldown while the effect is still present: removes it. The other two
            // combinations are left unchanged, so the effect follows cooldown state, lagging by up
            // to one interval.
            player.m_21195_(PHANTOM_LAMENT.get());
        }
    }

    /**
     * Starting a new summon for a player who already has one replaces the earlier state, because
     * each player has only one "ghastSummon" slot.
     */
    public static void startGhastSummon(Player player, Vec3 spawnPos, int totalSteps,
                                        float wailVolume, float wailPitch,
                                        float ringRadius, int particleCount, String ghastName) {
        UUID playerId = player.m_142081_();

        // The per-player map is created on first use; processGhastSummon later relies on it
        // existing when it removes the entry.
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerId)) {
            FamiliarEffectRegistration.activeEffects.put(playerId, new HashMap<>());
        }

        GhastSummonState summonState = new GhastSummonState(
                spawnPos,
                totalSteps,
                player,
                wailVolume,
                wailPitch,
                ringRadius,
                particleCount,
                ghastName
        );

        // The key must match the processor name used in register(), or the state is never
        // advanced.
        FamiliarEffectRegistration.activeEffects.get(playerId).put("ghastSummon", summonState);
    }

    /**
     * Holds a summon's fixed parameters along with a mutable step counter, and is shared between
     * startGhastSummon and the processor through activeEffects.
     */
    public static class GhastSummonState {
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        public final float wailVolume;
        public final float wailPitch;
        public final float ringRadius;
        public final int particleCount;
        public final String ghastName;
        public int currentStep = 0;
        /**
         * Guards the final stage so that its burst and full-volume wail play only once.
         */
        public boolean ghastSpawned = false;

        public GhastSummonState(Vec3 spawnPos, int totalSteps, Player caster,
                                float wailVolume, float wailPitch,
                                float ringRadius, int particleCount, String ghastName) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.wailVolume = wailVolume;
            this.wailPitch = wailPitch;
            this.ringRadius = ringRadius;
            this.particleCount = particleCount;
            this.ghastName = ghastName;
        }

        public boolean isComplete() {
            // With totalSteps of 24, the state completes on the 24th call to processGhastSummon.
            return this.currentStep >= this.totalSteps;
        }

        public void incrementStep() {
            this.currentStep++;
        }
    }

    /**
     * The cast throws if the player's level is not a ServerLevel, so this must only be called on
     * the server side.
     */
    static void processGhastSummon(Player player, GhastSummonState state) {
        ServerLevel level = (ServerLevel) player.f_19853_;

        // The step is incremented before the checks, so the first call is step 1; stages fire at
        // steps 1, 5, 10, 15 and 20, and the other steps do nothing.
        state.incrementStep();

        // Effect progression over time
        if (state.currentStep == 1) {
            // Initial small ring of particles
            EffectCreationFactory.createParticleRing(level, state.spawnPos.m_82520_(0.0, 0.1, 0.0),
                    ParticleTypes.f_123755_, state.ringRadius, state.particleCount, 0.0);

            // Initial wail sound
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11919_, SoundSource.HOSTILE,
                    state.wailVolume * 0.3f, state.wailPitch * 1.2f);

        } else if (state.currentStep == 5) {
            // Growing ring of particles
            EffectCreationFactory.createParticleRing(level, state.spawnPos.m_82520_(0.0, 0.3, 0.0),
                    ParticleTypes.f_123746_, state.ringRadius + 0.2f, state.particleCount + 4, 0.0);

            // Second wail sound
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11919_,
                    SoundSource.HOSTILE, state.wailVolume * 0.2f, state.wailPitch * 1.1f);

        } else if (state.currentStep == 10) {
            // Wider ring, slightly higher
            EffectCreationFactory.createParticleRing(level, state.spawnPos.m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123762_, state.ringRadius + 0.4f, state.particleCount + 8, 0.0);

            // First proper wail sound
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11919_, SoundSource.HOSTILE,
                    state.wailVolume * 0.5f, state.wailPitch);

        } else if (state.currentStep == 15) {
            // Particles begin to gather in a larger ring
            EffectCreationFactory.createParticleRing(level, state.spawnPos.m_82520_(0.0, 0.7, 0.0),
                    ParticleTypes.f_123745_, state.ringRadius + 0.6f, state.particleCount + 12, 0.0);

            // Third wail, louder
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11922_,
                    SoundSource.HOSTILE, state.wailVolume * 0.7f, state.wailPitch);

        } else if (state.currentStep == 20 && !state.ghastSpawned) {
            // Final summoning burst: small inner ring
            EffectCreationFactory.createParticleRing(level, state.spawnPos.m_82520_(0.0, 1.0, 0.0),
                    ParticleTypes.f_123747_, state.ringRadius * 0.5f, 5, 0.0);

            // Large wide ring
            EffectCreationFactory.createParticleRing(level, state.spawnPos.m_82520_(0.0, 0.8, 0.0),
                    ParticleTypes.f_123755_, state.ringRadius + 0.8f, state.particleCount + 16, 0.0);

            // Final, full volume wail
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11922_,
                    SoundSource.HOSTILE, state.wailVolume, state.wailPitch);

            // Mark the final stage as done
            state.ghastSpawned = true;
        }

        // Removing the entry stops further processing; the processor lambda also returns false at
        // this point.
        if (state.isComplete()) {
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("ghastSummon");
        }
    }
}
