/*
 * Defines a familiar: it registers the familiar and a per-player summon sequence, counts an
 * underwater drowned-kill quest that spawns a ritual drowned once complete, and provides a hotkey
 * ability with a ticking indicator effect. When the ability fires, tidalSentinel removes the
 * player's existing summons, picks a spawn point and a name, and calls startDrownedSummonSequence.
 * That method stores a DrownedSummonState in the shared FamiliarSequenceProcessor.activeSequences
 * map, keyed by player UUID and then by "drownedSummon". The handler registered in register()
 * receives that state and calls processDrownedSummon on each call. That method advances the step,
 * fires effects at fixed steps, spawns the summon at step 15, and removes the map entry once
 * totalSteps is reached.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.DrownedSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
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

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_drowned", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarDrowned {

    //=====================================================================================
    //FAMILIAR SETUP
    //=====================================================================================
    private static final float MENU_SCALE = 30F;
    private static final int MENU_Y_OFFSET = 80;
    /**
     * Uses the same namespace and path as familiarID in the class annotation, and the quest
     * progress lookup in depthsRemembrance reads progress under this id.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_drowned");
    private static final int ABILITY_COLOR = 0xAAAA;

    /**
     * Posts the registration event on the mod event bus and then registers the handler under
     * "drownedSummon", the key startDrownedSummonSequence later stores states under.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_DROWNED_ENTITY,
                "Abyss, Lord of the Depths",                            // name
                FamiliarRarity.UNCOMMON,                                 // rarity
                MENU_SCALE,                                               // entityScaleInInventory
                MENU_Y_OFFSET,                                              // entityOffSetInInventory
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_drowned.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarDrowned.description" // description
        ));
        // The handler returns true while the sequence should keep running.
        FamiliarSequenceProcessor.registerSequence("drownedSummon", (player, state) -> {
            // A state of any other type is rejected with false and is never processed.
            if (!(state instanceof DrownedSummonState)) {
                return false;
            }
            processDrownedSummon(player, (DrownedSummonState) state);
            // Reports whether steps remain; with totalSteps 60, the sixtieth call processes step
            // 60 and returns false, the same call in which processDrownedSummon removes the entry.
            return !((DrownedSummonState) state).isComplete();
        });
    }

    //FAMILIAR MOB EFFECTS
    public static final RegistryObject<MobEffect> TIDAL_SENTINEL =
            ModEffects.MOB_EFFECTS.register("tidal_sentinel",
                    () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/tidal_sentinel.png"),
                            ABILITY_COLOR));

    //=====================================================================================
    //FAMILIAR QUEST
    //=====================================================================================
    private static final String QUEST_NAME = "depthsRemembrance";
    /**
     * Five qualifying kills complete the quest; the value also feeds the QuestProgress annotation
     * and the ritual check.
     */
    private static final int GRASP_OF_SUNKEN_TARGET = 5;
    private static final int QUEST_COLOR = 0x1E90FF;
    private static final String CUSTOM_MESSAGE = "The depths remember. {Name} answers the call.";

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = GRASP_OF_SUNKEN_TARGET)
    @SubscribeEvent
    public static void depthsRemembrance(LivingDeathEvent event) {
        // Leaves unless the damage source resolves to a Player and the dying entity is a Drowned;
        // the pattern variables bind both for the rest of the method.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!(event.getEntityLiving() instanceof Drowned killedDrowned)) return;

        // The quest checks gate all further work, so kills made while they fail are not counted.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Only kills made while the player is underwater count toward the quest.
        if (!MethodCreationFactory.isPlayerUnderwater(player)) return;

        // Adds 1 toward the target of 5; the returned flag decides whether any feedback or ritual
        // logic runs for this kill.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player, QUEST_NAME, 1, GRASP_OF_SUNKEN_TARGET);

        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Marks each counted kill with 8 particles at the killed drowned's position,
                // offset by (0, 0.5, 0).
                EffectCreationFactory.createParticleExplosion(level,
                        killedDrowned.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123775_, 8);
            }
            // Progress is read back after the update, so the fifth counted kill, and any later
            // one, reaches the ritual branch.
            int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
            if (currentProgress >= GRASP_OF_SUNKEN_TARGET) {
                String ritualType = "RitualDrowned";
                // A ritual drowned is created only when no ritual entity UUID is stored for
                // "RitualDrowned", so later kills do not stack extra ritual entities while one is
                // recorded.
                if (RitualEntityHelper.getRitualEntityUUID(player, ritualType) == null) {
                    level = MethodCreationFactory.getServerLevel(player);
                    if (level != null) {
                        EffectCreationFactory.createParticleExplosion(level,
                                killedDrowned.m_20182_(), ParticleTypes.f_123775_, 15);
                        // A plain Drowned is created in the player's level, placed at the killed
                        // drowned's coordinates and added to the world, then handed to
                        // RitualCreationUtil with the quest name, target, ritual type, familiar
                        // id, particle, sound and the message carrying a {Name} placeholder.
                        Drowned ritualDrowned = EntityType.f_20562_.m_20615_(player.f_19853_);
                        if (ritualDrowned != null) {
                            ritualDrowned.m_6034_(killedDrowned.m_20185_(), killedDrowned.m_20186_(), killedDrowned.m_20189_());
                            player.f_19853_.m_7967_(ritualDrowned);
                            RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, ritualDrowned, QUEST_NAME, GRASP_OF_SUNKEN_TARGET, ritualType, FAMILIAR_ID, ParticleTypes.f_123775_, SoundEvents.f_11816_, CUSTOM_MESSAGE);
                            }
                        }
                    }
                }
            }
        }

    //=====================================================================================
    //MOB EFFECT ABILITY
    //=====================================================================================
    private static final String SUMMON_DROWNED_STRING = "Allied Drowned";
    private static final String ALREADY_EXISTS_MESSAGE = "You already have a Drowned minion active!";
    /**
     * 200 is the cooldown given to the hotkey category, and applyTidalSentinelEffect reads it back
     * through CooldownFactory under "tidalSentinel".
     */
    private static final int SUMMON_DROWNED_COOLDOWN = 200;
    /**
     * The raycast reach is 16 and the height offset is 1.0; applyTidalSentinelEffect uses the same
     * two values when it updates the spawn location.
     */
    private static final double RAYCAST_DISTANCE = 16.0;
    private static final double FALLBACK_DISTANCE = 5.0;
    private static final double HEIGHT_OFFSET = 1.0;

    /**
     * The primed link names applyTidalSentinelEffect as a string, so renaming that method means
     * changing this annotation too.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "hotkey", cooldown = SUMMON_DROWNED_COOLDOWN)
    @LinkedAbilities(primed = "applyTidalSentinelEffect")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void tidalSentinel(Player player) {
        // Run preemptive ability checks
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "tidalSentinel")) {
            return;
        }

        // Check if any player-owned DrownedSummonEntity already exists
        if (MethodCreationFactory.playerOwnedEntityExists(player, DrownedSummonEntity.class)) {
            // Kill the current summon(s)
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // Every entity in the level is scanned, because the existence check only tells that at
            // least one owned summon exists; each DrownedSummonEntity whose non-null owner UUID
            // equals this player's is removed, so the player keeps only the summon this cast
            // produces.
            if (level != null) {
                level.m_8583_().forEach(entity -> {
                    if (entity instanceof DrownedSummonEntity drowned &&
                            drowned.getOwnerUUID() != null &&
                            drowned.getOwnerUUID().equals(player.m_142081_())) {
                        drowned.m_146870_();
                    }
                });
            }
        }

        // Get spawn position via raycasting
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(
                player, RAYCAST_DISTANCE, FALLBACK_DISTANCE, HEIGHT_OFFSET);

        // Play summoning effects at the spawn position
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            // 20 particles and a sound at SPLASH_VOLUME (0.5) with pitch 1.0 play at once at the
            // chosen spot, before the multi-step sequence begins.
            EffectCreationFactory.createParticleExplosion(level, spawnPos, ParticleTypes.f_123769_, 20);
            level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                    SoundEvents.f_11815_, SoundSource.NEUTRAL, SPLASH_VOLUME, 1.0f);
        }
        // The name is drawn from the player's random source before the sequence starts, so the
        // chat message and the entity's custom name match; SOUND_VOLUME is passed on as the
        // state's drownedVolume.
        String name = DrownedSummonEntity.getRandomDrownedName(player.m_21187_());

        // Start the water ring summon sequence
        startDrownedSummonSequence(player, spawnPos, SUMMON_DURATION,
                SPLASH_VOLUME, SOUND_VOLUME, WATER_RING_RADIUS, WATER_PARTICLE_COUNT, name);
    }

    /**
     * The effect is applied with Integer.MAX_VALUE duration and removed while the ability is on
     * cooldown, so having it tracks whether tidalSentinel is ready, as of the last processed tick.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:tidal_sentinel", ticking = true)
    public static void applyTidalSentinelEffect(Player player) {
        // Ensure proper familiar data exists
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "tidalSentinel")) {
            return;
        }

        // Only process on the configured tick interval
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) {
            // With an interval of 1, this check passes on each tick for which shouldProcessTick
            // reports processing.
            return;
        }

        // Get current cooldown and effect status
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "tidalSentinel");
        // Checking the current effect first keeps the effect from being reapplied on every tick
        // and keeps removal from running when nothing is present.
        boolean hasEffect = player.m_21023_(TIDAL_SENTINEL.get());

        // Manage the effect based on cooldown status
        if (!isOnCooldown && !hasEffect) {
            // Apply effect with proper duration and amplifier
            EffectCreationFactory.applyPotionEffect(player, TIDAL_SENTINEL.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            // Remove effect when on cooldown
            player.m_21195_(TIDAL_SENTINEL.get());
        }

        // Only raycast to update the spawn location if not on cooldown
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            // The spawn-location preview is refreshed only on the server and only while the
            // ability is ready, using the same reach and height offset as the cast.
            FamiliarSummonHandler.raycastSpawnLocation(player, RAYCAST_DISTANCE, HEIGHT_OFFSET);
        }
    }

    // Tidal Sentinel constants
    private static final int SUMMON_DURATION = 60;
    /**
     * SOUND_VOLUME becomes drownedVolume and is used for the step-15 burst sound, while
     * SPLASH_VOLUME is used for the cast sound and the step-1 splash.
     */
    private static final float SOUND_VOLUME = 0.5f;
    private static final float SPLASH_VOLUME = 0.5f;
    /**
     * Radius 1.5 and 20 particles shape only the step-5 ring; later rings use fixed sizes.
     */
    private static final float WATER_RING_RADIUS = 1.5f;
    private static final int WATER_PARTICLE_COUNT = 20;

    // Start the drowned summon sequence with specific numbers
    public static void startDrownedSummonSequence(Player player, Vec3 spawnPos, int duration, float splashVolume, float drownedVolume, float waterRingRadius, int waterParticleCount, String drownedName) {
        // The per-player map is created on first use, and putting under "drownedSummon" replaces
        // any sequence still running for that player, restarting from step 0.
        UUID playerUUID = player.m_142081_();
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }

        DrownedSummonState state = new DrownedSummonState(spawnPos, duration, player, splashVolume, drownedVolume, waterRingRadius, waterParticleCount, drownedName);

        // Use the same key as the registered sequence
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("drownedSummon", state);
    }

    // Water ring summon state
    public static class DrownedSummonState {
        /**
         * Starts at 0 and is incremented before any step check, so the first processed call
         * handles step 1.
         */
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        /**
         * Blocks a second spawn and gates the follow-up rings; if entity creation at step 15
         * yields null, it stays false and no follow-ups run.
         */
        public boolean drownedSpawned = false;
        public final float splashVolume;
        public final float drownedVolume;
        public final float waterRingRadius;
        public final int waterParticleCount;
        public final String drownedName;

        public DrownedSummonState(Vec3 spawnPos, int totalSteps, Player caster, float splashVolume, float drownedVolume, float waterRingRadius, int waterParticleCount, String drownedName) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.splashVolume = splashVolume;
            this.drownedVolume = drownedVolume;
            this.waterRingRadius = waterRingRadius;
            this.waterParticleCount = waterParticleCount;
            this.drownedName = drownedName;
        }

        public boolean isComplete() {
            // With totalSteps 60, this becomes true once currentStep reaches 60.
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            this.currentStep++;
        }
    }

    // Process the water ring summon sequence
    public static void processDrownedSummon(Player player, DrownedSummonState state) {
        // Assumes the player's level is a ServerLevel; the cast fails otherwise.
        ServerLevel level = (ServerLevel) player.f_19853_;

        // Increment step at beginning
        state.incrementStep();

        // Step 1 plays a 30-particle splash at the spawn point with a sound at splashVolume and
        // pitch 0.8.
        if (state.currentStep == 1) {
            // Create water splash effect at spawn position
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos,
                    ParticleTypes.f_123769_, 30);
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12537_, SoundSource.AMBIENT, state.splashVolume, 0.8f);

        } else if (state.currentStep == 5) {
            // Particle ring around the spawn position
            EffectCreationFactory.createParticleRing(level, state.spawnPos,
                    ParticleTypes.f_123803_, state.waterRingRadius, state.waterParticleCount, 0.1);
            // The step-5 sound uses fixed volume and pitch 1.0, not the volumes stored in the
            // state.
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11774_, SoundSource.AMBIENT, 1.0f, 1.0f);

        } else if (state.currentStep == 10) {
            // Stacked rings, narrowing as they rise
            for (int i = 0; i < 3; i++) {
                // Three rings rise at heights 0, 0.5 and 1.0 with radii 1.0, 0.8 and 0.6, with 10
                // particles each.
                double height = i * 0.5;
                EffectCreationFactory.createParticleRing(level, state.spawnPos.m_82520_(0, height, 0),
                        ParticleTypes.f_123795_, 1.0f - (i * 0.2f), 10, 0);
            }

        } else if (state.currentStep == 15 && !state.drownedSpawned) {
            // Create water burst effect
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos.m_82520_(0, 1, 0),
                    ParticleTypes.f_123769_, 20);
            // The burst sound uses drownedVolume (0.5 from the ability) in the HOSTILE source.
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11815_, SoundSource.HOSTILE, state.drownedVolume, 1.0f);

            // Summon the drowned
            DrownedSummonEntity drowned = ModEntityTypes.DROWNED_SUMMON_ENTITY.get().m_20615_(level);
            if (drowned != null) {
                // Find safe spawn position
                Vec3 safeSpawnPos = drowned.findSafeSpawnLocation(player, state.spawnPos, 3.0, 5);
                // The entity gets its position, owner, name and the true flag before it is added
                // to the level; findSafeSpawnLocation receives the requested point with the
                // arguments 3.0 and 5.
                drowned.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);
                drowned.initializeSummon(player);
                drowned.m_6593_(new TextComponent(state.drownedName));
                drowned.m_20340_(true);
                level.m_7967_(drowned);
                // The chat message reuses the stored name, so it matches the nametag.
                MethodCreationFactory.displayPlayerMessage(player, "You summoned " + state.drownedName + "!", ChatFormatting.DARK_AQUA);
                // Set only after a successful spawn, which lets the follow-up branch run from step
                // 16 on.
                state.drownedSpawned = true;
            }

        } else if (state.currentStep > 15 && state.drownedSpawned) {
            // Follow-up particles after spawning
            if (state.currentStep % 2 == 0 && state.currentStep < 25) {
                // Runs on even steps below 25, that is steps 16, 18, 20, 22 and 24: five rings of
                // 8 particles with radius 0.6.
                EffectCreationFactory.createParticleRing(level, state.spawnPos,
                        ParticleTypes.f_123803_, 0.6f, 8, 0.5);
            }
        }


            if (state.isComplete()) {
            // Removal relies on the per-player map created in startDrownedSummonSequence, and it
            // happens on the same call in which the registered handler returns false.
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("drownedSummon");
        }
    }

}
