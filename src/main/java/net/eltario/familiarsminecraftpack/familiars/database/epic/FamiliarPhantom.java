/*
 * Defines the epic phantom familiar: its registration, two mob effects, two night-time kill quests
 * and two abilities. The two LivingDeathEvent handlers count qualifying kills through
 * FamiliarDataFactory. Reaching the phantom quest's target spawns a ritual phantom, and reaching
 * the creeper quest's target runs a manual completion check. The Phantom Swarm hotkey turns a
 * raycast point into a dive-bomb sequence, and startPhantomSwarmSequence builds a ring-formation
 * sequence. Both sequences are stored in FamiliarSequenceProcessor.activeSequences under the
 * player's UUID and the key "phantomSwarm", so starting either one replaces the other. The
 * processor registered in register drives each stored state through its process method until it
 * reports completion.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.PhantomSightEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.DiveBombPhantomEntity;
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

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_phantom", xpLevelCost = 50)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarPhantom {
    
    /**
     * Posts the familiar's RegisterFamiliarEvent on the mod event bus and registers the
     * "phantomSwarm" sequence handler that advances the per-player state stored under that key.
     */
    public static void register(){
        final var bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Post the registration event
        bus.post(new RegisterFamiliarEvent(
            new ResourceLocation("familiarsminecraftpack", "familiar_phantom"),
            ModEntityTypes.FAMILIAR_PHANTOM_ENTITY,
            "Nightwing, Herald of Insomnia",
            FamiliarRarity.EPIC,
            30.0f,
            96,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_phantom.png")), "familiar.familiarsminecraftpack.FamiliarPhantom.description"
        ));
        
        // Register phantom sequence processors
        FamiliarSequenceProcessor.registerSequence("phantomSwarm", (player, state) -> {
            // The same key holds either state type, so the handler picks the process method by the
            // runtime class. It returns true while the sequence is still running, and false once
            // it is complete or the state is of an unknown type.
            if (state instanceof PhantomDiveBombState) {
                processPhantomDiveBombSequence(player, (PhantomDiveBombState) state);
                return !((PhantomDiveBombState) state).isComplete();
            } else if (state instanceof PhantomSwarmState) {
                processPhantomSwarmSequence(player, (PhantomSwarmState) state);
                return !((PhantomSwarmState) state).isComplete();
            }
            return false;
        });
    }
    
    /**
     * Deferred registration, so the effect object is only built when the registry fires; the name
     * "phantom_sight" matches the potionEffect string on phantomSight's annotation.
     */
    public static final RegistryObject<MobEffect> PHANTOM_SIGHT = ModEffects.MOB_EFFECTS.register("phantom_sight",
        () -> new PhantomSightEffect(MobEffectCategory.BENEFICIAL, 0x483D8B,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/phantom_sight.png"), 0x9370DB));

    /**
     * Empty marker effect; its name "phantom_swarm" matches the potionEffect on
     * phantomSwarmVisual, which toggles it to show whether the swarm is off cooldown.
     */
    public static final RegistryObject<MobEffect> PHANTOM_SWARM = ModEffects.MOB_EFFECTS.register("phantom_swarm",
        () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x7B68EE,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/phantom_swarm.png"), 0x9370DB));
    
    // Unique identifiers
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_phantom");
    /**
     * The {Name} placeholder is replaced with the colored familiar name before the ritual phantom
     * is created in nightHunter.
     */
    private static final String CUSTOM_MESSAGE = "{Name} emerges from the shadows, impressed by your nocturnal marksmanship!";
    
    private static final String NIGHT_HUNTER_STRING = "Phantoms slain with bow at night";
    private static final int NIGHT_HUNTER_COLOR = 0x4B0082;
    /**
     * The same value feeds the quest annotation, the progress tracker cap and the ritual-spawn
     * threshold, so they stay in step.
     */
    private static final int NIGHT_HUNTER_TARGET = 10;
    /**
     * Quest key shared by the preemptive checks, the tracker and the ritual entity setup; renaming
     * it splits saved progress from the code.
     */
    private static final String NIGHT_HUNTER_NAME = "nightHunter";
    
    private static final String PHANTOM_SIGHT_STRING = "Phantom Sight";
    private static final int PHANTOM_SIGHT_COLOR = 0x483D8B;
    /**
     * Integer.MAX_VALUE makes the applied sight effect last for the longest duration an int can
     * hold, instead of expiring after a normal timer.
     */
    private static final int SIGHT_EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int SIGHT_EFFECT_AMPLIFIER = 0;
    
    private static final String BREATH_QUEST_STRING = "Creepers killed at night";
    private static final int BREATH_QUEST_COLOR = 0x4B0082;
    /**
     * Used by the annotation, the tracker cap and the completion threshold in breathOfDetonation.
     */
    private static final int BREATH_QUEST_TARGET = 25;
    private static final String BREATH_QUEST_NAME = "breathOfDetonation";
    
    private static final String PHANTOM_SWARM_STRING = "Phantom Swarm";
    private static final int PHANTOM_SWARM_COLOR = 0x7B68EE;
    private static final int SWARM_COOLDOWN_SECONDS = 10;
    /**
     * Cooldown value handed to the hotkey annotation; phantomSwarmVisual reads the resulting
     * cooldown state through CooldownFactory under the "phantomSwarm" key.
     */
    private static final int SWARM_COOLDOWN = 200;
    /**
     * Caps both the dive-bomb sequence, which ends after this many spawn attempts, and the ring
     * swarm, where it is further limited by PHANTOM_MAX_ALLOWED_PER_PLAYER.
     */
    private static final int MAX_PHANTOMS = 10;
    /**
     * Width of the random spread around the target zone; offsets are (nextDouble - 0.5) * 5.0, so
     * each lies in [-2.5, 2.5). The value is also cast to 5 for the crater radius.
     */
    private static final double DIVE_BOMB_ZONE_SIZE = 5.0;
    /**
     * Starting height above the target zone where the open-air search for each dive-bomb spawn
     * begins.
     */
    private static final double PHANTOM_SPAWN_HEIGHT = 20.0;
    /**
     * Number of processor calls between dive-bomb spawns; with 10 phantoms the sequence spans 200
     * calls.
     */
    private static final int PHANTOM_SPAWN_INTERVAL = 20;

    public static final int PHANTOM_MAX_LIFETIME_TICKS = 200;
    public static final int PHANTOM_NO_TARGET_TIMEOUT = 600;
    public static final float PHANTOM_EXPLOSION_RADIUS = 3.0F;
    public static final float PHANTOM_EXPLOSION_DAMAGE = 8.0F;
    /**
     * Speed given to each dive-bomb phantom as its initial velocity toward its target point.
     */
    public static final double PHANTOM_DIVE_SPEED = 0.8;
    public static final double PHANTOM_CIRCLE_RADIUS = 4.0;
    public static final double PHANTOM_CIRCLE_HEIGHT_OFFSET = 6.0;
    public static final double PHANTOM_MIN_FLIGHT_HEIGHT = 8.0;
    public static final double PHANTOM_MAX_TARGET_DISTANCE = 20.0;
    public static final int PHANTOM_CIRCLE_TIME = 30;
    public static final double PHANTOM_FOLLOW_START_DISTANCE = 35.0;
    public static final double PHANTOM_FOLLOW_STOP_DISTANCE = 25.0;
    /**
     * Per-player cap checked by spawnPhantomSwarm against the DiveBombPhantomEntity instances
     * counted within 100 blocks of the caster.
     */
    public static final int PHANTOM_MAX_ALLOWED_PER_PLAYER = 6;
    
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "killQuest", titleColor = NIGHT_HUNTER_COLOR)
    @QuestProgress(targetInt = NIGHT_HUNTER_TARGET, currentInt = 0, targetString = NIGHT_HUNTER_STRING)
    @SubscribeEvent
    public static void nightHunter(LivingDeathEvent event) {
        // Only phantom deaths count, and only when m_7639_ on the damage source yields a Player.
        if (!(event.getEntity() instanceof Phantom phantom)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        
        // Returns when the check on the player's level is true, so this branch is the one that
        // records progress and spawns entities.
        if (player.f_19853_.f_46443_) return;
        // The preemptive checks gate the whole quest; a false result means the player should not
        // progress it now.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, NIGHT_HUNTER_NAME)) return;
        
        // Only count at night
        if (MethodCreationFactory.isDaytime(player)) return;
        
        // Check if killed with bow - essential for this specific quest
        if (!wasKilledWithBow(event.getSource())) return;
        
        // Adds one kill capped at the target; true means the stored count actually rose, which
        // drives the particle feedback below.
        boolean progressMade = FamiliarDataFactory.zTRACKER_NoCompletion(player, NIGHT_HUNTER_NAME, 1, NIGHT_HUNTER_TARGET);
        
        if (progressMade) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null)
                EffectCreationFactory.createParticleExplosion(serverLevel, 
                    phantom.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123746_, 8);
        }
        
        // Reads the stored progress instead of trusting progressMade, so a kill after the cap is
        // already reached still retries the ritual spawn.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, NIGHT_HUNTER_NAME);
        
        if (currentProgress >= NIGHT_HUNTER_TARGET) {
            // Check if phantom already exists to prevent duplicates
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualPhantom") == null) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                // The ritual phantom appears where the killed phantom was.
                Vec3 spawnPos = phantom.m_20182_();
                Phantom ritualPhantom = MethodCreationFactory.spawnEntity(
                    EntityType.f_20509_, serverLevel, spawnPos);
                
                if (ritualPhantom != null) {
                    String overheadName = RitualEntityHelper.getColoredFamiliarName(FAMILIAR_ID);
                    String customMessage = CUSTOM_MESSAGE
                        .replace("{Name}", overheadName);
                    
                    // Converts the freshly spawned vanilla phantom into the ritual entity, passing
                    // the quest key and target so the ritual can tie back to this quest.
                    RitualEntityHelper.transformToRitualEntity(
                        player, 
                        ritualPhantom, 
                        "RitualPhantom", 
                        overheadName,
                        customMessage,
                        ParticleTypes.f_123745_,
                        SoundEvents.f_12227_,
                        true,
                        NIGHT_HUNTER_NAME,
                        NIGHT_HUNTER_TARGET
                    );
                }
            }
        }
    }
    
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:phantom_sight", amplifier = SIGHT_EFFECT_AMPLIFIER)
    @AbilityFormat(targetString = PHANTOM_SIGHT_STRING, color = PHANTOM_SIGHT_COLOR)
    public static void phantomSight(Player player) {
        // The sight effect is applied with the maximum duration on each call that passes the
        // checks.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomSight")) return;
        EffectCreationFactory.applyPotionEffect(
            player,
            PHANTOM_SIGHT.get(),
            SIGHT_EFFECT_DURATION,
            SIGHT_EFFECT_AMPLIFIER,
            false,
            true
        );
    }
    
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "killQuest", titleColor = BREATH_QUEST_COLOR)
    @QuestProgress(targetInt = BREATH_QUEST_TARGET, currentInt = 0, targetString = BREATH_QUEST_STRING)
    @SubscribeEvent
    public static void breathOfDetonation(LivingDeathEvent event) {
        // The killer must be a Player per m_7639_ and the victim a Creeper; unlike nightHunter,
        // any damage type counts.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!(event.getEntityLiving() instanceof Creeper creeper)) return;
        
        // No bow check here; the only extra condition after the preemptive checks is that it is
        // not daytime.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, BREATH_QUEST_NAME)) return;
        
        // Only count at night - essential for this specific quest
        if (MethodCreationFactory.isDaytime(player)) return;
        
        // Use ZTRACKER system - tracks progress without completing the quest
        boolean progressMade = FamiliarDataFactory.zTRACKER_NoCompletion(player, BREATH_QUEST_NAME, 1, BREATH_QUEST_TARGET);
        
        if (progressMade) {
            // Show particle effect for the counted kill
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null)
                EffectCreationFactory.createParticleExplosion(serverLevel, 
                    creeper.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123757_, 6);
        }
        
        // Check current progress and trigger completion check
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, BREATH_QUEST_NAME);
        
        if (currentProgress >= BREATH_QUEST_TARGET) {
            // Manually trigger completion check
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, BREATH_QUEST_NAME, BREATH_QUEST_TARGET);
        }
    }
    
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = SWARM_COOLDOWN)
    @LinkedAbilities(primed = "phantomSwarmVisual")
    @AbilityFormat(targetString = PHANTOM_SWARM_STRING, color = PHANTOM_SWARM_COLOR)
    public static void phantomSwarm(Player player) {
        // Shares the "phantomSwarm" ability key with phantomSwarmVisual and the sequence map
        // entry.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomSwarm")) return;
        
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // Picks the point the player is looking at, with a fallback position when nothing is hit.
        Vec3 raycastPos = MethodCreationFactory.getRaycastPositionWithFallback(player, 
            16.0, 
            16.0, 0);
        
        // Converts the raycast hit to a block position so the column below it can be scanned.
        BlockPos blockPos = new BlockPos(raycastPos.f_82479_, raycastPos.f_82480_, raycastPos.f_82481_);
        
        // Move down to the first solid block below the raycast position
        while (blockPos.m_123342_() > serverLevel.m_141937_() && 
               serverLevel.m_8055_(blockPos).m_60795_()) {
            blockPos = blockPos.m_7495_();
        }
        
        // Keeps the exact raycast x and z but lifts y to one block above the found block; for a
        // hit at y 70.4 over ground at 64, the zone is at y 65.
        Vec3 targetZone = new Vec3(raycastPos.f_82479_, blockPos.m_123342_() + 1, raycastPos.f_82481_);
        // Replaces any running sequence for this player under the "phantomSwarm" key.
        startPhantomDiveBombSequence(player, targetZone);
    }
    
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:phantom_swarm", ticking = true)
    public static void phantomSwarmVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomSwarm")) return;
        // Gates this ticking ability to the tick interval MethodCreationFactory allows for an
        // argument of 1.
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) return;
        
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "phantomSwarm");
        boolean hasEffect = player.m_21023_(PHANTOM_SWARM.get());
        
        // Keeps the marker effect in sync with the cooldown: it is added when the swarm is ready
        // and missing, and removed when the swarm is on cooldown and present. The other two
        // combinations already match and are left alone.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, PHANTOM_SWARM.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(PHANTOM_SWARM.get());
        }
        
        // While the ability is ready, the server side runs the targeting raycast each processed
        // tick.
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(player, 
                16.0, 
                0.5);
        }
    }
    
    /**
     * Builds a ring-formation swarm state for the player, creating the per-player sequence map on
     * first use; the "phantomSwarm" entry overwrites any dive-bomb state.
     */
    public static void startPhantomSwarmSequence(Player player, Vec3 spawnPos, List<Monster> targets, int duration,
            float soundVolume, float soundPitch) {
        UUID playerUUID = player.m_142081_();
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        
        PhantomSwarmState swarmState = new PhantomSwarmState(spawnPos, targets, duration, player, soundVolume, soundPitch);
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("phantomSwarm", swarmState);
    }
    
    /**
     * Mutable per-cast state for the ring swarm; currentStep counts processor calls, and
     * phantomsSpawned guards the one-time spawn.
     */
    public static class PhantomSwarmState {
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final List<Monster> targets;
        public final int totalSteps;
        public final Player caster;
        public boolean phantomsSpawned = false;
        public final float soundVolume;
        public final float soundPitch;
        
        public PhantomSwarmState(Vec3 spawnPos, List<Monster> targets, int totalSteps, Player caster, float soundVolume, float soundPitch) {
            this.spawnPos = spawnPos;
            this.targets = targets;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.soundVolume = soundVolume;
            this.soundPitch = soundPitch;
        }
        
        /**
         * With totalSteps from the caller's duration, a duration below 40 ends the sequence before
         * the spawn step, so no phantoms appear.
         */
        public boolean isComplete() { return currentStep >= totalSteps; }
        public void incrementStep() { currentStep++; }
    }
    
    /**
     * Each call advances one step. Step 1 draws the particle ring, step 25 plays the sound at 80%
     * volume, and step 40 spawns the phantoms once.
     */
    static void processPhantomSwarmSequence(Player player, PhantomSwarmState state) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // The step is incremented before the checks, so the first call is step 1, not 0.
        state.incrementStep();
        
        if (state.currentStep == 1) {
            EffectCreationFactory.createParticleRing(serverLevel, state.spawnPos, 
                ParticleTypes.f_123745_, 3.0f, 20, 0.1f);
        } else if (state.currentStep == 25) {
            MethodCreationFactory.playSound(player, SoundEvents.f_12227_, 
                state.soundVolume * 0.8f, state.soundPitch);
        } else if (state.currentStep == 40 && !state.phantomsSpawned) {
            spawnPhantomSwarm(state, serverLevel);
            state.phantomsSpawned = true;
        }
        
        if (state.isComplete()) {
            // Removes the entry on the call that reaches totalSteps; the registered handler also
            // returns false on that call.
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("phantomSwarm");
        }
    }
    
    private static void spawnPhantomSwarm(PhantomSwarmState state, ServerLevel serverLevel) {
        // Check player's current phantom count - they can't summon more if at limit
        int activePhantomCount = MethodCreationFactory.countEntitiesInRadius(state.caster, DiveBombPhantomEntity.class, 100.0);
        // Spawns at most 10 phantoms, and never beyond the six-per-player cap. For example, with 2
        // already nearby it spawns min(10, 6 - 2) = 4.
        int phantomsToSpawn = Math.min(MAX_PHANTOMS, PHANTOM_MAX_ALLOWED_PER_PLAYER - activePhantomCount);
        
        // With 6 or more nearby the difference is zero or negative and nothing spawns.
        if (phantomsToSpawn <= 0) return; // Already at max phantoms
        
        for (int i = 0; i < phantomsToSpawn; i++) {
            // Spaces the phantoms evenly on a circle of radius 4. With 4 phantoms the angles are
            // 0, 90, 180 and 270 degrees.
            double angle = (i * Math.PI * 2.0) / phantomsToSpawn;
            // Each phantom sits 2 blocks higher than the previous one, so 4 phantoms spawn at 8,
            // 10, 12 and 14 above spawnPos.
            Vec3 phantomSpawnPos = new Vec3(
                state.spawnPos.f_82479_ + Math.cos(angle) * 4.0,
                state.spawnPos.f_82480_ + 8.0 + (i * 2.0),
                state.spawnPos.f_82481_ + Math.sin(angle) * 4.0
            );
            
            // Targets are reused in order. With 3 targets and 4 phantoms the assignment is targets
            // 0, 1, 2, 0, and an empty list leaves every phantom without a target.
            LivingEntity target = i < state.targets.size() ? state.targets.get(i) : 
                                  (!state.targets.isEmpty() ? state.targets.get(i % state.targets.size()) : null);
            
            // Spawn our custom DiveBombPhantomEntity
            DiveBombPhantomEntity phantom = ModEntityTypes.DIVE_BOMB_PHANTOM.get().m_20615_(serverLevel);
            if (phantom != null) {
                phantom.m_6034_(phantomSpawnPos.f_82479_, phantomSpawnPos.f_82480_, phantomSpawnPos.f_82481_);
                // The owner is set before the entity is added to the level.
                phantom.initializeSummon(state.caster);
                serverLevel.m_7967_(phantom);
                
                // Assign the target to the phantom
                if (target != null) phantom.setAssignedTarget(target);
                
                // Spawn visual particles
                EffectCreationFactory.createParticleExplosion(serverLevel, phantomSpawnPos, ParticleTypes.f_123745_, 8);
            }
        }
    }
    
    /**
     * Records the dive-bomb state first, then marks the zone with particles, a sound and a crater
     * on the block beneath it, using radius (int) 5.0 = 5.
     */
    private static void startPhantomDiveBombSequence(Player player, Vec3 targetZone) {
        UUID playerUUID = player.m_142081_();
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        
        PhantomDiveBombState diveBombState = new PhantomDiveBombState(targetZone, player);
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("phantomSwarm", diveBombState);
        
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel != null) {
            EffectCreationFactory.createParticleRing(serverLevel, targetZone, 
                ParticleTypes.f_123745_, 2.5f, 20, 0.5);
            
            serverLevel.m_6263_(null, targetZone.f_82479_, targetZone.f_82480_, targetZone.f_82481_, 
                SoundEvents.f_12227_, SoundSource.PLAYERS, 1.0f, 0.8f);
            
            // One block down from the zone, which phantomSwarm placed one above the found block,
            // so the crater is centred on that block.
            BlockPos targetBlockPos = new BlockPos(targetZone.f_82479_, targetZone.f_82480_ - 1.0, targetZone.f_82481_);
            EffectCreationFactory.createCraterEffect(serverLevel, targetBlockPos, 
                (int) DIVE_BOMB_ZONE_SIZE, 30);
        }
    }
    
    /**
     * Tracks spawn attempts and the calls since the last spawn; each cast gets its own Random for
     * the spawn offsets.
     */
    public static class PhantomDiveBombState {
        public int phantomsSpawned = 0;
        public int ticksSinceLastSpawn = 0;
        public final Vec3 targetZone;
        public final Player caster;
        public final Random random = new Random();
        
        public PhantomDiveBombState(Vec3 targetZone, Player caster) {
            this.targetZone = targetZone;
            this.caster = caster;
        }
        
        /**
         * Counts attempts, not successful spawns, since phantomsSpawned rises even when entity
         * creation returns null.
         */
        public boolean isComplete() { return phantomsSpawned >= MAX_PHANTOMS; }
    }
    
    public static void processPhantomDiveBombSequence(Player player, PhantomDiveBombState state) {
        // Removes the entry on the first call after the tenth attempt. Normally the handler has
        // already returned false on the call that made the tenth attempt.
        if (state.isComplete()) {
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("phantomSwarm");
            return;
        }
        
        // Only every 20th call spawns: call 20 makes the first attempt and call 200 the tenth.
        state.ticksSinceLastSpawn++;
        
        if (state.ticksSinceLastSpawn >= PHANTOM_SPAWN_INTERVAL) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // Returning here leaves the counter at 20 or more, so the spawn is retried on the next
            // call.
            if (serverLevel == null) return;
            
            double offsetX = (state.random.nextDouble() - 0.5) * DIVE_BOMB_ZONE_SIZE;
            double offsetZ = (state.random.nextDouble() - 0.5) * DIVE_BOMB_ZONE_SIZE;
            double spawnHeight = PHANTOM_SPAWN_HEIGHT;
            
            // Find an open air spot above the target zone to spawn the phantom
            BlockPos checkPos = new BlockPos(
                state.targetZone.f_82479_ + offsetX,
                state.targetZone.f_82480_ + PHANTOM_SPAWN_HEIGHT,
                state.targetZone.f_82481_ + offsetZ
            );
            
            // Walks down from 20 blocks above the zone while the block is not air, stopping at
            // height 3 at most 17 steps later.
            while (spawnHeight > 3 && !serverLevel.m_8055_(checkPos).m_60795_()) {
                spawnHeight -= 1;
                checkPos = checkPos.m_7495_();
            }

            // If no air was found on the way down, the search restarts at 20 and walks up to
            // height 50. If that also finds no air, the phantom still spawns at 50.
            if (!serverLevel.m_8055_(checkPos).m_60795_()) {
                spawnHeight = PHANTOM_SPAWN_HEIGHT;
                checkPos = new BlockPos(
                    state.targetZone.f_82479_ + offsetX,
                    state.targetZone.f_82480_ + PHANTOM_SPAWN_HEIGHT,
                    state.targetZone.f_82481_ + offsetZ
                );
                
                while (spawnHeight < 50 && !serverLevel.m_8055_(checkPos).m_60795_()) {
                    spawnHeight += 1;
                    checkPos = checkPos.m_7494_();
                }
            }
            
            // Uses the same random x and z offsets as the target point, only with the found
            // height.
            Vec3 spawnPos = new Vec3(
                state.targetZone.f_82479_ + offsetX,
                state.targetZone.f_82480_ + spawnHeight,
                state.targetZone.f_82481_ + offsetZ
            );
            
            DiveBombPhantomEntity phantom = ModEntityTypes.DIVE_BOMB_PHANTOM.get().m_20615_(serverLevel);
            if (phantom != null) {
                phantom.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
                phantom.initializeSummon(state.caster);
                
                // Configure it as a dive bomb aimed at the target position
                Vec3 targetPos = new Vec3(state.targetZone.f_82479_ + offsetX, state.targetZone.f_82480_, state.targetZone.f_82481_ + offsetZ);
                // Marks the entity as a dive-bomb projectile aimed at a ground point directly
                // under its spawn position.
                phantom.setDiveBombProjectile(true);
                phantom.setDiveBombTarget(targetPos);
                
                // Drop into the ground
                Vec3 direction = targetPos.m_82546_(spawnPos).m_82541_();
                phantom.m_20256_(direction.m_82490_(PHANTOM_DIVE_SPEED));
                
                // Position, owner, target and velocity are all set before the entity is added to
                // the level.
                serverLevel.m_7967_(phantom);
                
                EffectCreationFactory.createParticleExplosion(serverLevel, spawnPos, ParticleTypes.f_123745_, 8);
                serverLevel.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 
                    SoundEvents.f_12232_, SoundSource.PLAYERS, 0.8f, 1.2f);
            }
            
            // Counts the attempt and resets the timer whether or not the entity was created.
            state.phantomsSpawned++;
            state.ticksSinceLastSpawn = 0;
        }
    }
    
    /**
     * Counts a kill only when the direct cause is an AbstractArrow whose m_37282_ is a Player
     * holding a bow or crossbow in either hand.
     */
    private static boolean wasKilledWithBow(DamageSource source) {
        if (!(source.m_7640_() instanceof AbstractArrow arrow)) return false;
        if (!(arrow.m_37282_() instanceof Player shooter)) return false;
        
        // Check both main hand and offhand for bow/crossbow
        ItemStack mainHand = shooter.m_21205_();
        ItemStack offHand = shooter.m_21206_();
        
        return mainHand.m_41720_() instanceof BowItem ||
               mainHand.m_41720_() instanceof CrossbowItem ||
               offHand.m_41720_() instanceof BowItem ||
               offHand.m_41720_() instanceof CrossbowItem;
    }
}
