/*
 * Runs a zoglin-based world boss bound to one owner player: each update of m_8119_ counts down
 * rage and ability cooldowns, feeds the boss bar through WorldBossEncounter, runs stuck and idle
 * watchdogs, and removes the boss when its owner dies or no players remain nearby. The special
 * abilities are inner goals that share one slot through canStartSpecialAbility,
 * setActiveSpecialGoal and clearActiveSpecialGoal, plus a global cooldown that most of them check
 * before starting. Charge, slam, stare and projectile attacks register sequence states in
 * FamiliarSequenceProcessor.activeSequences, keyed by the target player's UUID and a string, and
 * poll isComplete to decide when to stop. Below a health threshold the summoning goal makes the
 * boss immune and immobile while it spawns waves of ZoglinSummonEntity; once every wave is dead it
 * enters rage. All of this state is written to and read back from NBT.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.bosses;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.zoglin.RaidZoglinConfig;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.ZoglinSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarZoglin;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;

public class RaidZoglinEntity extends Zoglin {

    /**
     * Shared by initializeBossEncounter, which activates the encounter, and m_8119_, which
     * processes it on each update while the owner is found. The phase thresholds are listed from
     * highest to lowest health fraction, each with its bar color and title suffix;
     * WorldBossEncounter reads the remaining positional arguments.
     */
    private static final WorldBossEncounter.SingleBossConfig BOSS_CONFIG = new WorldBossEncounter.SingleBossConfig(
            "raid_zoglin",
            new WorldBossEncounter.BossBarConfig.Builder("Nether Warlord")
                    .baseColor(BossEvent.BossBarColor.RED)
                    .addPhase(0.75f, BossEvent.BossBarColor.YELLOW, " - Enraged!")
                    .addPhase(0.50f, BossEvent.BossBarColor.RED, " - Desperate!")
                    .addPhase(0.25f, BossEvent.BossBarColor.RED, " - BERSERK!")
                    .build(),
            200.0f,
            0.0,
            80.0,
            false,
            false,
            null,
            null
    );

    /**
     * Ability goal instances are held in fields so m_8099_ can register them. Each goal keeps its
     * own per-run state but reads and writes this entity's private cooldown and mode fields
     * directly, since they are nested classes.
     */
    private RaidZoglinEntity.RaidChargeGoal raidChargeGoal;
    private RaidZoglinEntity.MultiGroundSlamGoal multiSlamGoal;
    private RaidZoglinEntity.TripleChargeGoal tripleChargeGoal;
    private RaidZoglinEntity.EnhancedIntimidatingStareGoal stareGoal;
    private RaidZoglinEntity.EnhancedBerserkerGoal enhancedBerserkerGoal;
    private RaidZoglinEntity.RaidProjectileGoal raidProjectileGoal;
    private RaidZoglinEntity.SummoningPhaseGoal summoningPhaseGoal;

    /**
     * Remaining ticks of the timed rage; m_8119_ counts it down and calls exitRageMode when it
     * reaches zero, so zero means no timed rage is running.
     */
    private int rageTicks = 0;
    /**
     * Per-ability cooldowns in ticks. m_8119_ lowers each positive value by one per update, the
     * matching goal's stop method sets it, and a goal may start only once its value is zero or
     * below.
     */
    private int chargeAttemptCooldown = 0;
    private int multiSlamCooldown = 0;
    private int intimidatingStareCooldown = 0;
    private int tripleChargeCooldown = 0;
    private int enhancedBerserkerCooldown = 0;
    /**
     * Blocks most special goals while positive. Stop methods set it to the shared config value;
     * startSummoningPhase sets it to Integer.MAX_VALUE so no ability can start during the waves,
     * and endSummoningPhase brings it back to the normal value.
     */
    private int globalSpecialAbilityCooldown = 0;
    private int raidProjectileCooldown = 0;

    private boolean isEnraged = false;
    private int berserkerCooldown = 0;

    private long lastPlayerProximityCheck = 0;
    private int playerCount = 0;
    /**
     * Set to true when EnhancedBerserkerGoal starts and to false when it stops. Other goals read
     * it to raise their chances and shorten their cooldowns, and TripleChargeGoal requires it.
     */
    private boolean isBerserkerMode = false;
    /**
     * The one special goal that currently holds the ability slot, or null when the slot is free;
     * see canStartSpecialAbility.
     */
    private Goal currentActiveSpecialGoal = null;
    /**
     * Refreshed only on proximity-check updates, so between checks it can lag behind the real
     * health.
     */
    private boolean cachedLowHealthCondition = false;

    /**
     * summoningPhaseTriggered makes the phase happen once: it is set when the phase starts, and
     * only loading a tag can set it back to false. summoningPhaseActive stays true from the start
     * of the phase until the last wave is dead.
     */
    private boolean summoningPhaseActive = false;
    private boolean summoningPhaseTriggered = false;
    private int summoningPhaseStep = 0;
    private int currentWave = 0;
    private int summonsAlive = 0;
    /**
     * UUIDs of the current wave's summons. processSummoningPhase prunes the ones that can no
     * longer be resolved or are dead, and the size of the remaining list decides when the next
     * wave spawns.
     */
    private final List<UUID> activeSummons = new ArrayList<>();

    private int berserkSummonCooldown = 0;
    private boolean berserkSummonTriggered = false;
    /**
     * UUIDs of berserk summons; spawnBerserkSummon prunes this list and refuses to add a third
     * entry.
     */
    private final List<UUID> berserkSummons = new ArrayList<>();

    /**
     * Watchdog samples compared against f_19797_ in checkFailsafeSystems: the tick of the last
     * special attack, plus the position and tick of the last movement sample.
     */
    private int lastSpecialAttackTick = 0;
    private Vec3 lastPositionCheck = Vec3.f_82478_;
    private int lastPositionTick = 0;

    /**
     * The player the encounter belongs to. The boss bar, the owner-death check and the first
     * target of wave summons all resolve this UUID through the server's player list on demand.
     */
    private UUID ownerUUID;

    public RaidZoglinEntity(EntityType<? extends Zoglin> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.raidChargeGoal = new RaidChargeGoal(this);
        this.multiSlamGoal = new MultiGroundSlamGoal(this);
        this.tripleChargeGoal = new TripleChargeGoal(this);
        this.raidProjectileGoal = new RaidProjectileGoal(this);
        this.m_20049_("InfernalRaidBoss");
    }

    public void initializeBossEncounter() {
        // Does nothing on the client side or before setOwner has supplied a UUID, so the caller
        // must call setOwner first.
        if (f_19853_.f_46443_ || ownerUUID == null) {
            return;
        }

        // Looks the owner up by UUID through the server; a null result skips activation without
        // reporting anything.
        Player owner = f_19853_.m_142572_()
                .m_6846_()
                .m_11259_(ownerUUID);

        if (owner != null && f_19853_ instanceof ServerLevel serverLevel) {
            WorldBossEncounter.activateSingleBoss(this, owner, serverLevel, BOSS_CONFIG);
        }
    }

    public void setOwner(UUID ownerUUID) {
        // Also stored under "boss_owner" in the persistent data, so getOwner can restore the field
        // from there when it is null.
        this.ownerUUID = ownerUUID;
        this.getPersistentData().m_128362_("boss_owner", ownerUUID);
    }

    public UUID getOwner() {
        // Fills the field from persistent data the first time it is read while null; later calls
        // return the cached value.
        if (ownerUUID == null && getPersistentData().m_128403_("boss_owner")) {
            ownerUUID = getPersistentData().m_128342_("boss_owner");
        }
        return ownerUUID;
    }

    /**
     * Max health here is 250, while the boss bar config uses 200. Speed 0.35 and attack 15 are the
     * baselines that rage and berserker restore to, so they must match the values used there.
     */
    public static AttributeSupplier setAttributes() {
        // Every value comes from RaidZoglinConfig; the rage, berserker and charge code later
        // writes absolute speed and damage values over the base values set here.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, RaidZoglinConfig.MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, RaidZoglinConfig.MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, RaidZoglinConfig.ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, RaidZoglinConfig.ARMOR)
                .m_22268_(Attributes.f_22277_, RaidZoglinConfig.FOLLOW_RANGE)
                .m_22268_(Attributes.f_22278_, RaidZoglinConfig.KNOCKBACK_RESISTANCE)
                .m_22265_();
    }

    @Override
    protected void m_8099_() {

        this.m_20049_("InfernalRaidBoss");

        // Each goal is created only if its field is still null, so the instances registered here
        // are the ones held in the fields at the time of the call.
        if (this.raidChargeGoal == null) {
            this.raidChargeGoal = new RaidChargeGoal(this);
        }
        if (this.multiSlamGoal == null) {
            this.multiSlamGoal = new MultiGroundSlamGoal(this);
        }
        if (this.tripleChargeGoal == null) {
            this.tripleChargeGoal = new TripleChargeGoal(this);
        }
        if (this.stareGoal == null) {
            this.stareGoal = new EnhancedIntimidatingStareGoal(this);
        }
        if (this.enhancedBerserkerGoal == null) {
            this.enhancedBerserkerGoal = new EnhancedBerserkerGoal(this);
        }
        if (this.raidProjectileGoal == null) {
            this.raidProjectileGoal = new RaidProjectileGoal(this);
        }
        if (this.summoningPhaseGoal == null) {
            this.summoningPhaseGoal = new SummoningPhaseGoal(this);
        }

        // The summoning goal gets priority 0 and claims move, look, target and jump, so while it
        // runs the lower-priority goals that share those flags are held back and the boss stays in
        // place.
        this.f_21345_.m_25352_(0, this.summoningPhaseGoal);
        this.f_21345_.m_25352_(RaidZoglinConfig.ENHANCED_BERSERKER_GOAL_PRIORITY, this.enhancedBerserkerGoal);
        this.f_21345_.m_25352_(RaidZoglinConfig.TRIPLE_CHARGE_GOAL_PRIORITY, this.tripleChargeGoal);
        this.f_21345_.m_25352_(RaidZoglinConfig.RAID_PROJECTILE_GOAL_PRIORITY, this.raidProjectileGoal);
        this.f_21345_.m_25352_(RaidZoglinConfig.MULTI_SLAM_GOAL_PRIORITY, this.multiSlamGoal);
        this.f_21345_.m_25352_(RaidZoglinConfig.RAID_CHARGE_GOAL_PRIORITY, this.raidChargeGoal);
        this.f_21345_.m_25352_(RaidZoglinConfig.STARE_GOAL_PRIORITY, this.stareGoal);
        // The melee goal's m_6639_ always returns 4.0 here, whatever the base goal would have
        // computed from the attack target.
        this.f_21345_.m_25352_(RaidZoglinConfig.MELEE_ATTACK_GOAL_PRIORITY, new MeleeAttackGoal(this, RaidZoglinConfig.MELEE_ATTACK_SPEED, false) {
            @Override
            protected double m_6639_(LivingEntity attackTarget) {
                return 4.0D;
            }
        });
        this.f_21345_.m_25352_(RaidZoglinConfig.RANDOM_STROLL_GOAL_PRIORITY, new RandomStrollGoal(this, RaidZoglinConfig.RANDOM_STROLL_SPEED));
        this.f_21345_.m_25352_(RaidZoglinConfig.LOOK_AT_PLAYER_GOAL_PRIORITY, new LookAtPlayerGoal(this, Player.class, RaidZoglinConfig.LOOK_AT_PLAYER_RANGE));
        this.f_21345_.m_25352_(RaidZoglinConfig.RANDOM_LOOK_GOAL_PRIORITY, new RandomLookAroundGoal(this));

        // These are added to f_21346_, the selector that holds the targeting goals: retaliation
        // first, then the closest-player picker, then the stock player targeting.
        this.f_21346_.m_25352_(RaidZoglinConfig.HURT_BY_TARGET_GOAL_PRIORITY, new RaidZoglinEntity.EnhancedHurtByTargetGoal(this));
        this.f_21346_.m_25352_(RaidZoglinConfig.PRIORITY_TARGET_GOAL_PRIORITY, new RaidZoglinEntity.PriorityTargetGoal(this));
        this.f_21346_.m_25352_(RaidZoglinConfig.NEAREST_ATTACKABLE_TARGET_PRIORITY, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void m_8119_() {
        // The superclass update runs first, so everything below sees this update's health and
        // position.
        super.m_8119_();

        // A value of 1 is lowered to 0 here and exitRageMode runs in the same update; a value of 0
        // is not touched.
        if (rageTicks > 0) {
            rageTicks--;
            if (rageTicks <= 0) {
                exitRageMode();
            }
        }

        if (chargeAttemptCooldown > 0) chargeAttemptCooldown--;
        if (multiSlamCooldown > 0) multiSlamCooldown--;
        if (intimidatingStareCooldown > 0) intimidatingStareCooldown--;
        if (tripleChargeCooldown > 0) tripleChargeCooldown--;
        if (enhancedBerserkerCooldown > 0) enhancedBerserkerCooldown--;
        if (globalSpecialAbilityCooldown > 0) globalSpecialAbilityCooldown--;
        if (berserkerCooldown > 0) berserkerCooldown--;
        if (raidProjectileCooldown > 0) raidProjectileCooldown--;

        // With an interval of 20 and f_19797_ at 40, 60 and so on, the player count and the
        // low-health flag are refreshed on those updates only.
        if (f_19797_ % RaidZoglinConfig.PLAYER_PROXIMITY_CHECK_INTERVAL == 0) {
            updatePlayerProximityCache();
            cachedLowHealthCondition = m_21223_() < m_21233_() * RaidZoglinConfig.LOW_HEALTH_THRESHOLD;
        }

        // This check is not tied to rageTicks. If health is still below the threshold after
        // exitRageMode clears isEnraged, the next update enters rage again, multiplying the speed
        // that exitRageMode had just reset to the baseline.
        if (!isEnraged && !summoningPhaseActive && m_21223_() < m_21233_() * RaidZoglinConfig.RAGE_HEALTH_THRESHOLD) {
            enterRageMode();
        }

        // The owner is looked up again on every update. If the lookup fails, the encounter is
        // neither processed nor cleaned up here; if the owner is found but not alive, the boss
        // removes itself and returns before the particle, watchdog and distance steps.
        if (!f_19853_.f_46443_ && ownerUUID != null && f_19853_ instanceof ServerLevel serverLevel) {
            Player owner = f_19853_.m_142572_().m_6846_().m_11259_(ownerUUID);
            if (owner != null) {
                WorldBossEncounter.processSingleBossEncounter(owner, serverLevel, BOSS_CONFIG);
                if (!owner.m_6084_()) {
                    performSafeCleanup("Owner died");
                    return;
                }
            }
        }

        // Ambient particles on every PARTICLE_EFFECT_INTERVAL-th update, on the server only.
        if (f_19853_ instanceof ServerLevel serverLevel && f_19797_ % RaidZoglinConfig.PARTICLE_EFFECT_INTERVAL == 0) {
            spawnBossParticles(serverLevel);
        }


        // The watchdogs run only while the target is a player.
        if (!f_19853_.f_46443_ && m_5448_() instanceof Player) {
            checkFailsafeSystems();
        }

        if (!f_19853_.f_46443_) {
            checkCleanupConditions();
        }
    }

    /**
     * Two watchdogs, each with a 180-tick window. For example, with the last special attack at
     * tick 1000, tick 1181 forces one. Separately, if the boss moved less than 2 blocks since a
     * sample taken more than 180 ticks ago, it is nudged and re-pathed. The sample is then taken
     * again, so each window is measured from a fresh position.
     */
    private void checkFailsafeSystems() {
        // During the summoning phase the boss is held still on purpose, so neither watchdog may
        // fire.
        if (summoningPhaseActive) return;

        if (f_19797_ - lastSpecialAttackTick > 180) {
            forceSpecialAttack();
        }

        Vec3 currentPos = this.m_20182_();
        if (f_19797_ - lastPositionTick > 180) {
            double distance = currentPos.m_82554_(lastPositionCheck);
            if (distance < 2.0) {
                forceRepathfinding();
            }
            lastPositionCheck = currentPos;
            lastPositionTick = f_19797_;
        }
    }

    /**
     * Starts no goal directly: it zeroes globalSpecialAbilityCooldown, which lets the goals' start
     * checks pass on later evaluations, and it resets lastSpecialAttackTick so the watchdog waits
     * another full window. Branches are tried in order: berserker below the low-health threshold,
     * then projectile, charge and slam, each when its own cooldown has already run out; when none
     * has, the projectile cooldown is zeroed.
     */
    private void forceSpecialAttack() {
        if (m_21223_() < m_21233_() * RaidZoglinConfig.LOW_HEALTH_THRESHOLD && enhancedBerserkerCooldown <= 0) {
            enhancedBerserkerCooldown = 0;
            globalSpecialAbilityCooldown = 0;
            lastSpecialAttackTick = f_19797_;
        } else if (raidProjectileCooldown <= 0) {
            raidProjectileCooldown = 0;
            globalSpecialAbilityCooldown = 0;
            lastSpecialAttackTick = f_19797_;
        } else if (chargeAttemptCooldown <= 0) {
            chargeAttemptCooldown = 0;
            globalSpecialAbilityCooldown = 0;
            lastSpecialAttackTick = f_19797_;
        } else if (multiSlamCooldown <= 0) {
            multiSlamCooldown = 0;
            globalSpecialAbilityCooldown = 0;
            lastSpecialAttackTick = f_19797_;
        } else {
            raidProjectileCooldown = 0;
            globalSpecialAbilityCooldown = 0;
            lastSpecialAttackTick = f_19797_;
        }
    }

    /**
     * Clears the current path through m_21573_(), then aims at a random point near the target.
     * Each horizontal offset is (nextDouble - 0.5) × 4, within [-2, 2); a roll of 0.75 gives +1.0.
     * The boss gets a push of 0.4 along the horizontal unit direction to that point and 0.15
     * upward, then is pathed toward it at 1.2. With no target, the push goes in a random
     * horizontal direction.
     */
    private void forceRepathfinding() {
        this.m_21573_().m_26573_();
        LivingEntity target = this.m_5448_();
        if (target != null) {
            Vec3 targetPos = target.m_20182_();
            Vec3 offset = new Vec3((f_19796_.nextDouble() - 0.5) * 4, 0, (f_19796_.nextDouble() - 0.5) * 4);
            Vec3 newTargetPos = targetPos.m_82549_(offset);
            // Forced nudge to force path navigation
            Vec3 nudgeDir = newTargetPos.m_82546_(this.m_20182_()).m_82541_();
            this.m_20334_(nudgeDir.f_82479_ * 0.4, 0.15, nudgeDir.f_82481_ * 0.4);
            this.m_21573_().m_26519_(newTargetPos.f_82479_, newTargetPos.f_82480_, newTargetPos.f_82481_, 1.2);
        } else {
            // Even if no target, nudge in random direction
            double angle = f_19796_.nextDouble() * Math.PI * 2;
            this.m_20334_(Math.cos(angle) * 0.4, 0.15, Math.sin(angle) * 0.4);
        }
        // Resets the movement sample so the stuck check measures from here and cannot fire again
        // before 180 more ticks have passed.
        lastPositionCheck = this.m_20182_();
        lastPositionTick = f_19797_;
    }

    private void checkCleanupConditions() {
        // Runs only on updates where f_19797_ is a multiple of DISTANCE_CHECK_INTERVAL, which
        // keeps the entity search cheap.
        if (f_19797_ % RaidZoglinConfig.CleanupSystems.DISTANCE_CHECK_INTERVAL == 0) {
            checkDistanceBasedCleanup();
        }
    }

    private void checkDistanceBasedCleanup() {
        if (!(f_19853_ instanceof ServerLevel serverLevel)) return;

        // The search area is the boss's bounding box grown by MAX_DISTANCE_FROM_PLAYERS on every
        // side, a box rather than a sphere, so players near its corners count from farther away.
        // Players are kept only if alive and m_5833_ returns false for them.
        List<Player> nearbyPlayers = serverLevel.m_6443_(Player.class,
                this.m_142469_().m_82400_(RaidZoglinConfig.CleanupSystems.MAX_DISTANCE_FROM_PLAYERS),
                player -> player.m_6084_() && !player.m_5833_());

        if (nearbyPlayers.isEmpty()) {
            performSafeCleanup("No players within range");
        }
    }

    /**
     * The reason string is not read in this body. Summons are cleared before the boss is removed,
     * so by the time the removal override repeats cleanupAllSummons both lists are already empty
     * and the second pass finds nothing.
     */
    private void performSafeCleanup(String reason) {
        if (!(f_19853_ instanceof ServerLevel serverLevel)) return;

        cleanupAllSummons();
        cleanupFromTrackingLists();
        EffectCreationFactory.createParticleExplosion(serverLevel, this.m_20182_(), ParticleTypes.f_123759_, 20);
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0f, 0.5f);
        this.m_146870_();
    }

    /**
     * Iterates over a copy because the list is cleared afterwards. UUIDs that resolve to nothing,
     * or to an entity that is not a ZoglinSummonEntity, are skipped, yet the list is still
     * emptied, after which the berserk summons are removed as well.
     */
    private void cleanupAllSummons() {
        if (!(f_19853_ instanceof ServerLevel serverLevel)) return;

        for (UUID summonUuid : new ArrayList<>(activeSummons)) {
            Entity summonEntity = serverLevel.m_8791_(summonUuid);
            if (summonEntity instanceof ZoglinSummonEntity) {
                summonEntity.m_146870_();
            }
        }
        activeSummons.clear();
        cleanupBerserkSummons();
    }

    private void cleanupFromTrackingLists() {
        try {
            if (f_19853_ instanceof ServerLevel serverLevel) {

            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (summoningPhaseActive) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7327_(Entity target) {
        if (summoningPhaseActive) {
            return false;
        }
        if (target instanceof ZoglinSummonEntity) {
            return false;
        }
        boolean success = super.m_7327_(target);
        if (success && target instanceof LivingEntity livingTarget) {
            if (isEnraged) {
                livingTarget.f_19802_ = 0;
                livingTarget.m_6469_(DamageSource.m_19370_(this), (float)this.m_21051_(Attributes.f_22281_).m_22135_() * RaidZoglinConfig.RAGE_DAMAGE_MULTIPLIER);
            }
            Vec3 direction = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            target.m_20256_(direction.m_82490_(1.5));
            // f_19864_ is set after each velocity change in this file, here on the target whose
            // motion was just replaced.
            target.f_19864_ = true;
            if (f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleExplosion(serverLevel, target.m_20182_().m_82520_(0, RaidZoglinConfig.HIT_PARTICLE_Y_OFFSET, 0), ParticleTypes.f_123797_, RaidZoglinConfig.HIT_PARTICLE_COUNT);
            }
        }
        return success;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The key names here must match those read in m_7378_. Summon UUID lists are stored as
        // lists of compound tags, each holding one "UUID" entry.
        super.m_7380_(tag);
        if (ownerUUID != null) {
            tag.m_128362_("boss_owner", ownerUUID);
        }
        tag.m_128379_("IsEnraged", isEnraged);
        tag.m_128405_("RageTicks", rageTicks);
        tag.m_128405_("ChargeAttemptCooldown", chargeAttemptCooldown);
        tag.m_128405_("MultiSlamCooldown", multiSlamCooldown);
        tag.m_128405_("IntimidatingStareCooldown", intimidatingStareCooldown);
        tag.m_128405_("TripleChargeCooldown", tripleChargeCooldown);
        tag.m_128405_("EnhancedBerserkerCooldown", enhancedBerserkerCooldown);
        tag.m_128405_("GlobalSpecialAbilityCooldown", globalSpecialAbilityCooldown);
        tag.m_128405_("RaidProjectileCooldown", raidProjectileCooldown);
        tag.m_128379_("IsBerserkerMode", isBerserkerMode);
        tag.m_128405_("LastSpecialAttackTick", lastSpecialAttackTick);
        tag.m_128405_("LastPositionTick", lastPositionTick);
        tag.m_128347_("LastPosX", lastPositionCheck.f_82479_);
        tag.m_128347_("LastPosY", lastPositionCheck.f_82480_);
        tag.m_128347_("LastPosZ", lastPositionCheck.f_82481_);
        tag.m_128379_("SummoningPhaseActive", summoningPhaseActive);
        tag.m_128379_("SummoningPhaseTriggered", summoningPhaseTriggered);
        tag.m_128405_("SummoningPhaseStep", summoningPhaseStep);
        tag.m_128405_("CurrentWave", currentWave);
        tag.m_128405_("SummonsAlive", summonsAlive);
        net.minecraft.nbt.ListTag summonsList = new net.minecraft.nbt.ListTag();
        for (UUID uuid : activeSummons) {
            CompoundTag summonTag = new CompoundTag();
            summonTag.m_128362_("UUID", uuid);
            summonsList.add(summonTag);
        }
        tag.m_128365_("ActiveSummons", summonsList);
        tag.m_128405_("BerserkSummonCooldown", berserkSummonCooldown);
        tag.m_128379_("BerserkSummonTriggered", berserkSummonTriggered);
        net.minecraft.nbt.ListTag berserkSummonsList = new net.minecraft.nbt.ListTag();
        for (UUID uuid : berserkSummons) {
            CompoundTag summonTag = new CompoundTag();
            summonTag.m_128362_("UUID", uuid);
            berserkSummonsList.add(summonTag);
        }
        tag.m_128365_("BerserkSummons", berserkSummonsList);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Keys that are absent read as 0, false or 0.0. Loaded summon UUIDs are not checked here;
        // processSummoningPhase and spawnBerserkSummon prune any that no longer resolve.
        super.m_7378_(tag);
        if (tag.m_128403_("boss_owner")) {
            this.ownerUUID = tag.m_128342_("boss_owner");
        }
        this.isEnraged = tag.m_128471_("IsEnraged");
        this.rageTicks = tag.m_128451_("RageTicks");
        this.chargeAttemptCooldown = tag.m_128451_("ChargeAttemptCooldown");
        this.multiSlamCooldown = tag.m_128451_("MultiSlamCooldown");
        this.intimidatingStareCooldown = tag.m_128451_("IntimidatingStareCooldown");
        this.tripleChargeCooldown = tag.m_128451_("TripleChargeCooldown");
        this.enhancedBerserkerCooldown = tag.m_128451_("EnhancedBerserkerCooldown");
        this.globalSpecialAbilityCooldown = tag.m_128451_("GlobalSpecialAbilityCooldown");
        this.raidProjectileCooldown = tag.m_128451_("RaidProjectileCooldown");
        this.isBerserkerMode = tag.m_128471_("IsBerserkerMode");
        this.lastSpecialAttackTick = tag.m_128451_("LastSpecialAttackTick");
        this.lastPositionTick = tag.m_128451_("LastPositionTick");
        this.lastPositionCheck = new Vec3(tag.m_128459_("LastPosX"), tag.m_128459_("LastPosY"), tag.m_128459_("LastPosZ"));
        this.summoningPhaseActive = tag.m_128471_("SummoningPhaseActive");
        this.summoningPhaseTriggered = tag.m_128471_("SummoningPhaseTriggered");
        this.summoningPhaseStep = tag.m_128451_("SummoningPhaseStep");
        this.currentWave = tag.m_128451_("CurrentWave");
        this.summonsAlive = tag.m_128451_("SummonsAlive");
        activeSummons.clear();
        if (tag.m_128441_("ActiveSummons")) {
            // Type 10 is the NBT compound tag id, matching the compound entries written in
            // m_7380_.
            net.minecraft.nbt.ListTag summonsList = tag.m_128437_("ActiveSummons", 10);
            for (int i = 0; i < summonsList.size(); i++) {
                CompoundTag summonTag = summonsList.m_128728_(i);
                activeSummons.add(summonTag.m_128342_("UUID"));
            }
        }
        this.berserkSummonCooldown = tag.m_128451_("BerserkSummonCooldown");
        this.berserkSummonTriggered = tag.m_128471_("BerserkSummonTriggered");
        berserkSummons.clear();
        if (tag.m_128441_("BerserkSummons")) {
            net.minecraft.nbt.ListTag berserkSummonsList = tag.m_128437_("BerserkSummons", 10);
            for (int i = 0; i < berserkSummonsList.size(); i++) {
                CompoundTag summonTag = berserkSummonsList.m_128728_(i);
                berserkSummons.add(summonTag.m_128342_("UUID"));
            }
        }
    }

    /**
     * Returns false for every goal during the summoning phase. Otherwise the slot is open when it
     * is empty or already held by the asking goal, so the holder passes its own continuation
     * checks while all other special goals fail.
     */
    public boolean canStartSpecialAbility(Goal goal) {
        if (summoningPhaseActive) {
            return false;
        }
        return currentActiveSpecialGoal == null || currentActiveSpecialGoal == goal;
    }

    /**
     * Taking the slot also counts as a special attack for the idle watchdog.
     */
    public void setActiveSpecialGoal(Goal goal) {
        this.currentActiveSpecialGoal = goal;
        this.lastSpecialAttackTick = f_19797_;
    }

    public void clearActiveSpecialGoal(Goal goal) {
        // The slot is freed only by the goal that holds it, so a stop call from any other goal
        // leaves the current holder in place.
        if (currentActiveSpecialGoal == goal) {
            currentActiveSpecialGoal = null;
        }
    }

    /**
     * Summons are cleared on every non-unload removal path, including the self-cleanup paths,
     * before the encounter entry is dropped by UUID.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Unload reasons skip this branch, so the summon lists and the encounter entry remain for
        // when the boss is loaded again.
        if (reason != Entity.RemovalReason.UNLOADED_TO_CHUNK && reason != Entity.RemovalReason.UNLOADED_WITH_PLAYER) {
            if (f_19853_ instanceof ServerLevel serverLevel) {
                cleanupAllSummons();
                cleanupFromTrackingLists();
            }
            WorldBossEncounter.cleanupSingleBoss(this.m_142081_());
        }
        super.m_142687_(reason);
    }

    private void enterRageMode() {
        // rageTicks is set on every entry, so entering again restarts the full duration.
        isEnraged = true;
        rageTicks = RaidZoglinConfig.RAGE_DURATION_TICKS;
        if (f_19853_ instanceof ServerLevel serverLevel) {
            EffectCreationFactory.createParticleRing(serverLevel, this.m_20182_(), ParticleTypes.f_123756_, 4f, 16, 0.5);
            f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12593_, SoundSource.HOSTILE, 1.2F, 0.7F);
        }
        // Multiplies the current base speed instead of the config baseline, so entering while
        // berserker speed is active scales that value. For example, a base of 0.35 with a
        // multiplier of 1.5 becomes 0.525.
        this.m_21051_(Attributes.f_22279_).m_22100_(this.m_21051_(Attributes.f_22279_).m_22115_() * RaidZoglinConfig.RAGE_SPEED_MULTIPLIER);
    }

    /**
     * Speed is reset to the fixed baseline, not divided back, so any speed set by berserker is
     * also overwritten.
     */
    private void exitRageMode() {
        isEnraged = false;
        this.m_21051_(Attributes.f_22279_).m_22100_(RaidZoglinConfig.MOVEMENT_SPEED);
    }

    private void spawnBossParticles(ServerLevel serverLevel) {
        // Three particles spaced 2π/3 apart on a circle of radius 2.5 at 1.5 above the feet. The
        // phase advances 0.1 radian per tick, so at tick 0 the angles are 0, 2.09 and 4.19, and
        // one turn takes about 63 ticks, sampled only on the ticks when this method runs.
        for (int i = 0; i < 3; i++) {
            double angle = (f_19797_ * 0.1) + (i * Math.PI * 2 / 3);
            double x = this.m_20185_() + Math.cos(angle) * 2.5;
            double z = this.m_20189_() + Math.sin(angle) * 2.5;
            double y = this.m_20186_() + 1.5;

            serverLevel.m_8767_(ParticleTypes.f_123756_,
                    x, y, z, 1, 0.0, 0.1, 0.0, 0.0);
        }
        if (isEnraged) {
            EffectCreationFactory.createParticleExplosion(serverLevel, this.m_20182_().m_82520_(0, RaidZoglinConfig.VisualEffects.BOSS_AURA_Y_OFFSET, 0), RaidZoglinConfig.VisualEffects.BOSS_AURA_PARTICLE, RaidZoglinConfig.VisualEffects.BOSS_AURA_PARTICLE_COUNT);
        }
    }

    private void startSummoningPhase() {
        // Resets the wave counters and the summon list so the phase always starts from wave 0, and
        // records the tick so the idle watchdog does not fire during the phase.
        summoningPhaseTriggered = true;
        summoningPhaseActive = true;
        summoningPhaseStep = 0;
        currentWave = 0;
        summonsAlive = 0;
        lastSpecialAttackTick = f_19797_;
        activeSummons.clear();
        if (f_19853_ instanceof ServerLevel serverLevel) {
            EffectCreationFactory.createParticleRing(serverLevel, this.m_20182_(), RaidZoglinConfig.ZoglinSummoningPhase.PHASE_START_PARTICLE, RaidZoglinConfig.ZoglinSummoningPhase.PHASE_START_PARTICLE_RADIUS, RaidZoglinConfig.ZoglinSummoningPhase.PHASE_START_PARTICLE_DENSITY, 1);
            f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), RaidZoglinConfig.ZoglinSummoningPhase.PHASE_START_SOUND, SoundSource.HOSTILE, RaidZoglinConfig.ZoglinSummoningPhase.PHASE_START_SOUND_VOLUME, RaidZoglinConfig.ZoglinSummoningPhase.PHASE_START_SOUND_PITCH);
        }
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        // Every goal returned by f_21345_.m_25386_() has its m_8041_ called, and the ability
        // goals' stop methods write the normal global cooldown. Setting Integer.MAX_VALUE after
        // this loop keeps that value in place for the whole phase.
        this.f_21345_.m_25386_().forEach(goal -> goal.m_8041_());
        globalSpecialAbilityCooldown = Integer.MAX_VALUE;
    }

    private void processSummoningPhase() {
        // The step count advances before the server check, and the wave delay and particle timing
        // are measured in these steps.
        summoningPhaseStep++;
        if (!(f_19853_ instanceof ServerLevel serverLevel)) return;

        // Stops navigation and zeroes velocity on every step, so nothing can move the boss while
        // it is immune.
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);

        if (summoningPhaseStep % RaidZoglinConfig.ZoglinSummoningPhase.INVULNERABILITY_PARTICLE_INTERVAL == 0) {
            EffectCreationFactory.createParticleExplosion(serverLevel,
                    this.m_20182_().m_82520_(0, RaidZoglinConfig.ZoglinSummoningPhase.INVULNERABILITY_PARTICLE_Y_OFFSET, 0),
                    RaidZoglinConfig.ZoglinSummoningPhase.INVULNERABILITY_PARTICLE,
                    RaidZoglinConfig.ZoglinSummoningPhase.INVULNERABILITY_PARTICLE_COUNT);
        }

        // Prune dead summons from the tracking list
        activeSummons.removeIf(summonUuid -> {
            Entity e = serverLevel.m_8791_(summonUuid);
            boolean remove = e == null || !e.m_6084_();
            if (remove) System.out.println("[RaidZoglinEntity] Pruning dead summon UUID=" + summonUuid + " alive=" + (e != null && e.m_6084_()));
            return remove;
        });
        // summonsAlive is recounted only here, so a wave spawned in this step first counts as
        // alive on the next step.
        summonsAlive = activeSummons.size();

        // Every 20 steps, the wave state and the resolution of each tracked UUID are printed to
        // standard output.
        if (summoningPhaseStep % 20 == 0) {
            System.out.println("[RaidZoglinEntity] Phase tick=" + summoningPhaseStep + " wave=" + currentWave + " summonsAlive=" + summonsAlive + " activeSummons=" + activeSummons.size());
            for (UUID u : activeSummons) {
                Entity e = serverLevel.m_8791_(u);
                System.out.println("[RaidZoglinEntity]   UUID=" + u + " found=" + (e != null) + " alive=" + (e != null && e.m_6084_()));
            }
        }

        // Wave 1 spawns after 60 steps, later waves once the previous wave is dead
        if (summonsAlive == 0 && currentWave < RaidZoglinConfig.ZoglinSummoningPhase.TOTAL_WAVES && (currentWave == 0 ? summoningPhaseStep >= RaidZoglinConfig.ZoglinSummoningPhase.INITIAL_SUMMON_DELAY_TICKS : true)) {
            System.out.println("[RaidZoglinEntity] Spawning wave " + (currentWave + 1) + " (summonsAlive=0, step=" + summoningPhaseStep + ")");
            spawnZoglinWave(currentWave + 1);
            currentWave++;
            System.out.println("[RaidZoglinEntity] After spawn: activeSummons=" + activeSummons.size() + " currentWave=" + currentWave);
        } else if (currentWave >= RaidZoglinConfig.ZoglinSummoningPhase.TOTAL_WAVES && summonsAlive == 0) {
            endSummoningPhase();
        }
    }

    private void spawnZoglinWave(int waveNumber) {
        if (!(f_19853_ instanceof ServerLevel serverLevel)) return;

        EffectCreationFactory.createParticleRing(serverLevel, this.m_20182_(), RaidZoglinConfig.ZoglinSummoningPhase.WAVE_SUMMON_PARTICLE, RaidZoglinConfig.ZoglinSummoningPhase.WAVE_SUMMON_PARTICLE_RADIUS, RaidZoglinConfig.ZoglinSummoningPhase.WAVE_SUMMON_PARTICLE_COUNT, 0.5);
        f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), RaidZoglinConfig.ZoglinSummoningPhase.WAVE_SUMMON_SOUND, SoundSource.HOSTILE, RaidZoglinConfig.ZoglinSummoningPhase.WAVE_SUMMON_SOUND_VOLUME, RaidZoglinConfig.ZoglinSummoningPhase.WAVE_SUMMON_SOUND_PITCH);
        // ZOGLINS_PER_WAVE summons per wave, each given its index so they spread evenly around the
        // boss.
        for (int i = 0; i < RaidZoglinConfig.ZoglinSummoningPhase.ZOGLINS_PER_WAVE; i++) {
            spawnSingleZoglin(i, waveNumber);
        }
    }

    private void spawnSingleZoglin(int summonIndex, int waveNumber) {
        if (!(f_19853_ instanceof ServerLevel serverLevel)) return;

        // The angles are evenly spaced and the whole ring turns π/4 per wave. With four summons,
        // wave 1 uses 45°, 135°, 225° and 315°, and wave 2 uses 90°, 180°, 270° and 0°. The radius
        // is MIN_SUMMON_DISTANCE plus a random 0 to 5 blocks, chosen separately for each summon.
        double angle = (Math.PI * 2 * summonIndex / RaidZoglinConfig.ZoglinSummoningPhase.ZOGLINS_PER_WAVE) + (waveNumber * Math.PI / 4);
        double distance = RaidZoglinConfig.ZoglinSummoningPhase.MIN_SUMMON_DISTANCE + (f_19796_.nextDouble() * 5.0);
        double spawnX = this.m_20185_() + Math.cos(angle) * distance;
        double spawnZ = this.m_20189_() + Math.sin(angle) * distance;
        double spawnY = this.m_20186_() + RaidZoglinConfig.ZoglinSummoningPhase.SUMMON_Y_OFFSET;
        ZoglinSummonEntity summon = new ZoglinSummonEntity(ModEntityTypes.ZOGLIN_SUMMON_ENTITY.get(), f_19853_);
        summon.m_6034_(spawnX, spawnY, spawnZ);
        summon.m_21051_(Attributes.f_22276_).m_22100_(RaidZoglinConfig.ZoglinSummoningPhase.SUMMON_HEALTH);
        // Current health is set to a fixed 40 after the maximum is set from SUMMON_HEALTH.
        summon.m_21153_(40.0f);
        summon.m_21051_(Attributes.f_22281_).m_22100_(RaidZoglinConfig.ZoglinSummoningPhase.SUMMON_ATTACK_DAMAGE);
        summon.m_21051_(Attributes.f_22279_).m_22100_(RaidZoglinConfig.ZoglinSummoningPhase.SUMMON_MOVEMENT_SPEED);
        summon.setLifetimeTicks(Integer.MAX_VALUE); // World boss summons live until killed
        f_19853_.m_7967_(summon);
        // Wave summons are aimed at the owner, not at the boss's current target; with no owner
        // UUID or no owner found, they get no target here.
        if (ownerUUID != null) {
            Player owner = f_19853_.m_142572_()
                    .m_6846_()
                    .m_11259_(ownerUUID);
            if (owner != null) {
                // Send the summon straight at the boss owner
                summon.m_6710_(owner);
            }
        }
        // Tracked only after m_7967_ has added the summon to the level, so processSummoningPhase
        // can resolve the UUID on its next step.
        activeSummons.add(summon.m_142081_());
        EffectCreationFactory.createParticleExplosion(serverLevel, summon.m_20182_().m_82520_(0, RaidZoglinConfig.ZoglinSummoningPhase.INDIVIDUAL_SUMMON_PARTICLE_Y_OFFSET, 0), RaidZoglinConfig.ZoglinSummoningPhase.INDIVIDUAL_SUMMON_PARTICLE, RaidZoglinConfig.ZoglinSummoningPhase.INDIVIDUAL_SUMMON_PARTICLE_COUNT);
        f_19853_.m_6263_(null, spawnX, spawnY, spawnZ, RaidZoglinConfig.ZoglinSummoningPhase.INDIVIDUAL_SUMMON_SOUND, SoundSource.HOSTILE, RaidZoglinConfig.ZoglinSummoningPhase.INDIVIDUAL_SUMMON_SOUND_VOLUME, RaidZoglinConfig.ZoglinSummoningPhase.INDIVIDUAL_SUMMON_SOUND_PITCH);
    }

    private void endSummoningPhase() {
        // Clearing this flag makes SummoningPhaseGoal's continuation check fail, which ends that
        // goal and lets normal goals resume; summoningPhaseTriggered stays true so the phase does
        // not start again.
        summoningPhaseActive = false;
        berserkSummonTriggered = true;
        // Replaces the Integer.MAX_VALUE block with the normal cooldown, so abilities resume after
        // one regular wait.
        globalSpecialAbilityCooldown = RaidZoglinConfig.GLOBAL_SPECIAL_ABILITY_COOLDOWN;
        lastSpecialAttackTick = f_19797_;
        if (f_19853_ instanceof ServerLevel serverLevel) {
            EffectCreationFactory.createParticleExplosion(serverLevel, this.m_20182_(), RaidZoglinConfig.ZoglinSummoningPhase.PHASE_END_PARTICLE, RaidZoglinConfig.ZoglinSummoningPhase.PHASE_END_PARTICLE_COUNT);
            EffectCreationFactory.createParticleRing(serverLevel, this.m_20182_(), RaidZoglinConfig.ZoglinSummoningPhase.VULNERABILITY_PARTICLE, 3.0f, RaidZoglinConfig.ZoglinSummoningPhase.VULNERABILITY_PARTICLE_COUNT, 0.5);
            f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), RaidZoglinConfig.ZoglinSummoningPhase.PHASE_END_SOUND, SoundSource.HOSTILE, RaidZoglinConfig.ZoglinSummoningPhase.PHASE_END_SOUND_VOLUME, RaidZoglinConfig.ZoglinSummoningPhase.PHASE_END_SOUND_PITCH);
        }
        // Rage is entered only if the boss is not already enraged, so a rage still running keeps
        // its remaining ticks.
        if (!isEnraged) {
            enterRageMode();
        }
    }

    private void spawnBerserkSummon() {
        if (!(f_19853_ instanceof ServerLevel serverLevel)) return;

        // Dead or unresolved summons are pruned before the cap is checked, so summons that died
        // free their places.
        berserkSummons.removeIf(uuid -> {
            Entity e = serverLevel.m_8791_(uuid);
            return e == null || !e.m_6084_();
        });

        // At most two berserk summons live at once; a call at the cap spawns nothing.
        if (berserkSummons.size() >= 2) return;

        // Direction is fully random, distance is SUMMON_SPAWN_DISTANCE_MIN plus up to 5 blocks,
        // and the height is the boss's own feet level.
        double angle = f_19796_.nextDouble() * 2 * Math.PI;
        double distance = RaidZoglinConfig.EnhancedBerserker.SUMMON_SPAWN_DISTANCE_MIN + (f_19796_.nextDouble() * 5.0);
        double spawnX = this.m_20185_() + Math.cos(angle) * distance;
        double spawnZ = this.m_20189_() + Math.sin(angle) * distance;
        double spawnY = this.m_20186_();
        ZoglinSummonEntity summon = new ZoglinSummonEntity(ModEntityTypes.ZOGLIN_SUMMON_ENTITY.get(), f_19853_);
        summon.m_6034_(spawnX, spawnY, spawnZ);
        summon.m_21051_(Attributes.f_22276_).m_22100_(RaidZoglinConfig.EnhancedBerserker.SUMMON_HEALTH);
        summon.m_21153_(RaidZoglinConfig.EnhancedBerserker.SUMMON_HEALTH);
        summon.m_21051_(Attributes.f_22281_).m_22100_(RaidZoglinConfig.EnhancedBerserker.SUMMON_ATTACK_DAMAGE);
        summon.m_21051_(Attributes.f_22279_).m_22100_(RaidZoglinConfig.EnhancedBerserker.SUMMON_MOVEMENT_SPEED);
        summon.setLifetimeTicks(RaidZoglinConfig.EnhancedBerserker.SUMMON_LIFETIME_TICKS); // 30 seconds
        f_19853_.m_7967_(summon);
        berserkSummons.add(summon.m_142081_());
        // Summons are aimed at the boss's current target only if it is a player; otherwise they
        // get no target here.
        if (this.m_5448_() instanceof Player player) {
            summon.m_6710_(player);
        }
        EffectCreationFactory.createParticleExplosion(serverLevel, summon.m_20182_(), RaidZoglinConfig.EnhancedBerserker.SUMMON_SPAWN_PARTICLE, RaidZoglinConfig.EnhancedBerserker.SUMMON_SPAWN_PARTICLE_COUNT);
        f_19853_.m_6263_(null, spawnX, spawnY, spawnZ, RaidZoglinConfig.EnhancedBerserker.SUMMON_SPAWN_SOUND, SoundSource.HOSTILE, RaidZoglinConfig.EnhancedBerserker.SUMMON_SPAWN_SOUND_VOLUME, RaidZoglinConfig.EnhancedBerserker.SUMMON_SPAWN_SOUND_PITCH);
    }

    private void cleanupBerserkSummons() {
        if (!(f_19853_ instanceof ServerLevel serverLevel)) return;

        // Same pattern as cleanupAllSummons, with a despawn burst for each summon found before it
        // is removed.
        for (UUID summonUuid : new ArrayList<>(berserkSummons)) {
            Entity summonEntity = serverLevel.m_8791_(summonUuid);
            if (summonEntity instanceof ZoglinSummonEntity summon) {
                EffectCreationFactory.createParticleExplosion(serverLevel, summon.m_20182_(), RaidZoglinConfig.EnhancedBerserker.SUMMON_DESPAWN_PARTICLE, RaidZoglinConfig.EnhancedBerserker.SUMMON_DESPAWN_PARTICLE_COUNT);
                summon.m_146870_();
            }
        }
        berserkSummons.clear();
    }

    public boolean isSummoningPhase() {
        return summoningPhaseActive;
    }

    private void updatePlayerProximityCache() {
        // The count covers alive players in the bounding box grown by
        // NEAR_PLAYER_DETECTION_RADIUS, and the check time is taken from the level's m_46467_
        // value.
        List<Player> nearbyPlayers = f_19853_.m_6443_(Player.class,
                this.m_142469_().m_82400_(RaidZoglinConfig.NEAR_PLAYER_DETECTION_RADIUS),
                LivingEntity::m_6084_);
        playerCount = nearbyPlayers.size();
        lastPlayerProximityCheck = f_19853_.m_46467_();
    }

    // Inner Goal Classes

    private static class RaidChargeGoal extends Goal {
        /**
         * Gap-closing charge whose movement is carried out by a RaidZoglinChargeSequenceState
         * registered under the target player's UUID and "raidZoglinCharge"; this goal only starts
         * that sequence, holds the ability slot and waits for isComplete. Its flags cover move,
         * look, target and jump, so lower-priority goals sharing them are held back while it runs.
         */
        private final RaidZoglinEntity zoglin;
        private Player targetPlayer;
        private boolean sequenceStarted = false;
        private int startTick = 0;

        RaidChargeGoal(RaidZoglinEntity zoglin) {
            this.zoglin = zoglin;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            // Once a run has started, only the slot check matters, so the goal keeps passing this
            // check while it holds the slot.
            if (sequenceStarted) {
                return zoglin.canStartSpecialAbility(this);
            }

            if (!zoglin.canStartSpecialAbility(this)) return false;

            LivingEntity target = zoglin.m_5448_();
            if (target == null || !target.m_6084_() || !(target instanceof Player)) {
                return false;
            }

            targetPlayer = (Player) target;
            // Squared distance, compared with the _SQR config limits.
            double distance = zoglin.m_20280_(target);

            if (distance > RaidZoglinConfig.RaidCharge.MAX_ACTIVATION_DISTANCE_SQR) return false; // 24 blocks max
            if (zoglin.chargeAttemptCooldown > 0) return false;
            if (zoglin.globalSpecialAbilityCooldown > 0) return false;

            // Charge conditions: distance > 16 blocks OR berserker mode
            boolean isGapCloser = distance >= RaidZoglinConfig.RaidCharge.MIN_ACTIVATION_DISTANCE_SQR; // 16 blocks
            boolean inBerserkerMode = zoglin.isBerserkerMode;

            // Below the gap-closer distance, the charge is allowed only in berserker mode.
            if (!isGapCloser && !inBerserkerMode) return false;

            // Variable activation chance
            float baseChance;
            if (inBerserkerMode) {
                baseChance = RaidZoglinConfig.RaidCharge.BASE_CHANCE_BERSERKER;
            } else if (isGapCloser) {
                baseChance = RaidZoglinConfig.RaidCharge.BASE_CHANCE_GAP_CLOSER;
            } else {
                baseChance = RaidZoglinConfig.RaidCharge.BASE_CHANCE_FALLBACK;
            }

            // A roll below the chance starts the charge; otherwise the goal is checked again on a
            // later evaluation.
            return zoglin.f_19796_.nextFloat() < baseChance;
        }

        @Override
        public boolean m_8045_() {
            if (!zoglin.canStartSpecialAbility(this)) return false;

            if (sequenceStarted) {
                // Keeps running while the sequence is incomplete, or for at least 20 ticks after
                // the start. For example, with a start at tick 500 and a sequence done by tick
                // 510, the goal continues until tick 519 and stops at the next check.
                return isChargeSequenceActive() || (zoglin.f_19797_ - startTick < 20);
            }

            if (targetPlayer == null || !targetPlayer.m_6084_()) {
                return false;
            }

            double distance = zoglin.m_20280_(targetPlayer);
            return distance <= RaidZoglinConfig.RaidCharge.MAX_TARGET_DISTANCE_SQR; // 32 blocks max for continuation
        }

        @Override
        public void m_8056_() {
            // The slot is taken before the sequence is registered, so competing special goals fail
            // their checks from this point on.
            zoglin.setActiveSpecialGoal(this);
            sequenceStarted = true;
            startTick = zoglin.f_19797_;
            startChargeSequence();

            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleRing(serverLevel, zoglin.m_20182_(), ParticleTypes.f_123745_, RaidZoglinConfig.RaidCharge.CHARGE_PARTICLE_RADIUS, RaidZoglinConfig.RaidCharge.CHARGE_PARTICLE_COUNT, 0.1);
            }
        }

        @Override
        public void m_8037_() {
        }

        private void startChargeSequence() {
            UUID playerUUID = targetPlayer.m_142081_();

            // Each player's map is shared with the slam, stare and projectile sequences under
            // their own keys; a new charge replaces any earlier "raidZoglinCharge" entry.
            if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
            }

            FamiliarZoglin.RaidZoglinChargeSequenceState state =
                    new FamiliarZoglin.RaidZoglinChargeSequenceState(zoglin, targetPlayer);

            FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("raidZoglinCharge", state);
        }

        private boolean isChargeSequenceActive() {
            // A missing player map, a missing entry or an entry of another type all count as not
            // active.
            if (targetPlayer == null) return false;

            UUID playerUUID = targetPlayer.m_142081_();
            if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                return false;
            }

            Object state = FamiliarSequenceProcessor.activeSequences.get(playerUUID).get("raidZoglinCharge");
            if (state instanceof FamiliarZoglin.RaidZoglinChargeSequenceState chargeState) {
                return !chargeState.isComplete();
            }

            return false;
        }

        @Override
        public void m_8041_() {
            zoglin.clearActiveSpecialGoal(this);
            sequenceStarted = false;
            targetPlayer = null;
            // Writes the normal speed as an absolute value, which replaces any rage or berserker
            // speed still set.
            zoglin.m_21051_(Attributes.f_22279_).m_22100_(RaidZoglinConfig.RaidCharge.NORMAL_MOVEMENT_SPEED);

            int baseCooldown = RaidZoglinConfig.RaidCharge.BASE_COOLDOWN_TICKS;
            if (zoglin.isBerserkerMode) {
                // Integer division; for example, a base of 200 with divisor 3 gives 66 ticks.
                zoglin.chargeAttemptCooldown = baseCooldown / RaidZoglinConfig.RaidCharge.BERSERKER_COOLDOWN_DIVISOR;
            } else if (zoglin.isEnraged) {
                zoglin.chargeAttemptCooldown = baseCooldown / RaidZoglinConfig.RaidCharge.ENRAGED_COOLDOWN_DIVISOR;
            } else {
                zoglin.chargeAttemptCooldown = baseCooldown;
            }

            zoglin.globalSpecialAbilityCooldown = RaidZoglinConfig.GLOBAL_SPECIAL_ABILITY_COOLDOWN;
        }

        // Whether a charge sequence is currently running
        public boolean isCharging() {
            // True only between start and stop while the registered sequence is still incomplete.
            return sequenceStarted && isChargeSequenceActive();
        }
    }

    private static class MultiGroundSlamGoal extends Goal {
        /**
         * Multi-slam attack carried out by a RaidZoglinSlamSequenceState under "raidZoglinSlam".
         * It claims only the move flag, so look goals can still run beside it.
         */
        private final RaidZoglinEntity zoglin;
        private Vec3 slamPosition;
        private boolean sequenceStarted = false;
        private int startTick = 0;

        MultiGroundSlamGoal(RaidZoglinEntity zoglin) {
            this.zoglin = zoglin;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (sequenceStarted) {
                return zoglin.canStartSpecialAbility(this);
            }

            if (!zoglin.canStartSpecialAbility(this)) return false;
            if (zoglin.multiSlamCooldown > 0) return false;
            if (zoglin.globalSpecialAbilityCooldown > 0) return false;
            if (zoglin.m_5448_() == null) return false;

            double distance = zoglin.m_20280_(zoglin.m_5448_());
            if (distance > RaidZoglinConfig.MultiGroundSlam.MAX_ACTIVATION_DISTANCE_SQR) return false; // 12 blocks max trigger range

            // The boss's position at the time of the check becomes the slam centre handed to the
            // sequence state.
            slamPosition = zoglin.m_20182_();

            float healthPercent = zoglin.m_21223_() / zoglin.m_21233_();
            float baseSlamChance;

            if (healthPercent <= RaidZoglinConfig.MultiGroundSlam.LOW_HEALTH_THRESHOLD) {
                baseSlamChance = RaidZoglinConfig.MultiGroundSlam.BASE_CHANCE_LOW_HEALTH;
            } else {
                baseSlamChance = RaidZoglinConfig.MultiGroundSlam.BASE_CHANCE_NORMAL;
            }

            // Variable chance based on mode
            if (zoglin.isBerserkerMode) {
                baseSlamChance *= RaidZoglinConfig.MultiGroundSlam.BERSERKER_MULTIPLIER;
            } else if (zoglin.isEnraged) {
                // Base chances are picked by health and then scaled. For example, a base of 0.2
                // while enraged becomes 0.25, and MAX_CHANCE_CAP limits the result whichever
                // multiplier was used.
                baseSlamChance *= 1.25f;
            }

            return zoglin.f_19796_.nextFloat() < Math.min(baseSlamChance, RaidZoglinConfig.MultiGroundSlam.MAX_CHANCE_CAP);
        }

        @Override
        public boolean m_8045_() {
            if (!zoglin.canStartSpecialAbility(this)) return false;

            if (sequenceStarted) {
                // The same 20-tick minimum as the charge. If the target was not a player at start,
                // no state was registered, so the goal lasts exactly that grace period.
                return isSlamSequenceActive() || (zoglin.f_19797_ - startTick < 20);
            }

            if (zoglin.m_5448_() == null || !zoglin.m_5448_().m_6084_()) {
                return false;
            }

            double distance = zoglin.m_20280_(zoglin.m_5448_());
            return distance <= RaidZoglinConfig.MultiGroundSlam.MAX_TARGET_DISTANCE_SQR; // 18 blocks max for continuation
        }

        @Override
        public void m_8056_() {
            zoglin.setActiveSpecialGoal(this);
            sequenceStarted = true;
            startTick = zoglin.f_19797_;
            startSlamSequence();

            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleRing(serverLevel, zoglin.m_20182_(), ParticleTypes.f_123756_, 3f, 12, 0.5);
            }
        }

        @Override
        public void m_8037_() {
        }

        @Override
        public void m_8041_() {
            zoglin.clearActiveSpecialGoal(this);
            sequenceStarted = false;
            slamPosition = null;

            int baseCooldown = RaidZoglinConfig.MultiGroundSlam.BASE_COOLDOWN_TICKS;
            if (zoglin.isBerserkerMode) {
                zoglin.multiSlamCooldown = baseCooldown / RaidZoglinConfig.MultiGroundSlam.BERSERKER_COOLDOWN_DIVISOR;
            } else if (zoglin.isEnraged) {
                zoglin.multiSlamCooldown = baseCooldown / RaidZoglinConfig.MultiGroundSlam.ENRAGED_COOLDOWN_DIVISOR;
            } else {
                zoglin.multiSlamCooldown = baseCooldown;
            }

            zoglin.globalSpecialAbilityCooldown = RaidZoglinConfig.GLOBAL_SPECIAL_ABILITY_COOLDOWN;
        }

        private void startSlamSequence() {
            LivingEntity targetEntity = zoglin.m_5448_();
            // Only player targets get a registered state, because the sequence map is keyed by
            // player UUID.
            if (targetEntity instanceof Player target) {
                UUID playerUUID = target.m_142081_();

                if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                    FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
                }

                FamiliarZoglin.RaidZoglinSlamSequenceState state =
                        new FamiliarZoglin.RaidZoglinSlamSequenceState(zoglin, slamPosition);

                FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("raidZoglinSlam", state);
            }
        }

        private boolean isSlamSequenceActive() {
            LivingEntity targetEntity = zoglin.m_5448_();
            if (targetEntity instanceof Player target) {
                UUID playerUUID = target.m_142081_();

                if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                    return false;
                }

                Object state = FamiliarSequenceProcessor.activeSequences.get(playerUUID).get("raidZoglinSlam");
                if (state instanceof FamiliarZoglin.RaidZoglinSlamSequenceState slamState) {
                    return !slamState.isComplete();
                }
            }
            return false;
        }

        // Whether a slam sequence is currently running
        public boolean isSlamming() {
            return sequenceStarted && isSlamSequenceActive();
        }
    }

    private static class TripleChargeGoal extends Goal {
        /**
         * Burst of three charges that this goal performs itself from its tick method. It needs
         * berserker mode and does not start, or stops, while a RaidChargeGoal sequence is active
         * for the same player.
         */
        private final RaidZoglinEntity zoglin;
        private int chargesExecuted = 0;
        private int chargeCooldown = 0;
        private Vec3 targetPosition;
        private boolean executing = false;

        /**
         * Three charges, 25 idle ticks apart.
         */
        private static final int MAX_CHARGES = 3;
        private static final int CHARGE_INTERVAL = 25;

        TripleChargeGoal(RaidZoglinEntity zoglin) {
            this.zoglin = zoglin;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.TARGET, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (executing) {
                return zoglin.canStartSpecialAbility(this);
            }

            if (!zoglin.canStartSpecialAbility(this)) return false;
            if (!zoglin.isBerserkerMode) return false;
            if (zoglin.tripleChargeCooldown > 0) return false;
            if (zoglin.globalSpecialAbilityCooldown > 0) return false;
            if (zoglin.m_5448_() == null) return false;
            if (isAnyChargeSequenceActive()) return false;

            double distance = zoglin.m_20280_(zoglin.m_5448_());
            // 16.0 is 4 blocks squared, the lower bound; MAX_ACTIVATION_DISTANCE_SQR is the upper
            // bound.
            if (distance < 16.0 || distance > RaidZoglinConfig.TripleCharge.MAX_ACTIVATION_DISTANCE_SQR) return false; // 4-20 blocks range

            float baseTripleChance = RaidZoglinConfig.TripleCharge.BASE_CHANCE;
            // The berserker check above has already passed, so the multiplier is applied on every
            // evaluation that reaches this line.
            if (zoglin.isBerserkerMode) baseTripleChance *= RaidZoglinConfig.TripleCharge.BERSERKER_MULTIPLIER;

            return zoglin.f_19796_.nextFloat() < Math.min(baseTripleChance, RaidZoglinConfig.TripleCharge.MAX_CHANCE_CAP);
        }

        @Override
        public boolean m_8045_() {
            if (!zoglin.canStartSpecialAbility(this)) return false;
            if (isAnyChargeSequenceActive()) return false;
            // Ends the run once three charges are done or the tick method has cleared executing.
            if (!executing || chargesExecuted >= MAX_CHARGES) return false;
            if (zoglin.m_5448_() == null || !zoglin.m_5448_().m_6084_()) return false;

            double distance = zoglin.m_20280_(zoglin.m_5448_());
            return distance <= RaidZoglinConfig.TripleCharge.MAX_TARGET_DISTANCE_SQR;
        }

        @Override
        public void m_8056_() {
            zoglin.setActiveSpecialGoal(this);
            executing = true;
            chargesExecuted = 0;
            chargeCooldown = 0;
        }

        @Override
        public void m_8037_() {
            // Timing from the first tick t: charge at t, 25 ticks of countdown, charge at t+26,
            // then at t+52; chargesExecuted then equals 3 and the next continuation check stops
            // the goal.
            if (chargeCooldown > 0) {
                chargeCooldown--;
                return;
            }

            if (chargesExecuted < MAX_CHARGES && zoglin.m_5448_() != null) {
                executeCharge();
                chargesExecuted++;
                chargeCooldown = CHARGE_INTERVAL;
            } else {
                executing = false;
            }
        }

        private void executeCharge() {
            LivingEntity target = zoglin.m_5448_();
            if (target == null) return;

            targetPosition = target.m_20182_();
            Vec3 chargeDirection = targetPosition.m_82546_(zoglin.m_20182_()).m_82541_();

            // A speed of 2.0 along the full unit direction, so a target above or below the boss
            // also tilts the charge vertically.
            Vec3 chargeVelocity = chargeDirection.m_82490_(2.0);
            zoglin.m_20256_(chargeVelocity);
            zoglin.f_19864_ = true;

            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleLine(serverLevel, zoglin.m_20182_().m_82520_(0, RaidZoglinConfig.TripleCharge.CHARGE_PARTICLE_Y_OFFSET, 0), zoglin.m_20182_().m_82549_(chargeDirection.m_82490_(RaidZoglinConfig.TripleCharge.CHARGE_PARTICLE_LINE_LENGTH)).m_82520_(0, RaidZoglinConfig.TripleCharge.CHARGE_PARTICLE_Y_OFFSET, 0), ParticleTypes.f_123745_, RaidZoglinConfig.TripleCharge.CHARGE_PARTICLE_COUNT);
                // chargesExecuted is still 0, 1 or 2 when this runs, so the pitch rises by one
                // increment with each charge of the burst.
                zoglin.f_19853_.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                        SoundEvents.f_12593_, SoundSource.HOSTILE, RaidZoglinConfig.TripleCharge.CHARGE_SOUND_VOLUME, RaidZoglinConfig.TripleCharge.CHARGE_SOUND_PITCH_BASE + (chargesExecuted * RaidZoglinConfig.TripleCharge.CHARGE_SOUND_PITCH_INCREMENT));
            }
        }

        @Override
        public void m_8041_() {
            zoglin.clearActiveSpecialGoal(this);
            executing = false;
            chargesExecuted = 0;
            chargeCooldown = 0;
            targetPosition = null;
            // The cooldown is fixed, with no berserker or rage shortening, unlike the other
            // abilities.
            zoglin.tripleChargeCooldown = RaidZoglinConfig.TripleCharge.COOLDOWN_TICKS;
            zoglin.globalSpecialAbilityCooldown = RaidZoglinConfig.GLOBAL_SPECIAL_ABILITY_COOLDOWN;
        }

        private boolean isAnyChargeSequenceActive() {
            LivingEntity targetEntity = zoglin.m_5448_();
            if (targetEntity instanceof Player target) {
                UUID playerUUID = target.m_142081_();

                if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                    return false;
                }

                // Only the RaidChargeGoal entry is checked; the player's slam, stare or projectile
                // entries do not block this goal.
                Object chargeState = FamiliarSequenceProcessor.activeSequences.get(playerUUID).get("raidZoglinCharge");
                if (chargeState instanceof FamiliarZoglin.RaidZoglinChargeSequenceState state) {
                    return !state.isComplete();
                }
            }
            return false;
        }
    }

    private static class EnhancedBerserkerGoal extends Goal {
        /**
         * Timed berserker state that raises speed and damage, fires up to five rapid charges and
         * pulses area damage. It does not check globalSpecialAbilityCooldown, and
         * forceSpecialAttack zeroes its cooldown at low health.
         */
        private final RaidZoglinEntity zoglin;
        private int berserkerTicks = 0;
        private int chargeComboCount = 0;
        private int chargeComboDelay = 0;

        private static final int BERSERKER_DURATION = 200;
        private static final int MAX_CHARGE_COMBO = 5;

        public EnhancedBerserkerGoal(RaidZoglinEntity zoglin) {
            this.zoglin = zoglin;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.TARGET, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            if (!zoglin.canStartSpecialAbility(this)) return false;
            if (zoglin.enhancedBerserkerCooldown > 0) return false;

            int playerCount = zoglin.f_19853_.m_6443_(Player.class,
                    zoglin.m_142469_().m_82400_(16.0),
                    LivingEntity::m_6084_).size();

            float healthPercent = zoglin.m_21223_() / zoglin.m_21233_();

            // Two independent rolls: a health roll that is possible only below half health, and a
            // player-count roll. For example, at 40% health while enraged, 0.30 × 1.4 = 0.42 stays
            // under the 0.70 cap.
            float healthChance = healthPercent < 0.50f ? 0.30f : 0.0f;
            float playerChance = playerCount >= 2 ? RaidZoglinConfig.EnhancedBerserker.BASE_PLAYER_CHANCE_MULTI : RaidZoglinConfig.EnhancedBerserker.BASE_PLAYER_CHANCE_SINGLE;

            if (zoglin.isBerserkerMode) {
                healthChance *= RaidZoglinConfig.EnhancedBerserker.BERSERKER_HEALTH_MULTIPLIER;
                playerChance *= RaidZoglinConfig.EnhancedBerserker.BERSERKER_PLAYER_MULTIPLIER;
            } else if (zoglin.isEnraged) {
                healthChance *= 1.4f;
                playerChance *= 1.4f;
            }

            return (healthChance > 0.0f && zoglin.f_19796_.nextFloat() < Math.min(healthChance, 0.70f)) ||
                    (playerChance > 0.0f && zoglin.f_19796_.nextFloat() < Math.min(playerChance, 0.60f));
        }

        @Override
        public boolean m_8045_() {
            if (!zoglin.canStartSpecialAbility(this)) return false;
            // Ends after berserkerTicks runs out, on the boss's death, or when anything clears
            // isBerserkerMode.
            return berserkerTicks > 0 && zoglin.m_6084_() && zoglin.isBerserkerMode;
        }

        @Override
        public void m_8056_() {
            zoglin.setActiveSpecialGoal(this);
            berserkerTicks = BERSERKER_DURATION;
            chargeComboCount = 0;
            chargeComboDelay = 0;

            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleRing(serverLevel, zoglin.m_20182_(), ParticleTypes.f_123745_, 8f, 24, 1.0);
                zoglin.f_19853_.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(), SoundEvents.f_11894_, SoundSource.HOSTILE, 2.5F, 0.4F);
            }

            // Absolute values replace speed and damage; the stop method writes the normal ones
            // back instead of undoing a multiplier.
            zoglin.m_21051_(Attributes.f_22279_).m_22100_(RaidZoglinConfig.EnhancedBerserker.BERSERKER_MOVEMENT_SPEED);
            zoglin.m_21051_(Attributes.f_22281_).m_22100_(RaidZoglinConfig.EnhancedBerserker.BERSERKER_ATTACK_DAMAGE);
            zoglin.isBerserkerMode = true;
        }

        @Override
        public void m_8037_() {
            berserkerTicks--;

            if (chargeComboDelay > 0) {
                chargeComboDelay--;
            } else if (chargeComboCount < MAX_CHARGE_COMBO && zoglin.m_5448_() != null) {
                executeRapidCharge();
                chargeComboCount++;
                chargeComboDelay = RaidZoglinConfig.EnhancedBerserker.CHARGE_COMBO_DELAY_TICKS;
            }

            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                if (zoglin.f_19797_ % 15 == 0) {
                    EffectCreationFactory.createParticleExplosion(serverLevel, zoglin.m_20182_().m_82520_(0, RaidZoglinConfig.EnhancedBerserker.BERSERKER_PARTICLE_Y_OFFSET, 0), ParticleTypes.f_123745_, RaidZoglinConfig.EnhancedBerserker.BERSERKER_PARTICLE_COUNT);
                }

                // Area damage every 20 ticks (1 second)
                if (zoglin.f_19797_ % RaidZoglinConfig.EnhancedBerserker.AREA_DAMAGE_INTERVAL == 0) {
                    // Every living entity in range except the boss and its summons is hit, not
                    // only players. Each is pushed outward by AREA_KNOCKBACK_STRENGTH with
                    // AREA_KNOCKBACK_Y added upward.
                    List<LivingEntity> nearbyEntities = zoglin.f_19853_.m_6443_(LivingEntity.class,
                                    zoglin.m_142469_().m_82400_(RaidZoglinConfig.EnhancedBerserker.AREA_DAMAGE_RADIUS),
                                    candidate -> candidate != zoglin && candidate.m_6084_() &&
                                            !(candidate instanceof ZoglinSummonEntity));

                    for (LivingEntity entity : nearbyEntities) {
                        entity.m_6469_(DamageSource.m_19370_(zoglin), RaidZoglinConfig.EnhancedBerserker.AREA_DAMAGE_AMOUNT);
                        Vec3 direction = entity.m_20182_().m_82546_(zoglin.m_20182_()).m_82541_();
                        entity.m_20256_(direction.m_82490_(RaidZoglinConfig.EnhancedBerserker.AREA_KNOCKBACK_STRENGTH).m_82520_(0, RaidZoglinConfig.EnhancedBerserker.AREA_KNOCKBACK_Y, 0));
                        entity.f_19864_ = true;
                    }

                    EffectCreationFactory.createParticleRing(serverLevel, zoglin.m_20182_(), ParticleTypes.f_123756_, 6.0f, 16, 0.5);
                }
            }
        }

        private void executeRapidCharge() {
            if (zoglin.m_5448_() == null || !zoglin.m_5448_().m_6084_()) return;

            double distance = zoglin.m_20280_(zoglin.m_5448_());
            // 36 and 625 are 6 and 25 blocks squared; outside that band the call does nothing.
            if (distance < 36.0 || distance > 625.0) return;

            Vec3 targetPos = zoglin.m_5448_().m_20182_();
            Vec3 chargeDirection = targetPos.m_82546_(zoglin.m_20182_()).m_82541_();

            Vec3 chargeVelocity = chargeDirection.m_82490_(2.0);
            zoglin.m_20256_(chargeVelocity);
            zoglin.f_19864_ = true;

            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleLine(serverLevel, zoglin.m_20182_().m_82520_(0, RaidZoglinConfig.EnhancedBerserker.CHARGE_PARTICLE_Y_OFFSET, 0), zoglin.m_20182_().m_82549_(chargeDirection.m_82490_(RaidZoglinConfig.EnhancedBerserker.CHARGE_PARTICLE_LINE_LENGTH)).m_82520_(0, RaidZoglinConfig.EnhancedBerserker.CHARGE_PARTICLE_Y_OFFSET, 0), ParticleTypes.f_123745_, RaidZoglinConfig.EnhancedBerserker.CHARGE_PARTICLE_COUNT);
                zoglin.f_19853_.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(), SoundEvents.f_12593_, SoundSource.HOSTILE, 1.2F, 1.0F);
            }
        }

        @Override
        public void m_8041_() {
            zoglin.clearActiveSpecialGoal(this);
            zoglin.m_21051_(Attributes.f_22279_).m_22100_(RaidZoglinConfig.EnhancedBerserker.NORMAL_MOVEMENT_SPEED);
            zoglin.m_21051_(Attributes.f_22281_).m_22100_(RaidZoglinConfig.EnhancedBerserker.NORMAL_ATTACK_DAMAGE);
            zoglin.isBerserkerMode = false;
            chargeComboCount = 0;
            chargeComboDelay = 0;
            // The stop method sets the berserker cooldown but not the global one.
            zoglin.enhancedBerserkerCooldown = RaidZoglinConfig.EnhancedBerserker.COOLDOWN_TICKS;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }
    }

    private static class SummoningPhaseGoal extends Goal {
        /**
         * Drives the once-per-life summoning phase by handing every tick to processSummoningPhase.
         * The phase flags, not this goal's state, are the source of truth, so a boss loaded
         * mid-phase resumes at once.
         */
        private final RaidZoglinEntity zoglin;

        public SummoningPhaseGoal(RaidZoglinEntity zoglin) {
            this.zoglin = zoglin;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            if (zoglin.f_19853_.f_46443_) return false;

            // An active phase, for example one restored from NBT, restarts this goal without the
            // health and slot checks.
            if (zoglin.summoningPhaseActive) return true;

            if (zoglin.summoningPhaseTriggered) return false;

            // The phase starts only below ACTIVATION_HEALTH_THRESHOLD of maximum health and only
            // if no other special goal holds the slot.
            if (zoglin.m_21223_() >= zoglin.m_21233_() * RaidZoglinConfig.ZoglinSummoningPhase.ACTIVATION_HEALTH_THRESHOLD) return false;

            return zoglin.canStartSpecialAbility(this);
        }

        @Override
        public boolean m_8045_() {
            return zoglin.summoningPhaseActive;
        }

        @Override
        public void m_8056_() {
            zoglin.setActiveSpecialGoal(this);
            // When resuming a loaded phase, startSummoningPhase is skipped so the saved wave and
            // step counters are kept.
            if (!zoglin.summoningPhaseActive) {
                zoglin.startSummoningPhase();
            }
        }

        @Override
        public void m_8037_() {
            zoglin.processSummoningPhase();
        }

        @Override
        public void m_8041_() {
            zoglin.clearActiveSpecialGoal(this);
        }

        @Override
        public boolean m_183429_() {
            return true;
        }
    }

    private static class EnhancedIntimidatingStareGoal extends Goal {
        /**
         * Picks a random alive player within a 20-block box, who need not be the current target,
         * and registers a RaidZoglinStareSequenceState under "raidZoglinStare". It claims only the
         * look flag, so movement goals can still run.
         */
        private final RaidZoglinEntity zoglin;
        private Player targetPlayer;
        private boolean sequenceStarted = false;

        public EnhancedIntimidatingStareGoal(RaidZoglinEntity zoglin) {
            this.zoglin = zoglin;
            this.m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (sequenceStarted) {
                return zoglin.canStartSpecialAbility(this);
            }

            if (!zoglin.canStartSpecialAbility(this)) return false;
            if (zoglin.intimidatingStareCooldown > 0) return false;
            if (zoglin.globalSpecialAbilityCooldown > 0) return false;

            List<Player> nearbyPlayers = zoglin.f_19853_.m_6443_(Player.class,
                    zoglin.m_142469_().m_82400_(20.0),
                    LivingEntity::m_6084_);

            if (nearbyPlayers.isEmpty()) return false;

            targetPlayer = nearbyPlayers.get(zoglin.f_19796_.nextInt(nearbyPlayers.size()));
            double distance = zoglin.m_20280_(targetPlayer);

            // Variable chance based on distance
            float baseStareChance;
            // Chance bands by squared distance: between MIN and MAX uses the optimal chance,
            // closer uses the close chance, farther uses the far chance; then a multiplier
            // applies, capped at 0.50.
            if (distance >= RaidZoglinConfig.IntimidatingStare.MIN_DISTANCE_SQR && distance <= RaidZoglinConfig.IntimidatingStare.MAX_DISTANCE_SQR) {
                baseStareChance = RaidZoglinConfig.IntimidatingStare.BASE_CHANCE_OPTIMAL;
            } else if (distance < RaidZoglinConfig.IntimidatingStare.MIN_DISTANCE_SQR) {
                baseStareChance = RaidZoglinConfig.IntimidatingStare.BASE_CHANCE_CLOSE;
            } else {
                baseStareChance = RaidZoglinConfig.IntimidatingStare.BASE_CHANCE_FAR;
            }

            if (zoglin.isBerserkerMode) {
                baseStareChance *= RaidZoglinConfig.IntimidatingStare.BERSERKER_MULTIPLIER;
            } else if (zoglin.isEnraged) {
                baseStareChance *= 1.3f;
            }

            return zoglin.f_19796_.nextFloat() < Math.min(baseStareChance, 0.50f);
        }

        @Override
        public boolean m_8045_() {
            if (!zoglin.canStartSpecialAbility(this)) return false;

            if (sequenceStarted) {
                // Once started, the goal follows only the sequence state, with no 20-tick grace,
                // so a missing or finished state stops it on the next check.
                return isSequenceActive();
            }

            if (targetPlayer == null || !targetPlayer.m_6084_()) {
                return false;
            }

            double distance = zoglin.m_20280_(targetPlayer);
            return distance <= 625.0;
        }

        @Override
        public void m_8056_() {
            zoglin.setActiveSpecialGoal(this);
            sequenceStarted = true;
            startStareSequence();

            if (zoglin.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleRing(serverLevel, zoglin.m_20182_().m_82520_(0, RaidZoglinConfig.IntimidatingStare.STARE_PARTICLE_Y_OFFSET, 0), ParticleTypes.f_123745_, RaidZoglinConfig.IntimidatingStare.STARE_PARTICLE_RADIUS, RaidZoglinConfig.IntimidatingStare.STARE_PARTICLE_COUNT, 0.2);
                zoglin.f_19853_.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(), SoundEvents.f_12404_, SoundSource.HOSTILE, 2.0F, 0.5F);
            }
        }

        @Override
        public void m_8037_() {
        }

        @Override
        public void m_8041_() {
            zoglin.clearActiveSpecialGoal(this);
            sequenceStarted = false;
            targetPlayer = null;
            zoglin.m_21051_(Attributes.f_22279_).m_22100_(RaidZoglinConfig.IntimidatingStare.NORMAL_MOVEMENT_SPEED);

            int baseCooldown = RaidZoglinConfig.IntimidatingStare.BASE_COOLDOWN_TICKS;
            if (zoglin.isBerserkerMode) {
                // Berserker divides the cooldown by 3 and rage by 2; for example, 300 becomes 100
                // or 150.
                zoglin.intimidatingStareCooldown = baseCooldown / 3;
            } else if (zoglin.isEnraged) {
                zoglin.intimidatingStareCooldown = baseCooldown / 2;
            } else {
                zoglin.intimidatingStareCooldown = baseCooldown;
            }

            zoglin.globalSpecialAbilityCooldown = RaidZoglinConfig.GLOBAL_SPECIAL_ABILITY_COOLDOWN;
        }

        private void startStareSequence() {
            UUID playerUUID = targetPlayer.m_142081_();

            if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
            }

            FamiliarZoglin.RaidZoglinStareSequenceState state =
                    new FamiliarZoglin.RaidZoglinStareSequenceState(zoglin, targetPlayer);

            FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("raidZoglinStare", state);
        }

        private boolean isSequenceActive() {
            if (targetPlayer == null) return false;

            UUID playerUUID = targetPlayer.m_142081_();
            if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                return false;
            }

            Object state = FamiliarSequenceProcessor.activeSequences.get(playerUUID).get("raidZoglinStare");
            if (state instanceof FamiliarZoglin.RaidZoglinStareSequenceState stareState) {
                return !stareState.isComplete();
            }

            return false;
        }
    }

    private static class EnhancedHurtByTargetGoal extends HurtByTargetGoal {
        /**
         * Retaliation targeting that ignores hits from the boss's own summons.
         */
        private final RaidZoglinEntity raidZoglin;

        public EnhancedHurtByTargetGoal(RaidZoglinEntity zoglin) {
            super(zoglin);
            this.raidZoglin = zoglin;
        }

        @Override
        public boolean m_8036_() {
            // Only the entity returned by m_142581_ is checked; when it is a summon the goal does
            // not start, so summons cannot draw the boss away from players.
            LivingEntity attacker = raidZoglin.m_142581_();

            if (attacker instanceof ZoglinSummonEntity) {
                return false;
            }

            return super.m_8036_();
        }

        @Override
        public void m_8056_() {
            super.m_8056_();

            if (raidZoglin.f_19853_ instanceof ServerLevel serverLevel) {
                EffectCreationFactory.createParticleRing(serverLevel, raidZoglin.m_20182_(), ParticleTypes.f_123745_, 2f, 8, 0.2);
            }
        }
    }

    private static class PriorityTargetGoal extends TargetGoal {
        /**
         * Fallback targeting used only when the boss has no target.
         */
        private final TargetingConditions targetConditions = TargetingConditions.m_148352_();

        public PriorityTargetGoal(RaidZoglinEntity zoglin) {
            super(zoglin, false);
        }

        @Override
        public boolean m_8036_() {
            if (this.f_26135_.m_5448_() != null) {
                return false;
            }

            List<Player> nearbyPlayers = this.f_26135_.f_19853_.m_6443_(Player.class,
                    this.f_26135_.m_142469_().m_82400_(20.0),
                    LivingEntity::m_6084_);

            if (nearbyPlayers.isEmpty()) {
                return false;
            }

            // Picks the nearest alive player by squared distance within a 20-block box and assigns
            // the target here, then returns true.
            Player closestPlayer = nearbyPlayers.stream()
                    .min((p1, p2) -> Double.compare(
                            this.f_26135_.m_20280_(p1),
                            this.f_26135_.m_20280_(p2)
                    ))
                    .orElse(null);

            this.f_26135_.m_6710_(closestPlayer);
            return true;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = this.f_26135_.m_5448_();
            // 400 is 20 blocks squared, matching the search range.
            return target != null &&
                    target.m_6084_() &&
                    this.f_26135_.m_20280_(target) < 400.0;
        }
    }

    private static class RaidProjectileGoal extends Goal {
        /**
         * Ranged attack carried out by a RaidZoglinProjectileSequenceState under
         * "raidZoglinProjectile"; this goal holds the slot while that sequence runs against a
         * player target in range.
         */
        private final RaidZoglinEntity zoglin;
        private boolean sequenceStarted = false;

        public RaidProjectileGoal(RaidZoglinEntity zoglin) {
            this.zoglin = zoglin;
            this.m_7021_(EnumSet.of(Flag.LOOK, Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (!zoglin.canStartSpecialAbility(this)) {
                return false;
            }

            if (zoglin.raidProjectileCooldown > 0) {
                return false;
            }

            if (zoglin.globalSpecialAbilityCooldown > 0) {
                return false;
            }

            LivingEntity targetEntity = zoglin.m_5448_();
            if (targetEntity instanceof Player target && target.m_6084_()) {
                double distance = zoglin.m_20280_(target);
                if (distance > RaidZoglinConfig.RaidProjectile.MAX_DISTANCE_SQR) return false; // 25 blocks max

                float baseChance = RaidZoglinConfig.RaidProjectile.BASE_CHANCE;
                return zoglin.f_19796_.nextFloat() < baseChance;
            }

            return false;
        }

        @Override
        public boolean m_8045_() {
            if (!zoglin.canStartSpecialAbility(this)) {
                return false;
            }

            // If the start did not register a state because the target was not a player,
            // sequenceStarted stays false and the goal stops at once, still applying its
            // cooldowns.
            if (sequenceStarted) {
                LivingEntity targetEntity = zoglin.m_5448_();
                if (targetEntity instanceof Player target) {
                    return target.m_6084_() && zoglin.m_20280_(target) <= RaidZoglinConfig.RaidProjectile.MAX_DISTANCE_SQR && isProjectileSequenceActive();
                }
            }

            return false;
        }

        private boolean isProjectileSequenceActive() {
            LivingEntity targetEntity = zoglin.m_5448_();
            if (targetEntity instanceof Player target) {
                UUID playerUUID = target.m_142081_();

                if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                    return false;
                }

                Object state = FamiliarSequenceProcessor.activeSequences.get(playerUUID).get("raidZoglinProjectile");
                if (state instanceof FamiliarZoglin.RaidZoglinProjectileSequenceState projectileState) {
                    return !projectileState.isComplete();
                }
            }
            return false;
        }

        @Override
        public void m_8056_() {
            zoglin.setActiveSpecialGoal(this);

            LivingEntity targetEntity = zoglin.m_5448_();
            if (targetEntity instanceof Player target) {
                UUID playerUUID = target.m_142081_();

                if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
                    FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
                }

                FamiliarZoglin.RaidZoglinProjectileSequenceState state =
                        new FamiliarZoglin.RaidZoglinProjectileSequenceState(zoglin, target);

                FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("raidZoglinProjectile", state);
                sequenceStarted = true;
            }
        }

        @Override
        public void m_8037_() {
        }

        @Override
        public void m_8041_() {
            zoglin.clearActiveSpecialGoal(this);
            sequenceStarted = false;
            zoglin.raidProjectileCooldown = RaidZoglinConfig.RaidProjectile.COOLDOWN_TICKS;
            // Uses the projectile's own global cooldown value instead of the shared
            // GLOBAL_SPECIAL_ABILITY_COOLDOWN.
            zoglin.globalSpecialAbilityCooldown = RaidZoglinConfig.RaidProjectile.GLOBAL_COOLDOWN_TICKS;
        }
    }
}
