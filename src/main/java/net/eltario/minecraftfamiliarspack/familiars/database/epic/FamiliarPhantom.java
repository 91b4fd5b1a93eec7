/*
 * Defines the phantom familiar: two night-time kill quests, a permanent sight effect, and a hotkey
 * swarm that spawns dive-bombing phantoms after a delay. Forge delivers death events to the quest
 * handlers, which add progress, play feedback and finish the quest by hand once the target is
 * reached. Casting the swarm stores a PhantomSwarmState in
 * FamiliarEffectRegistration.activeEffects under the caster's UUID and the key "phantomSwarm". The
 * processor that register() installs then advances that state one step per call: a ring, a sound,
 * then the spawn. register() must run so that the familiar, this processor and the annotated
 * metadata are known to the API.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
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
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.PhantomSightEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.DiveBombPhantomEntity;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarPhantom {
    /**
     * Identity and display values passed to RegisterFamiliarEvent in register().
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_phantom");
    private static final FamiliarRarity RARITY = FamiliarRarity.EPIC;
    private static final float SCALE = 30.0F;
    private static final int GUI_VERTICAL_OFFSET = 96;

    /**
     * Quest text, title colour and kill target for breathOfDetonation, which keeps its progress
     * under the id "veilOfTheSleepless".
     */
    private static final String BREATH_QUEST_STRING = "Creepers killed at night";
    private static final int BREATH_QUEST_COLOR = 4915330;
    private static final int BREATH_QUEST_TARGET = 25;

    private static final String NIGHT_HUNTER_STRING = "Phantoms slain with bow at night";
    private static final int NIGHT_HUNTER_COLOR = 4915330;
    private static final int NIGHT_HUNTER_TARGET = 10;
    private static final String NIGHT_HUNTER_NAME = "nightHunter";

    private static final String PHANTOM_SWARM_STRING = "Phantom Swarm";
    private static final int PHANTOM_SWARM_COLOR = 8087790;
    private static final int SWARM_COOLDOWN_SECONDS = 5;
    /**
     * Minecraft counts 20 ticks per second, so 20 * 5 gives a 100-tick cooldown; the same value
     * feeds the annotation and CooldownFactory.setCooldown.
     */
    private static final int SWARM_COOLDOWN = 20 * SWARM_COOLDOWN_SECONDS;
    private static final double SWARM_SEARCH_RADIUS = 24.0;
    /**
     * Upper bound on phantoms per cast; spawnPhantomSwarm may spawn fewer when the per-player cap
     * is close.
     */
    private static final int MAX_PHANTOMS = 3;
    
    // Phantom AI configuration constants
    public static final int PHANTOM_MAX_LIFETIME_TICKS = 200; // 10 seconds
    public static final int PHANTOM_NO_TARGET_TIMEOUT = 600;  // 30 seconds
    public static final float PHANTOM_EXPLOSION_RADIUS = 3.0F;
    public static final float PHANTOM_EXPLOSION_DAMAGE = 8.0F;
    public static final double PHANTOM_DIVE_SPEED = 0.8;
    public static final double PHANTOM_CIRCLE_RADIUS = 4.0;
    public static final double PHANTOM_CIRCLE_HEIGHT_OFFSET = 6.0;
    public static final double PHANTOM_MIN_FLIGHT_HEIGHT = 8.0;
    public static final double PHANTOM_MAX_TARGET_DISTANCE = 20.0;
    public static final int PHANTOM_CIRCLE_TIME = 30;
    public static final double PHANTOM_FOLLOW_START_DISTANCE = 35.0;
    public static final double PHANTOM_FOLLOW_STOP_DISTANCE = 25.0;
    /**
     * Cap on DiveBombPhantomEntity instances within 100 blocks of the caster; with 4 already
     * active, a cast spawns min(3, 6 - 4) = 2.
     */
    public static final int PHANTOM_MAX_ALLOWED_PER_PLAYER = 6; // 2 swarms worth max
    
    private static final String PHANTOM_SIGHT_STRING = "Phantom Sight";
    private static final int PHANTOM_SIGHT_COLOR = 4734347;
    
    // Phantom Sight effect modifiable constants
    public static final int SIGHT_PARTICLE_COUNT = 15;
    public static final float SIGHT_SOUND_VOLUME = 0.4F;
    public static final float SIGHT_SOUND_PITCH = 0.6F;
    
    // Enemy detection configuration
    public static final int SIGHT_GLOWING_CHECK_INTERVAL = 40;
    public static final double SIGHT_ENEMY_DETECTION_RADIUS = 32.0;
    public static final int SIGHT_GLOWING_DURATION = 100;
    
    // Environmental effects configuration
    public static final double SIGHT_EYE_HEIGHT_OFFSET = 1.6;
    public static final float SIGHT_RING_RADIUS = 1.5f;
    public static final int SIGHT_RING_BASE_PARTICLES = 12;
    public static final int SIGHT_RING_AMPLIFIER_MULTIPLIER = 2;
    public static final float SIGHT_RING_SPEED = 0.3f;
    
    // Spectral magic configuration  
    public static final int SIGHT_SPECTRAL_BASE_PARTICLES = 6;
    public static final double SIGHT_SPECTRAL_RADIUS = 1.2;
    public static final double SIGHT_SPECTRAL_HEIGHT = 1.8;
    public static final double SIGHT_SPECTRAL_SPEED = 0.02;
    
    // Wisp particle configuration
    public static final double SIGHT_WISP_RANGE = 1.0;
    public static final double SIGHT_WISP_HEIGHT = 1.6;
    public static final double SIGHT_WISP_HEIGHT_VARIATION = 0.3;
    public static final double SIGHT_WISP_VELOCITY = 0.1;
    public static final double SIGHT_WISP_SPEED = 0.01;
    
    // Deactivation effects
    public static final int SIGHT_DEACTIVATION_BASE_PARTICLES = 8;
    public static final float SIGHT_DEACTIVATION_SOUND_VOLUME = 0.3f;
    public static final float SIGHT_DEACTIVATION_SOUND_PITCH = 0.8f;
    
    // Night time constants
    public static final long SIGHT_NIGHT_START_TIME = 13000L;
    public static final long SIGHT_NIGHT_END_TIME = 23000L;
    
    // Ambient detection behavior
    public static final double SIGHT_DETECTION_SOUND_CHANCE = 0.3;
    public static final float SIGHT_DETECTION_SOUND_VOLUME = 0.2f;
    public static final float SIGHT_DETECTION_SOUND_PITCH = 1.5f;
    public static final double SIGHT_DETECTION_PARTICLE_HEIGHT_OFFSET = 0.5;
    public static final int SIGHT_DETECTION_PARTICLE_COUNT = 2;
    public static final double SIGHT_DETECTION_PARTICLE_SPREAD = 0.2;
    public static final double SIGHT_DETECTION_PARTICLE_SPEED = 0.01;

    @QuestCategory(value = "killQuest", titleColor = NIGHT_HUNTER_COLOR)
    @QuestProgress(targetInt = NIGHT_HUNTER_TARGET, currentInt = 0, targetString = NIGHT_HUNTER_STRING)
    @SubscribeEvent
    public static void nightHunter(LivingDeathEvent event) {
        // Only phantom deaths count, and only when the damage source resolves to a Player; the
        // quest pre-checks and the daytime test run before the more costly bow test.
        if (!(event.getEntity() instanceof Phantom phantom)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, NIGHT_HUNTER_NAME)) return;
        if (MethodCreationFactory.isDaytime(player)) return;
        if (!wasKilledWithBow(event.getSource())) return;
        
        // Adds one kill toward the target of 10; the boolean only decides whether the small burst
        // and sound play, and completion is left to zTRACKER_ManualCompletionCheck below.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, NIGHT_HUNTER_NAME, 1, NIGHT_HUNTER_TARGET);
        
        if (progressUpdated) {
            // A null server level skips the effects only; progress has already been recorded by
            // then.
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, 
                    phantom.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123746_, 15);
                
                MethodCreationFactory.playSound(player, SoundEvents.f_12404_, 0.8F, 1.2F);
            }
        }
        
        // Progress is re-read even when this kill did not update it. Once the target has been
        // reached, the finale plays, including the ritual phantom spawn, and the quest is then
        // completed manually.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, NIGHT_HUNTER_NAME);
        if (currentProgress >= NIGHT_HUNTER_TARGET) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createExpandingWave(serverLevel, phantom.m_20182_(),
                    ParticleTypes.f_123745_, 0.5F, 4.0F, 20, 0.2F);
                
                EffectCreationFactory.createParticleExplosion(serverLevel, 
                    phantom.m_20182_().m_82520_(0.0, 2.0, 0.0), ParticleTypes.f_123771_, 30);
                    
                // The ritual phantom appears 6 blocks above the slain phantom; its particles and
                // sound play only when spawnEntity returns a non-null entity.
                Vec3 spawnPos = phantom.m_20182_().m_82520_(0.0, 6.0, 0.0);
                Phantom ritualPhantom = MethodCreationFactory.spawnEntity(
                    EntityType.f_20509_, serverLevel, spawnPos);
                
                if (ritualPhantom != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel, spawnPos,
                        ParticleTypes.f_123745_, 25);
                    EffectCreationFactory.createParticleRing(serverLevel, spawnPos,
                        ParticleTypes.f_123771_, 4.0F, 20, 0.1F);
                    
                    MethodCreationFactory.playSound(player, SoundEvents.f_12227_, 1.2F, 0.8F);
                }
            }
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, NIGHT_HUNTER_NAME, NIGHT_HUNTER_TARGET);
        }
    }
    
    /**
     * The damage source must point at an AbstractArrow tied to a Player. The test then reads what
     * that player holds when the death is handled, so a BowItem or CrossbowItem in either hand is
     * enough.
     */
    private static boolean wasKilledWithBow(DamageSource damageSource) {
        if (damageSource.m_7640_() instanceof AbstractArrow arrow) {
            if (arrow.m_37282_() instanceof Player player) {
                ItemStack mainHand = player.m_21205_();
                ItemStack offHand = player.m_21206_();
                return mainHand.m_41720_() instanceof BowItem ||
                       mainHand.m_41720_() instanceof CrossbowItem ||
                       offHand.m_41720_() instanceof BowItem ||
                       offHand.m_41720_() instanceof CrossbowItem;
            }
        }
        // Melee kills, and arrows with no Player behind them, do not count.
        return false;
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:phantom_sight", amplifier = 1)
    @AbilityFormat(targetString = "Phantom Sight", color = PHANTOM_SIGHT_COLOR)
    public static void phantomSight(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomSight")) return;
        EffectCreationFactory.applyPotionEffect(player, PHANTOM_SIGHT.get(), Integer.MAX_VALUE, 1, false, true);
    }

    @QuestCategory(value = "multiQuest", titleColor = BREATH_QUEST_COLOR)
    @QuestProgress(targetInt = BREATH_QUEST_TARGET, currentInt = 0, targetString = BREATH_QUEST_STRING)
    @SubscribeEvent
    public static void breathOfDetonation(LivingDeathEvent event) {
        // The killer check comes first, then the quest pre-checks, then the killed entity's type
        // must equal one fixed EntityType, and the kill must happen at night.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "veilOfTheSleepless")) return;
        if (!(event.getEntityLiving().m_6095_() == EntityType.f_20558_)) return;
        if (MethodCreationFactory.isDaytime(player)) return;
        
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, "veilOfTheSleepless", 1, BREATH_QUEST_TARGET);
        
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level, event.getEntityLiving().m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123757_, 8);
                MethodCreationFactory.playSound(player, SoundEvents.f_12227_, 0.5F, 1.2F);
                
                // Progress is re-read after the update to find milestones: every fifth kill (5,
                // 10, 15, 20, 25) adds a ring and a rising sound. The pitch is 1.0 + (p / 25) *
                // 0.5, so 10 kills give 1.2 and 25 kills give 1.5.
                int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, "veilOfTheSleepless");
                if (currentProgress % 5 == 0) {
                    EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0),
                        ParticleTypes.f_123746_, 2.0F, 12, 0.2F);
                    MethodCreationFactory.playSound(player, SoundEvents.f_11871_, 0.7F, 1.0F + (currentProgress / 25.0F) * 0.5F);
                }
            }
        }
        
        // Runs whether or not this kill changed progress, so every later kill that passes the
        // filters also replays the finale and repeats the completion check.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, "veilOfTheSleepless");
        if (currentProgress >= BREATH_QUEST_TARGET) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0),
                    ParticleTypes.f_123809_, 15);
                MethodCreationFactory.playSound(player, SoundEvents.f_12275_, 1.0F, 1.0F);
            }
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, "veilOfTheSleepless", BREATH_QUEST_TARGET);
        }
    }

    @AbilityCategory(value = "hotkey", cooldown = SWARM_COOLDOWN)
    @LinkedAbilities(primed = "phantomSwarmVisual")
    @AbilityFormat(targetString = PHANTOM_SWARM_STRING, color = PHANTOM_SWARM_COLOR)
    public static void phantomSwarm(Player player) {
        // The "phantomSwarm" pre-checks gate the cast; nothing here tests the cooldown itself
        // before starting.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomSwarm")) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // Collects Mob instances within 24 blocks that are Monster and pass the m_6084_ check, in
        // the order findNearbyEntitiesSorted returns. That order decides which phantom gets which
        // target.
        List<Mob> nearbyEnemies = MethodCreationFactory.findNearbyEntitiesSorted(
            player, Mob.class, SWARM_SEARCH_RADIUS,
            mob -> mob instanceof Monster && mob.m_6084_()
        );
        
        // The swarm centre is fixed at cast time; the phantoms spawn around this point even if the
        // player moves during the delay.
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, 16.0, 8.0, 3.0);

        // Runs a 60-step sequence with volume 1.5 and pitch 0.8. The cooldown is set afterwards,
        // so a cast that returns early above leaves no cooldown.
        startPhantomSwarmSequence(player, spawnPos, nearbyEnemies, 60, 1.5f, 0.8f);
        CooldownFactory.setCooldown(player, "phantomSwarm", SWARM_COOLDOWN);
    }
    
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:phantom_swarm", ticking = true)
    public static void phantomSwarmVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomSwarm")) return;
        // Work is throttled through shouldProcessTick with an interval of 5, so the marker can lag
        // a few ticks behind the cooldown.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;
        
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "phantomSwarm");
        boolean hasEffect = player.m_21023_(PHANTOM_SWARM.get());
        
        // Shows the marker when the swarm is ready and hides it while on cooldown. The other two
        // combinations are already correct and are left alone.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, PHANTOM_SWARM.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(PHANTOM_SWARM.get());
        }
    }

    /**
     * Creates the per-player inner map on first use. A second cast before the first finishes
     * overwrites the "phantomSwarm" entry, which restarts the sequence from step 0.
     */
    public static void startPhantomSwarmSequence(Player player, Vec3 spawnPos, List<Mob> targets, int duration, float soundVolume, float soundPitch) {
        UUID playerUUID = player.m_142081_();
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerUUID)) {
            FamiliarEffectRegistration.activeEffects.put(playerUUID, new HashMap<>());
        }
        PhantomSwarmState swarmState = new PhantomSwarmState(spawnPos, targets, duration, player, soundVolume, soundPitch);
        FamiliarEffectRegistration.activeEffects.get(playerUUID).put("phantomSwarm", swarmState);
    }

    /**
     * Mutable progress for one cast, owned by the activeEffects map. currentStep counts processor
     * calls, and phantomsSpawned guards the spawn at step 40.
     */
    public static class PhantomSwarmState {
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final List<Mob> targets;
        public final int totalSteps;
        public final Player caster;
        public boolean phantomsSpawned = false;
        public final float soundVolume;
        public final float soundPitch;
        
        public PhantomSwarmState(Vec3 spawnPos, List<Mob> targets, int totalSteps, Player caster, float soundVolume, float soundPitch) {
            this.spawnPos = spawnPos;
            this.targets = targets;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.soundVolume = soundVolume;
            this.soundPitch = soundPitch;
        }
        
        /**
         * With totalSteps 60, the state is complete after the 60th increment.
         */
        public boolean isComplete() { return currentStep >= totalSteps; }
        public void incrementStep() { currentStep++; }
    }

    /**
     * Called by the registered processor. When no server level is found it returns before counting
     * a step, so the sequence pauses instead of advancing.
     */
    static void processPhantomSwarmSequence(Player player, PhantomSwarmState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        // The step is incremented before the checks, so the first call sees step 1 and draws the
        // ring.
        state.incrementStep();
        
        // Timeline for a 60-step cast: ring at step 1, sound at step 25 (volume 1.5 * 0.8 = 1.2),
        // phantoms at step 40, and removal at step 60.
        if (state.currentStep == 1) {
            EffectCreationFactory.createParticleRing(level, state.spawnPos, 
                ParticleTypes.f_123745_, 3.0f, 20, 0.1F);
        } else if (state.currentStep == 25) {
            MethodCreationFactory.playSound(player, 
                SoundEvents.f_12227_, 
                state.soundVolume * 0.8F, state.soundPitch);
        } else if (state.currentStep == 40 && !state.phantomsSpawned) {
            spawnPhantomSwarm(state, level);
            state.phantomsSpawned = true;
        }
        
        // The state removes its own entry once finished; the processor's return value also reports
        // completion.
        if (state.isComplete()) {
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("phantomSwarm");
        }
    }
    
    private static void spawnPhantomSwarm(PhantomSwarmState state, ServerLevel level) {
        int activePhantomCount = MethodCreationFactory.countEntitiesInRadius(
            state.caster, DiveBombPhantomEntity.class, 100.0);
        
        // A negative or zero result, when 6 or more phantoms are already nearby, means no spawn at
        // all.
        int phantomsToSpawn = Math.min(MAX_PHANTOMS, PHANTOM_MAX_ALLOWED_PER_PLAYER - activePhantomCount);
        if (phantomsToSpawn <= 0) return;

        
        for (int i = 0; i < phantomsToSpawn; i++) {
            // Spreads the phantoms evenly on a circle of radius 4 around the centre. For 3
            // phantoms the angles are 0, 2π/3 and 4π/3, and the heights are +8, +10 and +12, so
            // they do not overlap.
            double angle = (Math.PI * 2 * i) / phantomsToSpawn;
            Vec3 phantomSpawnPos = new Vec3(
                state.spawnPos.f_82479_ + Math.cos(angle) * 4,
                state.spawnPos.f_82480_ + 8 + i * 2,
                state.spawnPos.f_82481_ + Math.sin(angle) * 4
            );
            
            // Targets are handed out in order, wrapping around when there are more phantoms than targets
            LivingEntity target = i < state.targets.size() ? state.targets.get(i) :
                !state.targets.isEmpty() ? state.targets.get(i % state.targets.size()) : null;
            
            // The mob is spawned with the caster passed in; a phantom without a target still
            // spawns, but gets no assignment and no particle burst.
            DiveBombPhantomEntity phantom = MethodCreationFactory.spawnAndSetupMob((EntityType<DiveBombPhantomEntity>) ModEntityTypes.DIVE_BOMB_PHANTOM.get(), 
                level, phantomSpawnPos, state.caster, false);
            
            if (phantom != null && target != null) {
                phantom.setAssignedTarget(target);
                
                EffectCreationFactory.createParticleExplosion(level, phantomSpawnPos,
                    ParticleTypes.f_123745_, 8);
            }
        }
    }

    public static void register() {
        // Posts on the mod event bus, so this must run where that bus is available, during mod
        // construction.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID, ModEntityTypes.FAMILIAR_PHANTOM_ENTITY,
            "Nightwing, Herald of Insomnia", RARITY, SCALE, GUI_VERTICAL_OFFSET, "Minecraft Pack", List.of(
                new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_phantom.png")
            ), "familiar.minecraftfamiliarspack.FamiliarPhantom.description"
        ));
        
        // The key "phantomSwarm" must match the key startPhantomSwarmSequence uses. The lambda
        // ignores any state that is not a PhantomSwarmState, and it returns true while steps
        // remain.
        FamiliarEffectRegistration.registerEffectProcessor("phantomSwarm", (player, state) -> {
            if (!(state instanceof PhantomSwarmState)) return false;
            processPhantomSwarmSequence(player, (PhantomSwarmState) state);
            return !((PhantomSwarmState) state).isComplete();
        });
        
        // Reads the quest and ability annotations on this class, which is why constants used in
        // those annotations must stay compile-time values.
        FamiliarMetadataRegistration.registerBothTypes(FamiliarPhantom.class);
    }

    /**
     * Deferred registrations created when the class loads. get() in phantomSight and
     * phantomSwarmVisual works only after the MOB_EFFECTS register has been populated.
     */
    public static final RegistryObject<MobEffect> PHANTOM_SIGHT = ModEffects.MOB_EFFECTS.register("phantom_sight",
        () -> new PhantomSightEffect(MobEffectCategory.BENEFICIAL, 0x483d8b, 0x9370db));

    public static final RegistryObject<MobEffect> PHANTOM_SWARM = ModEffects.MOB_EFFECTS.register("phantom_swarm",
        () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x7B68EE, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/phantom_swarm.png"), 0x9370db));
}
