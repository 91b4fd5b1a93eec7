/*
 * Runs a raid boss built on an iron golem. Each tick the golem updates its counters, checks
 * whether it is stuck, sets speed and follow range from its health band, re-picks a nearer target
 * every 20 ticks and, when an owner UUID is known, feeds the owner's boss encounter through
 * WorldBossEncounter with BOSS_CONFIG. Combat is split between a melee goal and the nested
 * ChargeSlamGoal, which winds up, locks onto the target's position, dashes there and slams an
 * area. The two share the golem's package-visible fields: the hurt and melee overrides feed the
 * counters the goal reads, and the goal writes chargeAttemptCooldown and the chain counters.
 * setOwner, or a UUID already in persistent data, must come before the encounter logic does
 * anything.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.bosses;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;

/**
 * The golem keeps one ChargeSlamGoal in chargeGoal. Several outer methods read its prep and
 * charging fields directly, so those two fields decide whether a charge counts as active for stuck
 * handling, target reassessment and isCharging.
 */
public class IronGolemRaidEntity extends IronGolem {
    /**
     * Shared by every instance. The phase thresholds 0.75, 0.5 and 0.25 match the health bands
     * used by updateBerserkState, ChargeSlamGoal and its speed resets. Changing one set without
     * the others makes the bar's phase text disagree with how the golem behaves.
     */
    private static final WorldBossEncounter.SingleBossConfig BOSS_CONFIG = new WorldBossEncounter.SingleBossConfig(
        "iron_golem_raid",
        new WorldBossEncounter.BossBarConfig.Builder("Village Champion")
            .baseColor(BossEvent.BossBarColor.GREEN)
            .addPhase(0.75f, BossEvent.BossBarColor.YELLOW, " - Enraged!")
            .addPhase(0.5f, BossEvent.BossBarColor.RED, " - Desperate!")
            .addPhase(0.25f, BossEvent.BossBarColor.RED, " - BERSERK!")
            .build(),
        400f,
        0.0,
        128.0,
        false,
        false,
        null,
        null
    );

    /**
     * Set by the goal after a charge that is not part of a chain, above 25% health. The outer tick
     * lowers it by one per call, so 100 means 100 ticks before a chance-based charge can start
     * again.
     */
    private static final int BASE_COOLDOWN_TICKS = 100; // 5 seconds normal
    /**
     * Used in place of BASE_COOLDOWN_TICKS by end() and by the goal's stop method when health is
     * at or below 25%.
     */
    private static final int BERSERK_COOLDOWN_TICKS = 20; // 1 second at berserk
    private static final int SLAM_PARTICLES = 25;
    /**
     * Passed as the first numeric argument of EffectCreationFactory.createBlockBreakEffect, which
     * slam() calls around the golem's block position.
     */
    private static final int CRACK_RADIUS = 5;
    /**
     * Dealt once to each living entity in the slam box. It does not change with the health phase.
     */
    private static final float SLAM_DAMAGE = 5f;
    /**
     * Added on every side of the golem's one-block cell in slam(), so victims are found in a box
     * about 7 blocks across. It also scales the impact particle spread (3 × 0.7 = 2.1).
     */
    private static final double SLAM_RADIUS = 3;

    /**
     * Ticks left before a chance-based charge may start; 0 means ready. The goal sets it, the
     * outer tick counts it down, and the stuck and no-attack recoveries force it back to 0. The
     * kiting and long-chase triggers ignore it.
     */
    private int chargeAttemptCooldown = 0;
    private int meleeAttackCount = 0;
    /**
     * Counts up by one each tick and is set back to 0 by the goal's end().
     */
    private int ticksSinceLastCharge = 0;
    private ChargeSlamGoal chargeGoal;

    /**
     * Raised by the hurt override when a hit lands within KITING_TIME_WINDOW of the previous one,
     * and set to 1 after a longer gap. A landed melee hit or a kiting-triggered charge clears it.
     * The goal turns it into a charge chance of 0.5% per counted hit.
     */
    private int consecutiveDamageTaken = 0; // Track how many times boss was hit in a row
    /**
     * Counts up each tick and is set to 0 whenever a melee hit lands.
     */
    private int ticksSinceLastDamageDealt = 0; // Track time since boss hit a player
    /**
     * Level time of the last damage the inherited handler accepted. Because it starts at 0, the
     * first hit always counts as 1.
     */
    private long lastDamageTime = 0; // When boss last took damage
    private static final int KITING_TIME_WINDOW = 100; // 5 seconds to track kiting behavior

    // Add tracking for chase duration
    private final LivingEntity lastTarget = null;
    /**
     * Compared with MAX_CHASE_TIME by the charge goal. It is set back to 0 after a landed melee
     * hit and when that comparison starts a charge.
     */
    private int ticksChasingTarget = 0;
    private static final int MAX_CHASE_TIME = 100; // 5 seconds max chase time

    // Chain charge system for berserk mode
    private int consecutiveCharges = 0;
    /**
     * Number of charges allowed in one berserk chain. The first charge of a chain uses berserk
     * timing and the later ones use the shorter chain timing, because chain timing needs
     * consecutiveCharges above 0.
     */
    private static final int MAX_CHAIN_CHARGES = 3;
    /**
     * Cooldown applied once a chain finishes: 200 ticks, twice BASE_COOLDOWN_TICKS.
     */
    private static final int CHAIN_COOLDOWN_TICKS = 200; // 10 seconds cooldown after chain
    /**
     * True from the moment a berserk-band charge is triggered until its chain closes. While it is
     * set and health stays at or below 25%, the start check resumes the chain without its
     * distance, cooldown or chance checks.
     */
    private boolean isChainCharging = false;

    // Anti-freeze mechanism
    private int stuckTimer = 0;
    /**
     * Anchor point for stuck detection. It only moves when the golem has travelled far enough or
     * is meant to stand still, so slow creeping adds up as distance from the anchor instead of
     * being measured tick by tick.
     */
    private Vec3 lastPosition = Vec3.f_82478_;
    /**
     * Ticks since the last landed melee hit. Once it passes 100 while a target exists,
     * detectAndHandleStuckState clears the charge cooldown.
     */
    private int ticksSinceLastAttack = 0;

    /**
     * UUID of the owning player. It is cached here and mirrored under the "boss_owner" key of the
     * persistent data so getOwner can restore it after loading.
     */
    private UUID ownerUUID;

    /**
     * Only when the level's f_46443_ flag is false does the golem get a TextComponent name from
     * randomName(), followed by the two setup calls after it.
     */
    public IronGolemRaidEntity(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        if (!level.f_46443_) {
            m_6593_(new TextComponent(randomName()));
            m_20340_(true);
            m_6210_();
        }
    }

    /**
     * Activates the boss encounter for the owning player
     */
    public void initializeBossEncounter() {
        // Reads the field directly rather than calling getOwner, so a UUID held only in persistent
        // data is not picked up here. The owner must also be found through the server's player
        // lookup, or nothing is activated.
        if (!f_19853_.f_46443_ && ownerUUID != null) {
            Player owner = f_19853_.m_142572_().m_6846_().m_11259_(ownerUUID);
            if (owner != null && f_19853_ instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                WorldBossEncounter.activateSingleBoss(this, owner, serverLevel, BOSS_CONFIG);
            }
        }
    }

    /**
     * Builds the attribute set for this entity type. updateBerserkState later overwrites the speed
     * and follow-range base values every tick, starting from the same 0.28 and 48.0 given here.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 400.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 4.0)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22282_, 0.5)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22265_();
    }

    /**
     * Both goal lists are reset before the boss's own goals are added. Priority 0 puts
     * ChargeSlamGoal ahead of melee at 1. Because the charge goal claims the MOVE, LOOK and TARGET
     * flags, the lower-priority melee and look goals cannot run beside it while it is active.
     */
    @Override
    protected void m_8099_() {
        f_21345_.m_148096_();
        f_21346_.m_148096_();

        chargeGoal = new ChargeSlamGoal(this);
        f_21345_.m_25352_(0, chargeGoal);
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Players and five raider types are valid targets here. reassessTarget uses the same set
        // when the golem has no live target.
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, true, false,
                entity -> entity instanceof Player
                        || entity instanceof Pillager
                        || entity instanceof Vindicator
                        || entity instanceof Evoker
                        || entity instanceof Ravager
                        || entity instanceof Witch));
    }

    /**
     * Runs once per tick after the inherited logic. The order is: counters, stuck recovery (which
     * may clear the cooldown that was just lowered), the health-band update, a target check every
     * 20 ticks, and finally encounter processing for the owner.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Decrement cooldowns
        if (chargeAttemptCooldown > 0) {
            chargeAttemptCooldown--;
        }
        ticksSinceLastCharge++;
        ticksSinceLastDamageDealt++;
        ticksSinceLastAttack++;

        // Anti-freeze mechanism
        detectAndHandleStuckState();

        updateBerserkState();

        // Periodically look for better targets (but not while charging)
        if (this.f_19797_ % 20 == 0 && !isCharging()) {
            reassessTarget();
        }

        // Process boss encounter for owner if set
        if (!f_19853_.f_46443_ && getOwner() != null && f_19853_ instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            Player owner = f_19853_.m_142572_().m_6846_().m_11259_(ownerUUID);
            if (owner != null) {
                WorldBossEncounter.processSingleBossEncounter(owner, serverLevel, BOSS_CONFIG);
            }
        }
    }

    /**
     * Counts ticks in which the golem has a target, is not winding up a charge, and stays within
     * 0.5 blocks (squared 0.25) of its anchor. After 61 such ticks it calls handleStuckState.
     * Separately, it clears the charge cooldown when no melee hit has landed for over 100 ticks.
     */
    private void detectAndHandleStuckState() {
        Vec3 currentPos = this.m_20182_();
        
        // Standing still without a target or while winding up a charge is intended
        boolean holdingStill = this.m_5448_() == null
                || (chargeGoal != null && chargeGoal.prep > 0 && !chargeGoal.charging);

        // Check if we haven't moved significantly (squared distance)
        if (!holdingStill && lastPosition.m_82557_(currentPos) < 0.25) {
            stuckTimer++;
        } else {
            stuckTimer = 0;
            lastPosition = currentPos;
        }

        // If stuck for too long, reset movement and pathfinding
        if (stuckTimer > 60) { // 3 seconds of being stuck
            handleStuckState();
            stuckTimer = 0;
        }

        // Check if we haven't attacked in a long time
        if (ticksSinceLastAttack > 100 && this.m_5448_() != null) {
            // Reset cooldowns that might prevent charge attacks
            chargeAttemptCooldown = 0;
            ticksSinceLastAttack = 0;
        }
    }

    /**
     * Called directly rather than through the goal selector. The goal's stop method clears prep,
     * charging and the locked position, restores phase speed and assigns a cooldown only if none
     * is pending. The cooldown is then forced to 0 below, overriding the one stop may have set.
     */
    private void handleStuckState() {
        // Force reset the charge goal if it's active
        if (chargeGoal != null && (chargeGoal.prep > 0 || chargeGoal.charging)) {
            chargeGoal.m_8041_();
        }

        // Reset movement and pathfinding
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        
        // Allow an immediate charge attempt
        this.chargeAttemptCooldown = 0;
        
        // Jump slightly to try to get unstuck
        if (this.m_20096_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, 0.5, 0.0));
        }
    }

    /**
     * Sorts current health into one of four bands and writes the speed and follow-range base
     * values each tick. Example: 120 of 400 health gives 0.3, which fails the 0.25 test and passes
     * the 0.5 test, so speed becomes 0.31 and follow range 52. Any speed base value set by
     * ChargeSlamGoal lasts only until the next call here.
     */
    private void updateBerserkState() {
        float healthPercent = this.m_21223_() / this.m_21233_();

        // Increase speed and follow range based on phase
        if (healthPercent <= 0.25f) {
            this.m_21051_(Attributes.f_22279_).m_22100_(0.35);
            this.m_21051_(Attributes.f_22277_).m_22100_(56.0);
        } else if (healthPercent <= 0.5f) {
            this.m_21051_(Attributes.f_22279_).m_22100_(0.31);
            this.m_21051_(Attributes.f_22277_).m_22100_(52.0);
        } else if (healthPercent <= 0.75f) {
            this.m_21051_(Attributes.f_22279_).m_22100_(0.29);
            this.m_21051_(Attributes.f_22277_).m_22100_(50.0);
        } else {
            this.m_21051_(Attributes.f_22279_).m_22100_(0.28);
            this.m_21051_(Attributes.f_22277_).m_22100_(48.0);
        }
    }

    /**
     * True while the charge goal is winding up or dashing. The outer tick uses it to skip target
     * reassessment.
     */
    public boolean isCharging() {
        return chargeGoal != null && (chargeGoal.prep > 0 || chargeGoal.charging);
    }

    /**
     * Only damage the inherited handler accepts counts toward kiting. Example with
     * KITING_TIME_WINDOW 100: hits at times 1000 and 1050 leave the counter at 2, and a hit at
     * 1200 restarts it at 1.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) {
            long currentTime = f_19853_.m_46467_();

            // Reset if too much time has passed since last hit
            if (currentTime - lastDamageTime < KITING_TIME_WINDOW) {
                consecutiveDamageTaken++;
            } else {
                consecutiveDamageTaken = 1;
            }

            lastDamageTime = currentTime;
        }
        return hurt;
    }

    /**
     * Refuses to start a hit on a living target more than 2.8 away, returning false without
     * calling the inherited attack. Targets that are not living skip the range check.
     */
    @Override
    public boolean m_7327_(Entity target) {
        // Proximity requirement to avoid whiffing animations
        if (target instanceof LivingEntity) {
            double distanceToTarget = this.m_20270_(target);
            double maxAttackRange = 2.8;

            if (distanceToTarget > maxAttackRange) {
                // Too far to hit - do not start the attack
                return false;
            }
        }

        // A landed hit resets the counters behind the charge triggers: the kiting count, the chase
        // timer and the no-attack timer. Charges are therefore less likely while melee is
        // connecting.
        boolean hit = super.m_7327_(target);
        if (hit) {
            // Reset attack tracker
            ticksSinceLastAttack = 0;
            
            float randomVolume = 0.3f + this.f_19796_.nextFloat() * 0.2f; // 0.3 to 0.5 range (quieter)
            float randomPitch = 0.7f + this.f_19796_.nextFloat() * 0.6f;  // 0.7 to 1.3 range
            this.m_5496_(SoundEvents.f_11668_, randomVolume, randomPitch);
            
            // Reset damage tracking when boss successfully hits someone
            consecutiveDamageTaken = 0;
            ticksSinceLastDamageDealt = 0;
            ticksChasingTarget = 0; // Reset chase timer on successful hit

            if (chargeGoal != null) {
                meleeAttackCount++;
            }
        }
        return hit;
    }

    /**
     * Reassess the current target and consider switching to a more appropriate target
     * based on proximity.
     */
    private void reassessTarget() {
        // Works in two modes. With no live target, it picks the nearest valid entity, players
        // included, within 24 of its bounding box. With a live target, it only switches to a
        // raider, never a player, whose distance value is more than 4 below the best found so far.
        LivingEntity currentTarget = this.m_5448_();

        // If no current target or current target is dead, find new one
        if (currentTarget == null || !currentTarget.m_6084_()) {
            // Look for any suitable target
            List<LivingEntity> potentialTargets = this.f_19853_.m_6443_(LivingEntity.class,
                    this.m_142469_().m_82400_(24.0), // 24 block search radius
                    entity -> entity != this && entity.m_6084_() &&
                            (entity instanceof Pillager ||
                                    entity instanceof Vindicator ||
                                    entity instanceof Evoker ||
                                    entity instanceof Ravager ||
                                    entity instanceof Witch ||
                                    entity instanceof Player));

            if (!potentialTargets.isEmpty()) {
                // Simple proximity-based selection when no current target
                LivingEntity closest = potentialTargets.stream()
                        .min((e1, e2) -> Double.compare(this.m_20280_(e1), this.m_20280_(e2)))
                        .orElse(null);
                if (closest != null) {
                    this.m_6710_(closest);
                }
            }
            return;
        }

        // Current target exists and is alive
        // Only switch to closer targets
        double currentDistance = this.m_20280_(currentTarget);
        LivingEntity betterTarget = null;
        // Starting from the current target's distance means a candidate must beat it by more than
        // 4 to win.
        double closestDistance = currentDistance;

        // Look for any raider significantly closer than current target
        List<LivingEntity> allPotentialTargets = this.f_19853_.m_45976_(LivingEntity.class,
                this.m_142469_().m_82400_(24.0)); // 24 block search radius

        for (LivingEntity candidate : allPotentialTargets) {
            if (candidate != this && candidate != currentTarget && candidate.m_6084_() &&
                    (candidate instanceof Pillager ||
                            candidate instanceof Vindicator ||
                            candidate instanceof Evoker ||
                            candidate instanceof Ravager ||
                            candidate instanceof Witch)) {
                double candidateDistance = this.m_20280_(candidate);

                // Only switch if the candidate is significantly closer (to avoid rapid switching)
                if (candidateDistance < closestDistance - 4.0) {
                    closestDistance = candidateDistance;
                    betterTarget = candidate;
                }
            }
        }

        // Only switch if we found a significantly better target
        if (betterTarget != null) {
            this.m_6710_(betterTarget);
        }
    }

    /**
     * Sets the owner UUID for this boss entity
     * @param ownerUUID The owning player's UUID
     */
    public void setOwner(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
        // Store in persistent data for save/load
        this.getPersistentData().m_128362_("boss_owner", ownerUUID);
    }
    
    /**
     * Gets the owner UUID for this boss entity
     * @return The owner's UUID or null if not set
     */
    public UUID getOwner() {
        // The persistent copy is read only while the field is still null and is then cached in the
        // field.
        if (this.ownerUUID == null && this.getPersistentData().m_128403_("boss_owner")) {
            this.ownerUUID = this.getPersistentData().m_128342_("boss_owner");
        }
        return this.ownerUUID;
    }
    
    /**
     * Returns the same 2.4 by 5.4 dimensions whatever the pose.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(2.4f, 5.4f);
    }

    /**
     * Every player interaction passes, whatever the hand, and the inherited interaction is never
     * called.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        super.m_142687_(reason);
    }

    /**
     * Creates a new Random on each call and picks one index uniformly from the array.
     */
    private static String randomName() {
        String[] names = {
                "Village Champion", "Iron Colossus", "Steel Juggernaut", "Guardian of the Forge", "Anvil-Bound Titan",
                "Grimsteel Warder", "Hammerfist Behemoth", "Ironclad Leviathan", "The Smelted Sovereign",
                "Forgemaster Vanguard", "Sentinel of War", "Bulwark Automaton", "Bastion Goliath", "Fortress Sentinel",
                "Mechanized Monolith", "Ramsteel Protector", "Molten Throne-Bearer", "Rustless Juggernaut",
                "Arcane Ironbound", "Brazen Ironhide", "Steelheart Terror", "Cladstorm Colossus", "Golem of Wrath",
                "Anvil-Crusher Prime", "The Iron Tyrant", "Doomforge Titan", "Warhammer Goliath", "Ironbound Destroyer",
                "The Relentless Engine"
        };
        return names[new Random().nextInt(names.length)];
    }

    /**
     * Charge attack shared with the outer class through the package-visible prep and charging
     * fields. The start check fires at most once per 20 ticks, and the start method sets a prep
     * countdown. Each goal tick counts prep down through tracking, locking and launch. The golem
     * then dashes until it is near the locked point or has been stuck too long, slams, and calls
     * end(), which picks the next cooldown and advances the chain count.
     */
    static class ChargeSlamGoal extends Goal {
        private final IronGolemRaidEntity golem;
        /**
         * Wind-up ticks left. Above 0 the goal is preparing; together with charging, this is what
         * the outer class treats as an active charge.
         */
        int prep = 0;
        /**
         * Target position captured once during wind-up. The dash aims here even if the target
         * moves; null means nothing was locked.
         */
        private Vec3 chargePos;
        boolean charging = false;
        /**
         * Counts dash ticks. It is separate from the outer class's stuckTimer despite the shared
         * name.
         */
        private int stuckTimer = 0;
        private boolean positionLocked = false;

        // Dynamic timing based on phase and chain state
        private static final int NORMAL_PREP_TICKS = 35;
        /**
         * Each tier is a prep length, a tracking length and a launch point. Berserk (20, 8, 4)
         * ends tracking at 12, so after the first decrement 19 to 13 track, 12 to 5 wind up and 4
         * and below launch. Normal timing (35, 15, 8) gives 34 to 21, 20 to 9, and 8 and below.
         */
        private static final int BERSERK_PREP_TICKS = 20;
        /**
         * The chain tier (8, 3, 2) leaves 7 and 6 for tracking, 5 to 3 for wind-up, and 2 and
         * below for launch. It is used only after a chain has completed at least one charge.
         */
        private static final int CHAIN_PREP_TICKS = 8;

        private static final int NORMAL_TRACKING_PHASE = 15;
        private static final int BERSERK_TRACKING_PHASE = 8;
        private static final int CHAIN_TRACKING_PHASE = 3;

        private static final int CHARGE_START_NORMAL = 8;
        private static final int CHARGE_START_BERSERK = 4;
        private static final int CHARGE_START_CHAIN = 2;

        ChargeSlamGoal(IronGolemRaidEntity g) {
            golem = g;
            // Claims movement, look and target control while active
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.TARGET));
        }

        /**
         * Decides whether to begin a charge. The checks run in this order: the 20-tick gate,
         * target validity, a charge already in progress, an ongoing berserk chain, distance
         * limits, the kiting and long-chase triggers, and last a health-based random roll. Only
         * that final roll is gated by the cooldown, because the kiting and chase triggers come
         * before it.
         */
        @Override
        public boolean m_8036_() {
            // Only check conditions every 20 ticks (1 second)
            if (golem.f_19797_ % 20 != 0) {
                // Between the 20-tick checks this only reports whether a charge is already in
                // progress, so a new charge can begin only on those checks.
                return prep > 0 || charging; // Continue if already active
            }

            float healthPercent = golem.m_21223_() / golem.m_21233_();
            boolean isBerserk = healthPercent <= 0.25f;

            LivingEntity target = golem.m_5448_();
            if (target == null || !target.m_6084_()) {
                return false;
            }

            if (prep > 0 || charging) {
                return true;
            }

            // Check chain charge state
            if (isBerserk && golem.isChainCharging) {
                if (golem.consecutiveCharges < MAX_CHAIN_CHARGES) {
                    return true;
                } else {
                    // Chain complete, enter cooldown
                    golem.chargeAttemptCooldown = CHAIN_COOLDOWN_TICKS;
                    golem.consecutiveCharges = 0;
                    golem.isChainCharging = false;
                    return false;
                }
            }

            double distance = golem.m_20280_(target);

            // Don't charge if too close (let melee handle it)
            if (distance <= 9.0) {
                return false;
            }

            // Max charge distance
            if (distance > 256.0) {
                return false;
            }

            // Chance to charge grows with hits taken while being kited
            float kitingBonus = golem.consecutiveDamageTaken * 0.005f;
            boolean shouldChargeFromKiting = kitingBonus > 0 && golem.f_19796_.nextFloat() < kitingBonus;
            
            if (shouldChargeFromKiting) {
                golem.consecutiveDamageTaken = 0; // Reset counter
                // Any trigger in the berserk band opens a new chain with a zero count. Its first
                // charge therefore uses berserk timing and the next two use chain timing.
                if (isBerserk) {
                    golem.isChainCharging = true;
                    golem.consecutiveCharges = 0;
                }
                return true;
            }

            // Check if we've been chasing too long
            boolean chasingTooLong = golem.ticksChasingTarget >= MAX_CHASE_TIME;
            if (chasingTooLong) {
                golem.ticksChasingTarget = 0; // Reset chase timer
                if (isBerserk) {
                    golem.isChainCharging = true;
                    golem.consecutiveCharges = 0;
                }
                return true;
            }

            // Then cooldown check for other triggers
            if (golem.chargeAttemptCooldown > 0) {
                return false;
            }

            // Charge chance based on health thresholds (when not triggered by kiting or chase time)
            float baseChance;
            // Example: at 60% health the roll needs nextFloat below 0.04, about one charge per 25
            // eligible checks, each at least 20 ticks apart.
            if (healthPercent <= 0.25f) {
                baseChance = 0.15f;
            } else if (healthPercent <= 0.5f) {
                baseChance = 0.08f;
            } else if (healthPercent <= 0.75f) {
                baseChance = 0.04f;
            } else {
                baseChance = 0.02f;
            }

            boolean shouldCharge = golem.f_19796_.nextFloat() < baseChance;
            if (shouldCharge) {
                if (isBerserk) {
                    golem.isChainCharging = true;
                    golem.consecutiveCharges = 0;
                }
                return true;
            }

            return false;
        }

        /**
         * Keeps the goal running only while wind-up or a dash is in progress and the target is
         * alive. end() sets prep to 0 and charging to false, so the goal stops at the next check
         * after a slam. If no position was locked before prep reached 0, it stops here too.
         */
        @Override
        public boolean m_8045_() {
            if (prep <= 0 && !charging) return false;
            LivingEntity target = golem.m_5448_();
            // Only continue if we still have a valid target alive
            return target != null && target.m_6084_();
        }

        /**
         * Chooses the prep length and clears state left from a previous run. consecutiveCharges is
         * 0 for the first charge of a chain, so only the later ones use CHAIN_PREP_TICKS.
         */
        @Override
        public void m_8056_() {
            float healthPercent = golem.m_21223_() / golem.m_21233_();
            boolean isBerserk = healthPercent <= 0.25f;
            boolean isChainCharge = isBerserk && golem.isChainCharging && golem.consecutiveCharges > 0;

            // Set dynamic preparation time
            if (isChainCharge) {
                prep = CHAIN_PREP_TICKS;
            } else if (isBerserk) {
                prep = BERSERK_PREP_TICKS;
            } else {
                prep = NORMAL_PREP_TICKS;
            }

            chargePos = null;
            charging = false;
            stuckTimer = 0;
            positionLocked = false;
            // This flag stays set through wind-up. It is cleared at launch, by end() through a
            // queued server task, and by the stop method.
            golem.m_20331_(true);
            golem.m_21573_().m_26573_();
            golem.m_20256_(Vec3.f_82478_);

            // Hold still during preparation
            golem.m_21051_(Attributes.f_22279_).m_22100_(0.0);
        }

        /**
         * Each call lowers prep first and then recomputes the tier from current health. A golem
         * that drops to 25% mid-wind-up switches to the berserk thresholds partway through.
         */
        @Override
        public void m_8037_() {
            if (prep > 0) {
                prep--;

                float healthPercent = golem.m_21223_() / golem.m_21233_();
                boolean isBerserk = healthPercent <= 0.25f;
                boolean isChainCharge = isBerserk && golem.isChainCharging && golem.consecutiveCharges > 0;

                // Get appropriate timing constants
                int totalPrepTicks = isChainCharge ? CHAIN_PREP_TICKS :
                        isBerserk ? BERSERK_PREP_TICKS :
                                NORMAL_PREP_TICKS;
                int trackingPhaseEnd = totalPrepTicks - (isChainCharge ? CHAIN_TRACKING_PHASE :
                        isBerserk ? BERSERK_TRACKING_PHASE :
                                NORMAL_TRACKING_PHASE);
                int chargeStart = isChainCharge ? CHARGE_START_CHAIN :
                        isBerserk ? CHARGE_START_BERSERK :
                                CHARGE_START_NORMAL;

                if (prep > trackingPhaseEnd) {
                    // Phase 1: Looking at target
                    LivingEntity target = golem.m_5448_();
                    if (target != null && target.m_6084_()) {
                        MethodCreationFactory.makeEntityLookAt(golem, target);

                        // Particles scale with intensity
                        int particleInterval = isChainCharge ? 2 : isBerserk ? 4 : 8;
                        if (prep % particleInterval == 0) {
                            EffectCreationFactory.spawnParticlesAtEntity(golem, ParticleTypes.f_123762_,
                                    isChainCharge ? 6 : isBerserk ? 4 : 2);
                        }
                    }
                } else if (prep > chargeStart) {
                    // Phase 2: Lock position and wind up
                    if (!positionLocked) {
                        // The target's position is captured once. If the target is gone at this
                        // point, the lock is tried again on each later wind-up tick.
                        LivingEntity target = golem.m_5448_();
                        if (target != null && target.m_6084_()) {
                            chargePos = target.m_20182_();
                            positionLocked = true;

                            // Explosive start - particles and sound scale with intensity
                            if (golem.f_19853_ instanceof ServerLevel serverLevel) {
                                int particles = isChainCharge ? 35 : isBerserk ? 25 : 15;
                                float spread = isChainCharge ? 2.0f : isBerserk ? 1.5f : 1.0f;
                                serverLevel.m_8767_(ParticleTypes.f_123744_,
                                        chargePos.f_82479_, chargePos.f_82480_ + 0.1, chargePos.f_82481_,
                                        particles, spread, 0.1, spread, 0.02);

                                float pitch = isChainCharge ? 2.5f : 2.0f;
                                serverLevel.m_6263_(null, chargePos.f_82479_, chargePos.f_82480_, chargePos.f_82481_,
                                        SoundEvents.f_11700_, SoundSource.HOSTILE, 1.0f, pitch);
                            }
                        }
                    }

                    // Keep tracking the locked position
                    if (chargePos != null) {
                        // Looks 1.0 above the locked point rather than at the target, so the golem
                        // faces where it will dash.
                        golem.m_21563_().m_24946_(chargePos.f_82479_, chargePos.f_82480_ + 1.0, chargePos.f_82481_);

                        // Prep particles at locked position
                        int effectInterval = isChainCharge ? 1 : isBerserk ? 2 : 3;
                        if (prep % effectInterval == 0) {
                            EffectCreationFactory.spawnParticlesAtEntity(golem, ParticleTypes.f_123755_,
                                    isChainCharge ? 12 : isBerserk ? 8 : 6);
                        }

                        // Ground effects
                        if (golem.f_19853_ instanceof ServerLevel serverLevel) {
                            int particles = isChainCharge ? 8 : isBerserk ? 5 : 3;
                            serverLevel.m_8767_(ParticleTypes.f_123744_,
                                    chargePos.f_82479_, chargePos.f_82480_ + 0.1, chargePos.f_82481_,
                                    particles, 0.5, 0.1, 0.5, 0.01);
                        }
                    }
                } else if (prep <= chargeStart && chargePos != null) {
                    // Phase 3: Launch at fixed position with initial burst
                    if (!charging) {
                        // Launch setup runs once per charge; later ticks in this branch only call
                        // performCharge. Once prep reaches 0, the outer else branch keeps the dash
                        // going.
                        charging = true;
                        golem.m_20331_(false);

                        // Set charge speed
                        double speed = isChainCharge ? 0.45 : isBerserk ? 0.35 : 0.28;
                        golem.m_21051_(Attributes.f_22279_).m_22100_(speed);

                        // Initial launch burst
                        if (golem.f_19853_ instanceof ServerLevel serverLevel) {
                            int explosionParticles = isChainCharge ? 16 : isBerserk ? 12 : 8;
                            EffectCreationFactory.createParticleExplosion(
                                    serverLevel,
                                    golem.m_20182_().m_82520_(0.0, 1.0, 0.0),
                                    ParticleTypes.f_123813_,
                                    explosionParticles
                            );

                            float pitch = isChainCharge ? 2.5f : 2.0f;
                            serverLevel.m_6263_(null, golem.m_20185_(), golem.m_20186_(), golem.m_20189_(),
                                    SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5f, pitch);
                        }
                    }

                    performCharge();
                }
            } else if (charging) {
                // Already charging, continue toward fixed position
                performCharge();
            }
        }

        /**
         * Steers the golem straight at chargePos by writing horizontal velocity each tick and
         * keeping its vertical velocity. It ends the charge with a slam once the golem is within
         * squared distance 16 (4 blocks) of the point, or after more than 80 dash ticks if it
         * never arrives.
         */
        private void performCharge() {
            if (chargePos == null) {
                end();
                return;
            }

            Vec3 dir = chargePos.m_82546_(golem.m_20182_());
            double distSq = dir.m_82556_();

            // Start slam if close enough to the locked position
            if (distSq <= 16.0) {
                slam();
                end();
                return;
            }

            // Anti-freeze: if stuck for too long, slam immediately
            if (stuckTimer > 80) {
                slam();
                end();
                return;
            }

            // Keep charging at fixed position - scale speed with phase and chain
            float healthPercent = golem.m_21223_() / golem.m_21233_();
            // Unlike start and the goal tick, this counts every charge in a berserk chain as a
            // chain charge for speed, including the first. Example: the first chain charge waits
            // the berserk 20 prep ticks but dashes at 2.5.
            boolean isChainCharge = healthPercent <= 0.25f && golem.isChainCharging;

            double chargeSpeed = isChainCharge ? 2.5 :
                    healthPercent <= 0.25f ? 2.2 : 1.8;

            // The direction is normalised and then scaled, so the horizontal push equals
            // chargeSpeed however far away the point is.
            Vec3 moveDir = dir.m_82541_().m_82490_(chargeSpeed);
            golem.m_20334_(moveDir.f_82479_, golem.m_20184_().f_82480_, moveDir.f_82481_);
            golem.f_19864_ = true;

            stuckTimer++;
        }

        /**
         * Does nothing outside a ServerLevel. Effects and damage centre on the golem's current
         * position, not chargePos, so a slam forced by the 80-tick limit lands wherever the golem
         * stopped.
         */
        private void slam() {
            if (!(golem.f_19853_ instanceof ServerLevel server)) return;

            BlockPos center = golem.m_142538_();

            // Slam effects
            server.m_6263_(null, golem.m_20185_(), golem.m_20186_(), golem.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 1.0f);

            // Crack blocks
            EffectCreationFactory.createBlockBreakEffect(golem, center, CRACK_RADIUS, 2, 8);

            // Impact particles
            server.m_8767_(ParticleTypes.f_123796_,
                    golem.m_20185_(), golem.m_20186_() + 0.1, golem.m_20189_(),
                    50, SLAM_RADIUS * 0.7, 0.2, SLAM_RADIUS * 0.7, 0.08);

            // Explosion particles at impact point
            server.m_8767_(ParticleTypes.f_123813_,
                    golem.m_20185_(), golem.m_20186_() + 0.5, golem.m_20189_(),
                    3, 0.1, 0.1, 0.1, 0.0);

            // Shockwave visual effect
            EffectCreationFactory.createExpandingWave(
                    server,
                    golem.m_20182_().m_82520_(0.0, 0.1, 0.0),
                    ParticleTypes.f_123796_,
                    0.8f,
                    3.0f,
                    15,
                    0.15f
            );

            // Damage nearby entities
            AABB area = new AABB(center).m_82400_(SLAM_RADIUS);
            // The golem itself and entities for which m_5833_ returns true are excluded; players
            // are included.
            List<LivingEntity> victims = server.m_6443_(LivingEntity.class, area,
                    entity -> entity != golem && !entity.m_5833_());

            // Each victim takes SLAM_DAMAGE once, credited to the golem. Its vertical velocity is
            // then set to 1.2 and its horizontal velocity kept, whether or not the damage was
            // accepted, so the knockback is a straight launch upward.
            for (LivingEntity v : victims) {
                v.m_6469_(DamageSource.m_19370_(golem), SLAM_DAMAGE);
                v.m_20334_(v.m_20184_().f_82479_, 1.2, v.m_20184_().f_82481_); // Knockback
            }
        }

        /**
         * Finishes a charge: clears goal state, resets speed for the current band and sets the
         * next cooldown. Chain example at berserk health: after charge one the count is 1 and the
         * cooldown 5; after charge two, 2 and 5. After charge three the count reaches
         * MAX_CHAIN_CHARGES, so the cooldown becomes 200 and the chain closes.
         */
        private void end() {
            float healthPercent = golem.m_21223_() / golem.m_21233_();
            boolean isBerserk = healthPercent <= 0.25f;

            charging = false;
            prep = 0;
            positionLocked = false;
            chargePos = null;
            stuckTimer = 0;
            golem.m_20256_(Vec3.f_82478_);

            // Reset speed to normal
            double normalSpeed = isBerserk ? 0.35 :
                    healthPercent <= 0.5f ? 0.31 : 0.28;
            golem.m_21051_(Attributes.f_22279_).m_22100_(normalSpeed);

            // Handle chain charge counting
            if (isBerserk && golem.isChainCharging) {
                golem.consecutiveCharges++;

                if (golem.consecutiveCharges >= MAX_CHAIN_CHARGES) {
                    // Chain complete, start real cooldown
                    golem.chargeAttemptCooldown = CHAIN_COOLDOWN_TICKS;
                    golem.consecutiveCharges = 0;
                    golem.isChainCharging = false;
                } else {
                    // Short transition cooldown for chain
                    golem.chargeAttemptCooldown = 5; // 0.25 seconds between chain hits
                }
            } else {
                // Normal cooldown system
                int cooldown = isBerserk ? BERSERK_COOLDOWN_TICKS : BASE_COOLDOWN_TICKS;
                golem.chargeAttemptCooldown = cooldown;
            }

            golem.ticksSinceLastCharge = 0;

            // Clears the flag set in start through a TickTask queued on the server instead of
            // immediately. The stop method clears it directly as well.
            golem.f_19853_.m_142572_().m_6937_(new TickTask(5, () -> golem.m_20331_(false)));
        }

        /**
         * Runs when the goal stops and is also called directly by handleStuckState. It repeats
         * end()'s state reset but assigns a cooldown only when none is pending, so a cooldown
         * already chosen by end() is kept. It leaves the chain counters untouched.
         */
        @Override
        public void m_8041_() {
            charging = false;
            prep = 0;
            positionLocked = false;
            chargePos = null;
            stuckTimer = 0;
            golem.m_20331_(false);

            float healthPercent = golem.m_21223_() / golem.m_21233_();
            double normalSpeed = healthPercent <= 0.25f ? 0.35 :
                    healthPercent <= 0.5f ? 0.31 : 0.28;
            golem.m_21051_(Attributes.f_22279_).m_22100_(normalSpeed);

            // Reset velocity
            golem.m_20256_(Vec3.f_82478_);

            // Example: a charge abandoned because the target died mid-wind-up, with the cooldown
            // at 0, gets 100 here above 25% health or 20 at or below it.
            if (golem.chargeAttemptCooldown <= 0) {
                int cooldown = healthPercent <= 0.25f ? BERSERK_COOLDOWN_TICKS : BASE_COOLDOWN_TICKS;
                golem.chargeAttemptCooldown = cooldown;
            }
        }
    }
}
