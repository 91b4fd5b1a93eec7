package net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.zoglin;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Central configuration for the RaidZoglin boss.
 * Behavioral parameters, conditions, and constants are collected here.
 */
public class RaidZoglinConfig {
    
    // ========== BASIC BOSS IDENTITY ==========
    public static final String BOSS_TAG = "InfernalRaidBoss";
    /**
     * Display name, separate from BOSS_TAG. Changing it does not change how tagged bosses are
     * recognised.
     */
    public static final String BOSS_NAME = "Infernal Raid Zoglin";
    
    // ========== CORE ATTRIBUTES ==========
    public static final double MAX_HEALTH = 250.0;
    /**
     * Blocks per tick, the unit Minecraft uses for movement speed. RaidCharge, EnhancedBerserker
     * and IntimidatingStare each keep their own NORMAL_MOVEMENT_SPEED of 0.35 as the value to
     * restore, so change those together with this one.
     */
    public static final double MOVEMENT_SPEED = 0.35;
    /**
     * Half-hearts per hit. EnhancedBerserker.NORMAL_ATTACK_DAMAGE repeats 15.0 as its restore
     * value, so keep the two equal.
     */
    public static final double ATTACK_DAMAGE = 15.0;
    /**
     * Armor points. In vanilla the armor attribute only goes up to 30.
     */
    public static final double ARMOR = 10.0;
    /**
     * Radius in blocks. It is smaller than PLAYER_DETECTION_RADIUS (80), so a player can be
     * counted as present without being inside the follow range.
     */
    public static final double FOLLOW_RANGE = 48.0;
    /**
     * Fraction from 0 to 1. At 0.9, only a tenth of normal knockback reaches the boss.
     */
    public static final double KNOCKBACK_RESISTANCE = 0.9;

    // ========== ENHANCED BERSERKER MODE CONFIGURATION ==========
    public static final int ENHANCED_BERSERKER_GOAL_PRIORITY = 1;

    // ========== GLOBAL SPECIAL ABILITY COOLDOWN ==========
    public static final int GLOBAL_SPECIAL_ABILITY_COOLDOWN = 100;
    
    // ========== MULTI-CHARGE ABILITY CONFIGURATION ==========
    public static final int TRIPLE_CHARGE_GOAL_PRIORITY = 2;
    
    // ========== INTIMIDATING STARE ABILITY CONFIGURATION ==========
    public static final int STARE_GOAL_PRIORITY = 6;
    
    // ========== RAGE MODE CONFIGURATION ==========
    public static final float RAGE_HEALTH_THRESHOLD = 0.5f;                          // Trigger at 50% HP
    /**
     * Integer factor. Fractional damage boosts cannot be written here without changing the type.
     */
    public static final int RAGE_DAMAGE_MULTIPLIER = 2;                              // 2x damage multiplier
    /**
     * At the base speed of 0.35 this gives 0.525 during rage.
     */
    public static final double RAGE_SPEED_MULTIPLIER = 1.5;                          // 1.5x speed multiplier
    /**
     * Ticks, at 20 per second. 100 ticks is 5 seconds.
     */
    public static final int RAGE_DURATION_TICKS = 100;                               // 5 seconds duration
    
    // ========== SPECIAL ABILITY TRIGGER THRESHOLDS ==========
    public static final float LOW_HEALTH_THRESHOLD = 0.3f;                           // Standard low health threshold
    /**
     * These three tiers run 75% → 50% → 25% of max health. With MAX_HEALTH 250 they are crossed at
     * 187.5, 125 and 62.5 HP. Keep them in descending order.
     */
    public static final float AWAKENED_HEALTH_THRESHOLD = 0.75f;
    /**
     * Same 0.5 as RAGE_HEALTH_THRESHOLD and ZoglinSummoningPhase.ACTIVATION_HEALTH_THRESHOLD.
     * Moving one of them alone separates events that now happen at the same health.
     */
    public static final float ENRAGED_HEALTH_THRESHOLD = 0.5f;
    /**
     * Below LOW_HEALTH_THRESHOLD (0.3). 62.5 HP out of 250.
     */
    public static final float DESPERATE_HEALTH_THRESHOLD = 0.25f;

    // ========== TIMING AND COOLDOWN CONSTANTS ==========
    public static final int BOSS_BAR_UPDATE_INTERVAL = 20;
    /**
     * Ticks between runs. 10 ticks means particles twice a second. This is the same value as
     * Performance.PARTICLE_UPDATE_INTERVAL.
     */
    public static final int PARTICLE_EFFECT_INTERVAL = 10;
    /**
     * Once per second. It matches BOSS_BAR_UPDATE_INTERVAL, so both checks land on the same ticks.
     */
    public static final int PLAYER_PROXIMITY_CHECK_INTERVAL = 20;

    // ===== GOAL PRIORITY CONFIGURATION =====
    public static final int RAID_PROJECTILE_GOAL_PRIORITY = 3;
    /**
     * Lower numbers run first in the Minecraft goal selector. The order of the special abilities
     * is berserker 1, triple charge 2, projectile 3, slam 4, charge 5, stare 6. Every one of them
     * ranks ahead of melee at 8.
     */
    public static final int MULTI_SLAM_GOAL_PRIORITY = 4;
    /**
     * Above TRIPLE_CHARGE_GOAL_PRIORITY (2). When both goals compete for the same control flags,
     * the triple charge is chosen first.
     */
    public static final int RAID_CHARGE_GOAL_PRIORITY = 5;
    
    // ========== CONDITION CHECKING CONSTANTS ==========
    public static final double PLAYER_DETECTION_RADIUS = 80.0;
    /**
     * A block radius inside the 80-block PLAYER_DETECTION_RADIUS. Keep it no larger than that
     * radius.
     */
    public static final double NEAR_PLAYER_DETECTION_RADIUS = 32.0;

    // ========== BOSS GOALS BASE PRIORITIES ==========
    public static final int MELEE_ATTACK_GOAL_PRIORITY = 8;
    /**
     * The idle goals, at 10 to 12, rank below every combat goal.
     */
    public static final int RANDOM_STROLL_GOAL_PRIORITY = 10;
    /**
     * A goal priority. It is not a range. The look distance is LOOK_AT_PLAYER_RANGE.
     */
    public static final int LOOK_AT_PLAYER_GOAL_PRIORITY = 11;
    /**
     * Lowest priority of all, so random looking yields to every other goal.
     */
    public static final int RANDOM_LOOK_GOAL_PRIORITY = 12;
    /**
     * Target selector priorities use a separate queue from the goal priorities above. The number 1
     * here does not compete with ENHANCED_BERSERKER_GOAL_PRIORITY.
     */
    public static final int HURT_BY_TARGET_GOAL_PRIORITY = 1;
    /**
     * Retaliation at 1 wins over this priority target. Nearest-target searching at 3 comes after
     * it.
     */
    public static final int PRIORITY_TARGET_GOAL_PRIORITY = 2;
    /**
     * The fallback target search. It runs only when the two selectors above do not claim a target.
     */
    public static final int NEAREST_ATTACKABLE_TARGET_PRIORITY = 3;
    
    // ========== BEHAVIORAL CONSTANTS ==========
    public static final double MELEE_ATTACK_SPEED = 1.0;
    /**
     * Blocks. Squared, this is 16 if it is compared with a squared distance.
     */
    public static final double MELEE_ATTACK_RANGE = 4.0;
    /**
     * A multiplier on the movement speed attribute. 1.0 strolls at the base 0.35.
     */
    public static final double RANDOM_STROLL_SPEED = 1.0;
    /**
     * Float, because the vanilla look-at-player goal takes its distance as a float.
     */
    public static final float LOOK_AT_PLAYER_RANGE = 16.0f;
    
    /**
     * Blocks from the boss's position for the forced reposition.
     */
    public static final double FORCE_REPOSITION_OFFSET = 4.0;
    /**
     * A multiplier on the base speed. 1.2 × 0.35 = 0.42.
     */
    public static final double FORCE_REPOSITION_SPEED = 1.2;
    
    /**
     * Just under SLAM_KNOCKBACK_STRENGTH × 1.25, and stronger than the berserker area knockback of
     * 1.0.
     */
    public static final double RAGE_KNOCKBACK_STRENGTH = 1.5;
    /**
     * Spawns hit particles half a block above the base. The RaidCharge class has its own copies of
     * this value and of the particle count.
     */
    public static final double HIT_PARTICLE_Y_OFFSET = 0.5;
    /**
     * Particle count per hit.
     */
    public static final int HIT_PARTICLE_COUNT = 8;

    /**
     * RaidChargeAbility-specific configuration
     */
    public static final class RaidCharge {
        // ===== ACTIVATION CONDITIONS =====
        /** Maximum distance from target for activation (24 blocks, squared) */
        public static final double MAX_ACTIVATION_DISTANCE_SQR = 576.0;
        
        /** Minimum distance from target for activation (16 blocks, squared) */
        public static final double MIN_ACTIVATION_DISTANCE_SQR = 256.0;
        
        /** Base chance when used as a gap closer */
        public static final float BASE_CHANCE_GAP_CLOSER = 0.5f;
        
        /** Base chance in berserker mode */
        public static final float BASE_CHANCE_BERSERKER = 0.7f;
        
        /** Fallback chance when no other condition applies */
        public static final float BASE_CHANCE_FALLBACK = 0.0f;
        
        // ===== COOLDOWN CONFIGURATION =====
        /** Base cooldown for raid charge ability (9 seconds) */
        public static final int BASE_COOLDOWN_TICKS = 180;
        
        /** Cooldown divisor in berserker mode */
        public static final int BERSERKER_COOLDOWN_DIVISOR = 3;
        
        /** Cooldown divisor when enraged */
        public static final int ENRAGED_COOLDOWN_DIVISOR = 2;
        
        /** Short cooldown for sequence continuation (1 second) */
        public static final int SEQUENCE_CONTINUATION_TICKS = 20;
        
        // ===== TARGET CONDITIONS =====
        /** Maximum distance for charge targeting (32 blocks, squared) */
        public static final double MAX_TARGET_DISTANCE_SQR = 1024.0;
        
        /** Normal movement speed (restored after the charge) */
        public static final double NORMAL_MOVEMENT_SPEED = 0.35;
        
        /** Timeout for the charge sequence (5 seconds) */
        public static final int SEQUENCE_TIMEOUT_TICKS = 100;
        
        // ===== PARTICLE EFFECTS =====
        /** Particle type for charge effect */
        public static final SimpleParticleType CHARGE_PARTICLE = ParticleTypes.f_123745_;
        
        /** Number of particles for charge effect */
        public static final int CHARGE_PARTICLE_COUNT = 8;
        
        /** Radius for charge particle effect */
        public static final float CHARGE_PARTICLE_RADIUS = 2.0f;
        
        /** Y-offset for charge particle effect */
        public static final double CHARGE_PARTICLE_Y_OFFSET = 0.1;
        
        // ===== AUDIO EFFECTS =====
        /** Sound played when charging */
        public static final SoundEvent CHARGE_SOUND = SoundEvents.f_12593_;
        
        /** Volume for charge sound */
        public static final float CHARGE_SOUND_VOLUME = 1.2f;
        
        /** Base pitch for charge sound */
        public static final float CHARGE_SOUND_PITCH_BASE = 1.0f;
        
        /** Pitch increment for each charge in sequence */
        public static final float CHARGE_SOUND_PITCH_INCREMENT = 0.1f;
        
        // ===== HIT EFFECTS =====
        /** Particle type for charge hit effect */
        public static final SimpleParticleType HIT_PARTICLE = ParticleTypes.f_123797_;
        
        /** Number of particles for charge hit effect */
        public static final int HIT_PARTICLE_COUNT = 8;
        
        /** Y-offset for charge hit particle effect */
        public static final double HIT_PARTICLE_Y_OFFSET = 0.5;
    }
    
    /**
     * ZoglinSummoningPhase-specific configuration
     * Controls the phase activation, zoglin summoning waves, and boss state management
     */
    public static final class ZoglinSummoningPhase {
        // ===== ACTIVATION CONFIGURATION =====
        /** Health threshold to trigger the phase (50% health) */
        public static final float ACTIVATION_HEALTH_THRESHOLD = 0.5f;
        
        /** Whether to activate the phase only once per boss fight */
        public static final boolean SINGLE_ACTIVATION = true;
        
        // ===== SUMMONING CONFIGURATION =====
        /** Total number of summoning waves during the phase */
        public static final int TOTAL_WAVES = 3;
        
        /** Number of zoglins to summon per wave */
        public static final int ZOGLINS_PER_WAVE = 2;
        
        /** Time interval between summoning waves in ticks (5 seconds) */
        public static final int WAVE_INTERVAL_TICKS = 100;
        
        /** Time to wait before first wave in ticks (3 seconds) */
        public static final int INITIAL_SUMMON_DELAY_TICKS = 60;
        
        // ===== BOSS STATE CONFIGURATION =====
        /** Whether boss becomes invulnerable during phase */
        public static final boolean BOSS_INVULNERABLE_DURING_PHASE = true;
        
        /** Whether boss is immobilized during summoning */
        public static final boolean BOSS_FROZEN_DURING_PHASE = true;
        
        /** Whether boss cannot attack during phase */
        public static final boolean BOSS_CANNOT_ATTACK_DURING_PHASE = true;
        
        // ===== SUMMONING POSITIONING =====
        /** Radius around boss where zoglins can be summoned */
        public static final double SUMMON_RADIUS = 8.0;
        
        /** Minimum distance from boss when summoning */
        public static final double MIN_SUMMON_DISTANCE = 3.0;
        
        /** Y-offset for summoned zoglin spawn position */
        public static final double SUMMON_Y_OFFSET = 0.5;
        
        // ===== ZOGLIN STATISTICS =====
        /** Health of summoned zoglins */
        public static final double SUMMON_HEALTH = 40.0;
        
        /** Attack damage of summoned zoglins */
        public static final double SUMMON_ATTACK_DAMAGE = 8.0;
        
        /** Movement speed of summoned zoglins */
        public static final double SUMMON_MOVEMENT_SPEED = 0.4;
        
        // ===== PARTICLE EFFECTS =====
        /** Particle type for phase start effect */
        public static final SimpleParticleType PHASE_START_PARTICLE = ParticleTypes.f_123745_;
        
        /** Number of particles for phase start effect */
        public static final int PHASE_START_PARTICLE_COUNT = 50;
        
        /** Radius for phase start particle effect */
        public static final float PHASE_START_PARTICLE_RADIUS = 5.0f;
        
        /** Particle density for effect circle */
        public static final int PHASE_START_PARTICLE_DENSITY = 20;
        
        /** Particle type for invulnerability effect */
        public static final SimpleParticleType INVULNERABILITY_PARTICLE = ParticleTypes.f_123809_;
        
        /** Number of particles for invulnerability aura */
        public static final int INVULNERABILITY_PARTICLE_COUNT = 3;
        
        /** Y-offset for invulnerability particle effect */
        public static final double INVULNERABILITY_PARTICLE_Y_OFFSET = 2.0;
        
        /** Interval for invulnerability particle effects */
        public static final int INVULNERABILITY_PARTICLE_INTERVAL = 5;
        
        /** Particle type for zoglin summoning effect */
        public static final SimpleParticleType WAVE_SUMMON_PARTICLE = ParticleTypes.f_123760_;
        
        /** Number of particles for wave summoning effect */
        public static final int WAVE_SUMMON_PARTICLE_COUNT = 30;
        
        /** Radius for wave summoning particle effect */
        public static final float WAVE_SUMMON_PARTICLE_RADIUS = 3.0f;
        
        /** Particle type for individual zoglin summoning */
        public static final SimpleParticleType INDIVIDUAL_SUMMON_PARTICLE = ParticleTypes.f_123745_;
        
        /** Number of particles for individual zoglin summoning */
        public static final int INDIVIDUAL_SUMMON_PARTICLE_COUNT = 15;
        
        /** Y-offset for individual summoning particle effect */
        public static final double INDIVIDUAL_SUMMON_PARTICLE_Y_OFFSET = 1.0;
        
        /** Particle type for phase completion */
        public static final SimpleParticleType PHASE_END_PARTICLE = ParticleTypes.f_123813_;
        
        /** Number of particles for phase completion */
        public static final int PHASE_END_PARTICLE_COUNT = 25;
        
        /** Particle type for vulnerability restoration */
        public static final SimpleParticleType VULNERABILITY_PARTICLE = ParticleTypes.f_123748_;
        
        /** Number of particles for vulnerability restoration */
        public static final int VULNERABILITY_PARTICLE_COUNT = 20;
        
        // ===== AUDIO EFFECTS =====
        /** Sound effect for phase initiation */
        public static final SoundEvent PHASE_START_SOUND = SoundEvents.f_11894_;
        
        /** Volume for phase start sound effect */
        public static final float PHASE_START_SOUND_VOLUME = 2.0f;
        
        /** Pitch for phase start sound effect */
        public static final float PHASE_START_SOUND_PITCH = 0.5f;
        
        /** Sound effect for zoglin summoning */
        public static final SoundEvent WAVE_SUMMON_SOUND = SoundEvents.f_12286_;
        
        /** Volume for wave summoning sound */
        public static final float WAVE_SUMMON_SOUND_VOLUME = 1.5f;
        
        /** Pitch for wave summoning sound */
        public static final float WAVE_SUMMON_SOUND_PITCH = 0.8f;
        
        /** Sound effect for individual zoglin summoning */
        public static final SoundEvent INDIVIDUAL_SUMMON_SOUND = SoundEvents.f_12593_;
        
        /** Volume for individual summoning sound */
        public static final float INDIVIDUAL_SUMMON_SOUND_VOLUME = 0.8f;
        
        /** Pitch for individual summoning sound */
        public static final float INDIVIDUAL_SUMMON_SOUND_PITCH = 1.2f;
        
        /** Sound effect for phase completion */
        public static final SoundEvent PHASE_END_SOUND = SoundEvents.f_11891_;
        
        /** Volume for phase completion sound */
        public static final float PHASE_END_SOUND_VOLUME = 1.8f;
        
        /** Pitch for phase completion sound */
        public static final float PHASE_END_SOUND_PITCH = 1.0f;
    }
    
    /**
     * Visual effects and particle configurations
     */
    public static final class VisualEffects {
        /**
         * The same particle as several ability effects, so the aura and the ability effects look
         * alike.
         */
        public static final SimpleParticleType BOSS_AURA_PARTICLE = ParticleTypes.f_123745_;
        public static final int BOSS_AURA_PARTICLE_COUNT = 2;
        /**
         * Blocks above the boss's feet.
         */
        public static final double BOSS_AURA_Y_OFFSET = 1.0;
        
        public static final SimpleParticleType PHASE_TRANSITION_PARTICLE = ParticleTypes.f_123745_;
        /**
         * Radius of the transition ring in blocks. It is a float because circle helpers take float
         * radii.
         */
        public static final float PHASE_TRANSITION_RADIUS = 2.0f;
        public static final int PHASE_TRANSITION_COUNT = 8;
        /**
         * Blocks above the feet, which keeps the ring just above ground level.
         */
        public static final double PHASE_TRANSITION_Y_OFFSET = 0.2;
        
        /**
         * Default spread in blocks on each axis.
         */
        public static final double DEFAULT_PARTICLE_SPREAD = 0.5;
        /**
         * Particle speed. In vanilla particle sends this is also the velocity spread.
         */
        public static final double DEFAULT_PARTICLE_SPEED = 0.1;
        /**
         * Ticks. 20 ticks is one second.
         */
        public static final int DEFAULT_PARTICLE_LIFETIME = 20;
    }
    
    /**
     * Sound effect configurations
     */
    public static final class Audio {
        /**
         * The same event as several ability sounds, including the charge and berserker sounds.
         */
        public static final SoundEvent BOSS_SPAWN_SOUND = SoundEvents.f_12593_;
        public static final SoundEvent BOSS_DEATH_SOUND = SoundEvents.f_12595_;
        public static final SoundEvent BOSS_HURT_SOUND = SoundEvents.f_12596_;
        
        /**
         * Vanilla default volume and pitch. 1.0 means unscaled.
         */
        public static final float DEFAULT_SOUND_VOLUME = 1.0f;
        public static final float DEFAULT_SOUND_PITCH = 1.0f;
        /**
         * Multiplies the default volume. 1.0 × 1.2 = 1.2, the same as CHARGE_SOUND_VOLUME.
         */
        public static final float BOSS_SOUND_VOLUME_MULTIPLIER = 1.2f;
        
        /**
         * Sound category. Player volume settings for hostile creatures apply to it.
         */
        public static final SoundSource BOSS_SOUND_CATEGORY = 
                SoundSource.HOSTILE;
    }
    
    /**
     * Memory cleanup and persistence system configurations
     */
    public static final class CleanupSystems {
        // Player disconnect cleanup
        public static final double MAX_DISTANCE_FROM_PLAYERS = 64.0;
        /**
         * Ticks. A distance check every 5 seconds.
         */
        public static final int DISTANCE_CHECK_INTERVAL = 100;
        /**
         * 600 ticks is 30 seconds of grace after a player disconnects.
         */
        public static final int PLAYER_DISCONNECT_CLEANUP_DELAY = 600;
        /**
         * 200 ticks is 10 seconds. This is shorter than the disconnect delay.
         */
        public static final int NO_PLAYERS_CLEANUP_DELAY = 200;
        
        // World unload cleanup
        public static final double MIN_PLAYER_DISTANCE = 16.0;
        /**
         * Every 3 seconds, more often than DISTANCE_CHECK_INTERVAL.
         */
        public static final int CLEANUP_CHECK_INTERVAL = 60;
        public static final boolean CLEANUP_ON_WORLD_UNLOAD = true;
        /**
         * Flags. They are read separately from CLEANUP_ON_WORLD_UNLOAD.
         */
        public static final boolean CLEANUP_ON_SERVER_STOP = true;
    }
    
    /**
     * Performance optimization configurations
     */
    public static final class Performance {
        /**
         * The same value as the top-level BOSS_BAR_UPDATE_INTERVAL. Keep both equal when tuning.
         */
        public static final int BOSS_BAR_UPDATE_INTERVAL = 20;
        public static final int PARTICLE_UPDATE_INTERVAL = 10;
        /**
         * AI is checked every 5 ticks, four times a second.
         */
        public static final int AI_EVALUATION_INTERVAL = 5;
        public static final int PLAYER_COUNT_UPDATE_INTERVAL = 20;
        
        /**
         * A per-tick cap. PHASE_START_PARTICLE_COUNT is 50, which already reaches it.
         */
        public static final int MAX_PARTICLES_PER_TICK = 50;
        public static final int MAX_SOUNDS_PER_TICK = 5;
        /**
         * Blocks. This is the same as the 32-block MAX_TARGET_DISTANCE_SQR of RaidCharge, which is
         * 1024 squared.
         */
        public static final double MAX_ABILITY_RANGE = 32.0;
        
        /**
         * Ticks. 100 ticks is 5 seconds and 200 ticks is 10 seconds.
         */
        public static final int PARTICLE_CLEANUP_INTERVAL = 100;
        public static final int EFFECT_CLEANUP_INTERVAL = 200;
    }

    /**
     * MultiGroundSlam configuration.
     */
    public static final class MultiGroundSlam {
        // Activation Conditions
        public static final float LOW_HEALTH_THRESHOLD = 0.5f;
        /**
         * Chance per check, from 0 to 1. At or below LOW_HEALTH_THRESHOLD (50%), the 0.4 chance is
         * used instead.
         */
        public static final float BASE_CHANCE_NORMAL = 0.25f;
        public static final float BASE_CHANCE_LOW_HEALTH = 0.4f;
        /**
         * Squared, so it is compared against squared distances without a sqrt. 12 blocks squared
         * is 144.
         */
        public static final double MAX_ACTIVATION_DISTANCE_SQR = 12.0 * 12.0; // 12 blocks max

        // ===== COOLDOWN CONFIGURATION =====
        /** Base cooldown for multi-slam ability (30 seconds) */
        public static final int BASE_COOLDOWN_TICKS = 600;
        
        /** Cooldown divisor in berserker mode */
        public static final int BERSERKER_COOLDOWN_DIVISOR = 3;
        
        /** Cooldown divisor when enraged */
        public static final int ENRAGED_COOLDOWN_DIVISOR = 2;
        
        /** Short cooldown for sequence continuation (1 second) */
        public static final int SEQUENCE_CONTINUATION_TICKS = 20;

        // Multipliers
        public static final float BERSERKER_MULTIPLIER = 1.5f;
        /**
         * Example with both multipliers on the low-health chance: 0.4 × 1.5 × 1.25 = 0.75. This
         * stays under the 0.8 cap.
         */
        public static final float MULTI_PLAYER_MULTIPLIER = 1.25f;
        /**
         * The upper bound on the combined chance. It applies however many multipliers stack.
         */
        public static final float MAX_CHANCE_CAP = 0.8f;

        // Target Conditions
        public static final double MAX_TARGET_DISTANCE_SQR = 18.0 * 18.0; // 18 blocks

        // ===== SLAM CONFIGURATION =====
        /** Number of consecutive slams in the sequence */
        public static final int SLAM_COUNT = 3;
        
        /** Time interval between slams in the sequence (1 second) */
        public static final int SLAM_INTERVAL_TICKS = 20;
        
        /** Radius of damage area around boss for each slam */
        public static final double SLAM_DAMAGE_RADIUS = 8.0;
        
        /** Base damage dealt by each slam */
        public static final float SLAM_DAMAGE_BASE = 12.0f;
        
        /** Knockback strength applied by each slam */
        public static final double SLAM_KNOCKBACK_STRENGTH = 1.2;
        
        /** Vertical knockback component for each slam */
        public static final double SLAM_KNOCKBACK_Y = 0.4;
        
        // ===== PARTICLE EFFECTS =====
        /** Particle type for slam impact effect */
        public static final SimpleParticleType SLAM_PARTICLE = ParticleTypes.f_123813_;
        
        /** Number of particles spawned on each slam impact */
        public static final int SLAM_PARTICLE_COUNT = 15;
        
        /** Particle type for dust cloud effect */
        public static final SimpleParticleType DUST_PARTICLE = ParticleTypes.f_123759_;
        
        /** Number of dust particles for cloud effect */
        public static final int DUST_PARTICLE_COUNT = 25;
        
        /** Radius for circular particle effect around boss */
        public static final float SLAM_PARTICLE_RADIUS = 4.0f;
        
        /** Particle density for effect circle */
        public static final int SLAM_PARTICLE_DENSITY = 20;
        
        /** Y-offset for particle effects */
        public static final double SLAM_PARTICLE_Y_OFFSET = 0.5;
        
        // ===== AUDIO EFFECTS =====
        /** Primary slam impact sound */
        public static final SoundEvent SLAM_SOUND = SoundEvents.f_11913_;
        
        /** Volume for slam impact sound */
        public static final float SLAM_SOUND_VOLUME = 1.5f;
        
        /** Pitch for slam impact sound */
        public static final float SLAM_SOUND_PITCH = 0.8f;

    }

    /**
     * TripleChargeAbility-specific configuration
     * Controls the aggressive triple charge combo ability activation and execution
     */
    public static final class TripleCharge {
        // ===== ACTIVATION CHANCE CONFIGURATION =====
        /**
         * Base probability for TripleChargeAbility activation
         */
        public static final float BASE_CHANCE = 0.3f;
        
        /**
         * Berserker mode activation multiplier
         * Makes charges more likely when boss is in berserker mode
         */
        public static final float BERSERKER_MULTIPLIER = 1.7f;
        
        // ===== TRIPLE CHARGE SEQUENCE CONFIGURATION =====
        /** Number of consecutive charges in the sequence (triple charge) */
        public static final int MAX_CHARGES = 3;
        
        /** Time between each charge in the sequence (1.25 seconds) */
        public static final int CHARGE_INTERVAL_TICKS = 25;
        
        // ===== ACTIVATION CONDITIONS =====
        /** Minimum distance from target for activation */
        public static final double MIN_ACTIVATION_DISTANCE = 16.0;
        
        /** Maximum distance from target for activation (squared) */
        public static final double MAX_ACTIVATION_DISTANCE_SQR = 20.0 * 20.0;
        
        /** Maximum distance for charge targeting (squared) */
        public static final double MAX_TARGET_DISTANCE_SQR = 25.0 * 25.0;
        
        // ===== CHANCE MODIFIERS =====
        /** Maximum chance for activation */
        public static final float MAX_CHANCE_CAP = 0.8f;

        
        // ===== COOLDOWN CONFIGURATION =====
        /** Base cooldown for triple charge ability (20 seconds) */
        public static final int COOLDOWN_TICKS = 400;
        
        // ===== PARTICLE EFFECTS =====
        /** Particle type for triple charge activation effect */
        public static final SimpleParticleType CHARGE_PARTICLE = ParticleTypes.f_123745_;
        
        /** Number of particles spawned along each charge path */
        public static final int CHARGE_PARTICLE_COUNT = 8;
        
        /** Length for charge path particle effects */
        public static final double CHARGE_PARTICLE_LINE_LENGTH = 6.0;
        
        /** Y-offset for particle effects along charge path */
        public static final double CHARGE_PARTICLE_Y_OFFSET = 1.0;
        
        // ===== AUDIO EFFECTS =====
        /** Sound played when triple charge starts */
        public static final SoundEvent CHARGE_SOUND = SoundEvents.f_12593_;
        
        /** Volume for charge sound */
        public static final float CHARGE_SOUND_VOLUME = 1.2f;
        
        /** Base pitch for charge sound */
        public static final float CHARGE_SOUND_PITCH_BASE = 1.0f;
        
        /** Pitch increment for each charge in sequence */
        public static final float CHARGE_SOUND_PITCH_INCREMENT = 0.1f;

    }

    /**
     * EnhancedBerserker configuration. Health and player chances each have their own berserker
     * multiplier and multiplayer multiplier. Example for the health chance: 0.2 × 1.8 × 1.4 =
     * 0.504. The player chance is 0 with a single player, so only the health chance can trigger
     * then.
     */
    public static final class EnhancedBerserker {
        // ===== ACTIVATION CONFIGURATION =====
        /** Health threshold to activate enhanced berserker mode (30% health) */
        public static final float HEALTH_THRESHOLD = 0.3f;
        
        /** Base chance to activate berserker when health threshold is reached */
        public static final float BASE_HEALTH_CHANCE = 0.2f;
        
        /** Base player-based chance with a single player */
        public static final float BASE_PLAYER_CHANCE_SINGLE = 0.0f;

        /** Base player-based chance with multiple players */
        public static final float BASE_PLAYER_CHANCE_MULTI = 0.25f;
        
        // ===== MULTIPLIER CONFIGURATION =====
        /** Percentage multiplier for health-based berserker activation */
        public static final float BERSERKER_HEALTH_MULTIPLIER = 1.8f;
        
        /** Percentage multiplier for player-based berserker activation */
        public static final float BERSERKER_PLAYER_MULTIPLIER = 1.8f;

        /** Multi-player multiplier for health-based berserker activation */
        public static final float MULTI_PLAYER_HEALTH_MULTIPLIER = 1.4f;
        
        /** Multi-player multiplier for player-based berserker activation */
        public static final float MULTI_PLAYER_PLAYER_MULTIPLIER = 1.4f;
        
        // ===== BERSERKER MODE ATTRIBUTES =====
        /** Duration of berserker mode in ticks (10 seconds) */
        public static final int BERSERKER_DURATION_TICKS = 200;
        
        /** Movement speed during berserker mode */
        public static final double BERSERKER_MOVEMENT_SPEED = 0.6;
        
        /** Attack damage during berserker mode */
        public static final double BERSERKER_ATTACK_DAMAGE = 25.0;
        
        // ===== CONTINUOUS CHARGING CONFIGURATION =====
        /** Maximum number of consecutive charges in berserker mode */
        public static final int MAX_CHARGE_COMBO = 5;
        
        /** Delay between charges in ticks (0.75 seconds) */
        public static final int CHARGE_COMBO_DELAY_TICKS = 15;
        
        /** Interval for charge combo timing (0.75 seconds) */
        public static final int CHARGE_COMBO_INTERVAL = 15;
        
        // ===== AREA DAMAGE CONFIGURATION =====
        /** Interval for area damage application (1 second) */
        public static final int AREA_DAMAGE_INTERVAL = 20;
        
        /** Radius for area damage effect */
        public static final double AREA_DAMAGE_RADIUS = 6.0;
        
        /** Amount of area damage applied */
        public static final float AREA_DAMAGE_AMOUNT = 8.0f;
        
        /** Knockback strength for area damage */
        public static final double AREA_KNOCKBACK_STRENGTH = 1.0;
        
        /** Vertical knockback component for area damage */
        public static final double AREA_KNOCKBACK_Y = 0.2;
        
        // ===== COOLDOWN CONFIGURATION =====
        /** Cooldown for enhanced berserker ability (30 seconds) */
        public static final int COOLDOWN_TICKS = 600;
        
        // ===== PARTICLE EFFECTS =====
        /** Particle type for berserker mode activation */
        public static final SimpleParticleType BERSERKER_PARTICLE = ParticleTypes.f_123745_;
        
        /** Number of particles spawned around boss for berserker effect */
        public static final int BERSERKER_PARTICLE_COUNT = 1;
        
        /** Y-offset for berserker particle effects */
        public static final double BERSERKER_PARTICLE_Y_OFFSET = 1.5;
        
        /** Particle type for charge effects in berserker mode */
        public static final SimpleParticleType CHARGE_PARTICLE = ParticleTypes.f_123745_;
        
        /** Number of particles along charge path in berserker mode */
        public static final int CHARGE_PARTICLE_COUNT = 8;
        
        /** Length of charge path for particle effects */
        public static final double CHARGE_PARTICLE_LINE_LENGTH = 6.0;
        
        /** Y-offset for charge particle effects */
        public static final double CHARGE_PARTICLE_Y_OFFSET = 1.0;
        
        // ===== AUDIO EFFECTS =====
        /** Sound played when activating berserker mode */
        public static final SoundEvent BERSERKER_SOUND = SoundEvents.f_12593_;
        
        /** Volume for berserker activation sound */
        public static final float BERSERKER_SOUND_VOLUME = 1.2f;
        
        /** Pitch for berserker activation sound */
        public static final float BERSERKER_SOUND_PITCH = 1.0f;
        
        // ===== MOVEMENT SPEED CONFIGURATION =====
        /** Normal movement speed (restored after berserker mode) */
        public static final double NORMAL_MOVEMENT_SPEED = 0.35;
        
        /** Normal attack damage (restored after berserker mode) */
        public static final double NORMAL_ATTACK_DAMAGE = 15.0;
        
        // ===== PERIODIC SUMMONING CONFIGURATION =====
        /** Interval for periodic summoning in ticks (30 seconds) */
        public static final int PERIODIC_SUMMON_INTERVAL_TICKS = 600;

        
        // ===== SUMMONED ZOGLIN CONFIGURATION =====
        /** Health of summoned zoglins during berserker mode */
        public static final float SUMMON_HEALTH = 40.0f;
        
        /** Attack damage of summoned zoglins during berserker mode */
        public static final double SUMMON_ATTACK_DAMAGE = 6.0;
        
        /** Movement speed of summoned zoglins */
        public static final double SUMMON_MOVEMENT_SPEED = 0.25;
        
        /** Lifetime of summoned zoglins in berserker mode (30 seconds) */
        public static final int SUMMON_LIFETIME_TICKS = 600;
        
        /** Minimum spawn distance from berserker boss */
        public static final double SUMMON_SPAWN_DISTANCE_MIN = 3.0;
        
        /** Maximum spawn distance from berserker boss */
        public static final double SUMMON_SPAWN_DISTANCE_MAX = 8.0;
        
        // ===== PARTICLE EFFECTS FOR SUMMONING =====
        /** Particle type for summon spawn effect */
        public static final SimpleParticleType SUMMON_SPAWN_PARTICLE = ParticleTypes.f_123745_;
        
        /** Number of particles for summon spawn effect */
        public static final int SUMMON_SPAWN_PARTICLE_COUNT = 8;
        
        /** Particle type for summon despawn effect */
        public static final SimpleParticleType SUMMON_DESPAWN_PARTICLE = ParticleTypes.f_123762_;
        
        /** Number of particles for summon despawn effect */
        public static final int SUMMON_DESPAWN_PARTICLE_COUNT = 5;
        
        // ===== SOUND EFFECTS FOR SUMMONING =====
        /** Sound played when summoning enhanced zoglins */
        public static final SoundEvent SUMMON_SPAWN_SOUND = SoundEvents.f_12593_;
        
        /** Volume for summon spawn sound */
        public static final float SUMMON_SPAWN_SOUND_VOLUME = 0.8f;
        
        /** Pitch for summon spawn sound */
        public static final float SUMMON_SPAWN_SOUND_PITCH = 1.2f;
    }


    /**
     * IntimidatingStare configuration. Distances are squared, from 6 to 14 blocks (36 to 196). The
     * three chances are split at 10 blocks (100) and 12 blocks (144). Example with berserker and
     * several players on the 0.20 chance: 0.20 × 1.6 × 1.3 = 0.416. The cooldown reductions are in
     * ticks: 300 − 100 = 200 at low health, and 300 − 60 = 240 with several players.
     */
    public static final class IntimidatingStare {
        // ===== ACTIVATION CONDITIONS =====
        /** Base chance for stare ability activation */
        public static final float BASE_CHANCE_OPTIMAL = 0.20f;
        /** Base chance for close range targets */
        public static final float BASE_CHANCE_CLOSE = 0.15f;
        /** Base chance for far range targets */
        public static final float BASE_CHANCE_FAR = 0.10f;

        // ===== TARGET CONDITIONS =====
        /** Minimum distance from target for activation (6 blocks) */
        public static final double MIN_DISTANCE_SQR = 6.0 * 6.0;
        /** Maximum distance from target for activation (14 blocks) */
        public static final double MAX_DISTANCE_SQR = 14.0 * 14.0;
        /** Close range threshold (10 blocks) */
        public static final double CLOSE_RANGE_THRESHOLD = 10.0 * 10.0;
        /** Far range threshold (12 blocks) */
        public static final double FAR_RANGE_THRESHOLD = 12.0 * 12.0;

        // ===== MULTIPLIERS =====
        /** Berserker mode increases stare chance */
        public static final float BERSERKER_MULTIPLIER = 1.6f;
        /** Multiple players increase stare chance */
        public static final float MULTI_PLAYER_MULTIPLIER = 1.3f;

        // ===== STARE CONFIGURATION =====
        /** Duration of stare effect in ticks (3 seconds) */
        public static final int STARE_DURATION_TICKS = 60;
        /** Range for applying debuffs during stare (16 blocks) */
        public static final double STARE_RANGE = 16.0;

        // ===== DEBUFF CONFIGURATION =====
        /** Slowness effect amplifier during stare */
        public static final int SLOWNESS_AMPLIFIER = 2;
        /** Weakness effect amplifier during stare */
        public static final int WEAKNESS_AMPLIFIER = 1;
        /** Duration of debuff effects (5 seconds) */
        public static final int DEBUFF_DURATION_TICKS = 100;

        // ===== COOLDOWN CONFIGURATION =====
        /** Base cooldown for stare ability (15 seconds) */
        public static final int BASE_COOLDOWN_TICKS = 300;
        /** Cooldown reduction at low health */
        public static final int LOW_HEALTH_COOLDOWN_REDUCTION = 100;
        /** Reduced cooldown for multiple players */
        public static final int MULTI_PLAYER_COOLDOWN_REDUCTION = 60;
        /** Health threshold for reduced cooldown (50%) */
        public static final float LOW_HEALTH_THRESHOLD = 0.5f;
        
        // ===== PARTICLE EFFECTS =====
        /** Particle type for stare effect */
        public static final SimpleParticleType STARE_PARTICLE = ParticleTypes.f_123745_;
        /** Radius for stare particle effect */
        public static final float STARE_PARTICLE_RADIUS = 3.0f;
        /** Number of particles for stare effect */
        public static final int STARE_PARTICLE_COUNT = 8;
        /** Y-offset for stare particle effect */
        public static final double STARE_PARTICLE_Y_OFFSET = 2.0;

        // ===== AUDIO EFFECTS =====
        /** Sound effect for stare activation */
        public static final SoundEvent STARE_SOUND = SoundEvents.f_12404_;
        /** Volume for stare sound effect */
        public static final float STARE_SOUND_VOLUME = 1.0f;
        /** Pitch for stare sound effect */
        public static final float STARE_SOUND_PITCH = 0.7f;

        // ===== BEHAVIOR CONFIGURATION =====
        /** Normal movement speed */
        public static final double NORMAL_MOVEMENT_SPEED = 0.35;
    }

    /**
     * RaidProjectileAbility-specific configuration
     * Controls the aggressive projectile launch ability with ground destruction and high-velocity projectiles
     */
    public static final class RaidProjectile {
        // ===== ACTIVATION CHANCE CONFIGURATION =====
        /** Base probability for RaidProjectileAbility activation */
        public static final float BASE_CHANCE = 0.30f;

        // ===== DISTANCE CONDITIONS =====
        /** Minimum distance from target for activation (5 blocks) */
        public static final double MIN_DISTANCE_SQR = 5.0 * 5.0;
        /** Maximum distance from target for activation (25 blocks) */
        public static final double MAX_DISTANCE_SQR = 25.0 * 25.0;

        // ===== COOLDOWN CONFIGURATION =====
        /** Base cooldown for projectile ability (10 seconds) */
        public static final int COOLDOWN_TICKS = 200;
        /** Global cooldown for all special abilities (3 seconds) */
        public static final int GLOBAL_COOLDOWN_TICKS = 60;

        // ===== SEQUENCE TIMING CONFIGURATION =====
        /** Duration of preparation phase (2 seconds) */
        public static final int PREPARATION_PHASE_TICKS = 40;
        /** Duration of ground breaking phase (2 seconds) */
        public static final int GROUND_BREAKING_PHASE_TICKS = 40;
        /** Total sequence length in ticks */
        public static final int TOTAL_SEQUENCE_TICKS = 81;

        // ===== PREPARATION PHASE PARTICLE CONFIGURATION =====
        /** Particle type for preparation effect */
        public static final SimpleParticleType PREPARATION_PARTICLE = ParticleTypes.f_123762_;
        /** Radius for circular particle effect around boss */
        public static final float PREPARATION_PARTICLE_RADIUS = 3.0f;
        /** Number of particles in circular preparation effect */
        public static final int PREPARATION_PARTICLE_COUNT = 12;
        /** Y-offset for preparation particle effects */
        public static final double PREPARATION_PARTICLE_Y_OFFSET = 0.5;
        /** Interval for continuous particle effects during preparation (0.4 seconds) */
        public static final int PREPARATION_PARTICLE_INTERVAL = 8;
        
        // ===== INTENSITY SCALING CONFIGURATION =====
        /** Particle type for intensity scaling effects */
        public static final SimpleParticleType INTENSITY_PARTICLE = ParticleTypes.f_123762_;
        /** Number of particles to add for high intensity */
        public static final int INTENSITY_PARTICLE_COUNT = 2;
        /** Y-offset for intensity particle effects */
        public static final double INTENSITY_PARTICLE_Y_OFFSET = 1.0;

        // ===== GROUND BREAKING PHASE CONFIGURATION =====
        /** Interval for block crack effects during ground breaking (0.2 seconds) */
        public static final int BLOCK_CRACK_INTERVAL = 4;
        /** Interval for actual block breaking during ground breaking (0.3 seconds) */
        public static final int BLOCK_BREAK_INTERVAL = 6;
        /** Interval for explosion buildup effects (0.5 seconds) */
        public static final int EXPLOSION_BUILDUP_INTERVAL = 10;

        // ===== BLOCK BREAKING CONFIGURATION =====
        /** Radius for initial block cracking */
        public static final int BLOCK_CRACK_RADIUS = 3;
        /** Depth for initial block cracking */
        public static final int BLOCK_CRACK_DEPTH = 0;
        /** Number of particles for block crack effects */
        public static final int BLOCK_CRACK_PARTICLE_COUNT = 4;
        /** Radius for actual block breaking (smaller than cracking) */
        public static final int BLOCK_BREAK_RADIUS = 2;
        /** Number of particles for block breaking effects */
        public static final int BLOCK_BREAK_PARTICLE_COUNT = 6;

        // ===== EXPLOSION BUILDUP CONFIGURATION =====
        /** Particle type for explosion buildup effects */
        public static final SimpleParticleType EXPLOSION_BUILDUP_PARTICLE = ParticleTypes.f_123813_;
        /** Number of particles for explosion buildup effects */
        public static final int EXPLOSION_BUILDUP_COUNT = 1;
        /** Y-offset for explosion buildup effects */
        public static final double EXPLOSION_BUILDUP_Y_OFFSET = 0.1;

        // ===== FINAL BLOCK BREAKING PHASE =====
        /** Radius for final ground destruction around boss */
        public static final int FINAL_CRACK_RADIUS = 4;
        /** Depth for final block destruction */
        public static final int FINAL_CRACK_DEPTH = 1;
        /** Particle count for final block destruction effects */
        public static final int FINAL_CRACK_PARTICLE_COUNT = 8;
        /** Radius for final block breaking effects */
        public static final int FINAL_BREAK_RADIUS = 3;
        /** Particle count for final block breaking effects */
        public static final int FINAL_BREAK_PARTICLE_COUNT = 10;
        
        // ===== FINAL EXPLOSION EFFECTS =====
        /** Particle type for final explosion effect */
        public static final SimpleParticleType FINAL_EXPLOSION_PARTICLE = ParticleTypes.f_123813_;
        /** Number of particles for final explosion effect */
        public static final int FINAL_EXPLOSION_COUNT = 3;

        // ===== PROJECTILE LAUNCH CONFIGURATION =====
        /** Particle type for projectile throwing effect */
        public static final SimpleParticleType THROW_EXPLOSION_PARTICLE = ParticleTypes.f_123813_;
        /** Number of particles for projectile throwing effect */
        public static final int THROW_EXPLOSION_COUNT = 5;

        // ===== PROJECTILE VELOCITY CONFIGURATION =====
        /** Minimum velocity for projectile launch */
        public static final double MIN_VELOCITY = 0.8;
        /** Maximum velocity for projectile launch */
        public static final double MAX_VELOCITY = 2.0;
        /** Velocity scaling factor based on distance */
        public static final double VELOCITY_SCALE = 0.05;
        /** Base Y-velocity for projectile arc */
        public static final double BASE_Y_VELOCITY = 0.4;
        /** Y-velocity scaling factor based on distance */
        public static final double Y_VELOCITY_SCALE = 0.02;
        /** Y-offset for projectile spawn position */
        public static final double PROJECTILE_Y_OFFSET = 1.5;

        // ===== AUDIO EFFECTS =====
        /** Sound played during preparation phase */
        public static final SoundEvent PREPARATION_SOUND = SoundEvents.f_12593_;
        /** Volume for preparation sound */
        public static final float PREPARATION_SOUND_VOLUME = 1.0f;
        /** Pitch for preparation sound */
        public static final float PREPARATION_SOUND_PITCH = 0.8f;

        /** Sound played when throwing projectile */
        public static final SoundEvent THROW_SOUND = SoundEvents.f_11913_;
        /** Volume for projectile throw sound */
        public static final float THROW_SOUND_VOLUME = 1.0f;
        /** Pitch for projectile throw sound */
        public static final float THROW_SOUND_PITCH = 1.2f;
    }

}
