/*
 * Defines a boss golem built on IronGolem that fights with melee hits and a charge-then-slam
 * attack, and reports itself to WorldBossEncounter for the player whose UUID is stored as its
 * owner. Each m_8119_ call updates counters, checks whether the golem is stuck, and sets speed and
 * follow range from the golem's health tier. On every 20th value of f_19797_ it also re-picks its
 * target and hands the owner and the shared BOSS_CONFIG to WorldBossEncounter. The nested
 * ChargeSlamGoal, registered at the top priority, reads and writes the golem's charge fields.
 * Cooldowns it leaves in chargeAttemptCooldown gate the next charge, and the hit streak counted in
 * m_6469_ raises the odds of one.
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

public class ExtremeRaidGolemEntity extends IronGolem {
    /**
     * Shared by every instance. The phase fractions 0.75, 0.5 and 0.25 match the health tiers used
     * by updateBerserkState and ChargeSlamGoal, so a bar phase and a tier change at the same
     * health ratio.
     */
    private static final WorldBossEncounter.SingleBossConfig BOSS_CONFIG =
        new WorldBossEncounter.SingleBossConfig(
            "extreme_raid_golem",
            new WorldBossEncounter.BossBarConfig.Builder("Village Champion")
                .baseColor(BossEvent.BossBarColor.GREEN)
                .addPhase(0.75f, BossEvent.BossBarColor.YELLOW, " - Enraged!")
                .addPhase(0.5f, BossEvent.BossBarColor.RED, " - Desperate!")
                .addPhase(0.25f, BossEvent.BossBarColor.RED, " - BERSERK!")
                .build(),
            400.0f,
            0.0,
            128.0,
            false,
            false,
            null,
            null
        );

    /**
     * Written into chargeAttemptCooldown by end() and m_8041_ after a non-chain charge. The golem
     * lowers that counter by one per m_8119_ call, so only the random roll in m_8036_ waits 100
     * calls, or 20 when berserk.
     */
    private static final int BASE_COOLDOWN_TICKS = 100;
    private static final int BERSERK_COOLDOWN_TICKS = 20;
    private static final int SLAM_PARTICLES = 25;
    /**
     * CRACK_RADIUS is passed to createBlockBreakEffect in slam(). SLAM_DAMAGE and SLAM_RADIUS set
     * the hit and the size of the box that slam() searches for victims.
     */
    private static final int CRACK_RADIUS = 5;
    private static final float SLAM_DAMAGE = 5.0F;
    private static final double SLAM_RADIUS = 3.0;

    /**
     * Counts down to 0 and is checked only by the random-chance path of m_8036_. The chain, kiting
     * and chase paths return before that check, so they can start a charge while it is still
     * positive.
     */
    private int chargeAttemptCooldown = 0;
    private int meleeAttackCount = 0;
    private int ticksSinceLastCharge = 0;
    private ChargeSlamGoal chargeGoal;

    /**
     * Counts hits that arrive less than KITING_TIME_WINDOW apart. Each counted hit adds 0.005 to
     * the kiting charge chance in m_8036_. A landed melee hit or a kiting charge sets it back to
     * 0.
     */
    private int consecutiveDamageTaken = 0;
    private int ticksSinceLastDamageDealt = 0;
    private long lastDamageTime = 0;
    private static final int KITING_TIME_WINDOW = 100;
    private final LivingEntity lastTarget = null;
    private int ticksChasingTarget = 0;
    private static final int MAX_CHASE_TIME = 100;

    /**
     * While isChainCharging is set, consecutiveCharges counts finished charges. end() clears the
     * chain and sets the 200-call cooldown once the count reaches MAX_CHAIN_CHARGES.
     */
    private int consecutiveCharges = 0;
    private static final int MAX_CHAIN_CHARGES = 3;
    private static final int CHAIN_COOLDOWN_TICKS = 200;
    private boolean isChainCharging = false;

    /**
     * Belongs to the golem and is separate from ChargeSlamGoal's own stuckTimer, which counts dash
     * calls instead.
     */
    private int stuckTimer = 0;
    private Vec3 lastPosition = Vec3.f_82478_;

    /**
     * Reset by each landed hit. detectAndHandleStuckState uses it to clear the charge cooldown
     * after a long gap between hits.
     */
    private int ticksSinceLastAttack = 0;

    /**
     * Cached copy of the owner. The same value is kept in persistent data under "boss_owner", so
     * getOwner can restore it when this field is null.
     */
    private UUID ownerUUID;

    public ExtremeRaidGolemEntity(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
        if (!level.f_46443_) {
            // randomName draws from a new Random rather than the entity's f_19796_.
            this.m_6593_(new TextComponent(randomName()));
            this.m_20340_(true);
            this.m_6210_();
        }
    }

    /**
     * Reads the ownerUUID field directly instead of calling getOwner, so setOwner must run first.
     * An owner stored only in persistent data is not found here. Nothing happens if m_11259_ finds
     * no such player.
     */
    public void initializeBossEncounter() {
        if (this.f_19853_.f_46443_ || ownerUUID == null) return;

        Player owner = f_19853_.m_142572_().m_6846_().m_11259_(ownerUUID);
        if (owner != null && f_19853_ instanceof ServerLevel serverLevel) {
            WorldBossEncounter.activateSingleBoss(this, owner, serverLevel, BOSS_CONFIG);
        }
    }

    /**
     * The f_22279_ and f_22277_ values here (0.28 and 48.0) are the same top-tier values that
     * updateBerserkState restores while health stays above 75%.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 400.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22281_, 12.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 4.0D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22282_, 0.5D)
                .m_22268_(Attributes.f_22278_, 0.8D)
                .m_22265_();
    }

    @Override
    protected void m_8099_() {
        // Both selectors are cleared before anything is added, so only the goals registered below
        // run, not those set up by the superclass.
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();

        // Kept in a field so isCharging, handleStuckState and the melee counter can read prep and
        // charging. Priority 0 ranks it above the melee goal at 1 for the MOVE, LOOK and TARGET
        // flags it claims.
        this.chargeGoal = new ChargeSlamGoal(this);
        this.f_21345_.m_25352_(0, this.chargeGoal);

        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // The classes accepted here (Player plus five illager-type mobs) are checked again in
        // reassessTarget, so a change to one list must be made in both.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, true, false,
                entity -> entity instanceof Player ||
                        entity instanceof Pillager ||
                        entity instanceof Vindicator ||
                        entity instanceof Evoker ||
                        entity instanceof Ravager ||
                        entity instanceof Witch));
    }

    @Override
    public void m_8119_() {
        // The order of the steps matters. Stuck detection runs before the tier update, and
        // retargeting is skipped while a charge is in prep or dashing, so a locked charge keeps
        // its target.
        super.m_8119_();

        if (chargeAttemptCooldown > 0) {
            chargeAttemptCooldown--;
        }

        ticksSinceLastCharge++;
        ticksSinceLastDamageDealt++;
        ticksSinceLastAttack++;

        detectAndHandleStuckState();
        updateBerserkState();

        if (this.f_19797_ % 20 == 0 && !isCharging()) {
            reassessTarget();
        }

        // getOwner() runs before ownerUUID is read on the next line, and it can fill that field
        // from persistent data. This lets an owner saved only under "boss_owner" still be found.
        if (!this.f_19853_.f_46443_ && getOwner() != null && this.f_19853_ instanceof ServerLevel serverLevel) {
            Player owner = f_19853_.m_142572_().m_6846_().m_11259_(ownerUUID);
            if (owner != null) {
                WorldBossEncounter.processSingleBossEncounter(owner, serverLevel, BOSS_CONFIG);
            }
        }
    }

    private void detectAndHandleStuckState() {
        Vec3 currentPos = this.m_20182_();
        // Squared distance below 0.25 means it moved less than half a block. Only time spent
        // following a path outside a charge counts. lastPosition updates on real movement or when
        // not pathing, so slow creeping along a path still counts as stuck.
        if (lastPosition.m_82557_(currentPos) < 0.25 && !this.m_21573_().m_26571_() && !isCharging()) {
            // The timer grows only while the golem stays near lastPosition, its navigation reports
            // a path in progress (m_26571_ false), and no charge is running.
            stuckTimer++;
        } else {
            stuckTimer = 0;
            lastPosition = currentPos;
        }

        // After more than 60 ticks of staying in place while pathing, the stuck handling runs and
        // the timer restarts.
        if (stuckTimer > 60) {
            handleStuckState();
            stuckTimer = 0;
        }

        // If more than 100 calls pass with a target but no landed hit, the cooldown is cleared so
        // the next random roll can pass. The counter then restarts, so this fires at most once
        // every 101 calls.
        if (ticksSinceLastAttack > 100 && this.m_5448_() != null) {
            chargeAttemptCooldown = 0;
            ticksSinceLastAttack = 0;
        }
    }

    private void handleStuckState() {
        if (this.chargeGoal != null && (this.chargeGoal.prep > 0 || this.chargeGoal.charging)) {
            this.chargeGoal.m_8041_();
        }

        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        chargeAttemptCooldown = 0;

        // Only when m_20096_ is true, 0.5 is added to the vertical velocity as a small hop. This
        // happens after the velocity was just zeroed, so the hop is the only motion left.
        if (this.m_20096_()) {
            this.m_20256_(this.m_20184_().m_82520_(0, 0.5, 0));
        }
    }

    /**
     * Boundaries are inclusive and checked from lowest health up. For example, 200/400 = 0.5 lands
     * in the 0.31 / 52.0 tier, and 150/400 = 0.375 does too. The values are rewritten on every
     * call.
     */
    private void updateBerserkState() {
        float healthPercent = this.m_21223_() / this.m_21233_();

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

    public boolean isCharging() {
        // True for the whole prep countdown and for the dash that follows it.
        return chargeGoal != null && (chargeGoal.prep > 0 || chargeGoal.charging);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only damage that super accepts counts toward the streak. With hits at level times 1000
        // and 1050 the count becomes 2. A hit at 1150 is exactly 100 later, which is not below the
        // window, so the count resets to 1.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) {
            long currentTime = this.f_19853_.m_46467_();

            if (currentTime - lastDamageTime < KITING_TIME_WINDOW) {
                consecutiveDamageTaken++;
            } else {
                consecutiveDamageTaken = 1;
            }

            lastDamageTime = currentTime;
        }
        return hurt;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Only hit living targets within melee range
        if (target instanceof LivingEntity) {
            double distanceToTarget = this.m_20270_(target);
            double maxAttackRange = 2.8;

            // Non-living targets skip this check and go straight to super.
            if (distanceToTarget > maxAttackRange) {
                return false; // Don't attack if target is too far away
            }
        }

        boolean hit = super.m_7327_(target);
        if (hit) {
            ticksSinceLastAttack = 0;

            // The volume falls between 0.3 and 0.5, and the pitch between 0.7 and 1.3.
            float randomVolume = 0.3F + (this.f_19796_.nextFloat() * 0.2F);
            float randomPitch = 0.7F + (this.f_19796_.nextFloat() * 0.6F);
            this.m_5496_(SoundEvents.f_11668_, randomVolume, randomPitch);

            // A landed hit clears the kiting streak, so a golem that keeps connecting gets no
            // kiting bonus toward a charge.
            consecutiveDamageTaken = 0;
            ticksSinceLastDamageDealt = 0;
            ticksChasingTarget = 0;

            if (chargeGoal != null) {
                meleeAttackCount++;
            }
        }
        return hit;
    }

    private void reassessTarget() {
        LivingEntity currentTarget = this.m_5448_();

        // With a live target the golem only switches to one of the five mob classes, never to
        // another player. The new target must measure more than 4.0 below the current one under
        // m_20280_.
        if (currentTarget != null && currentTarget.m_6084_()) {
            double currentDistance = this.m_20280_(currentTarget);
            LivingEntity betterTarget = null;
            double closestDistance = currentDistance;

            for (LivingEntity entity : this.f_19853_.m_45976_(LivingEntity.class, this.m_142469_().m_82400_(24))) {
                if (entity == this || entity == currentTarget || !entity.m_6084_()) continue;

                if (entity instanceof Pillager || entity instanceof Vindicator ||
                        entity instanceof Evoker || entity instanceof Ravager ||
                        entity instanceof Witch) {

                    double distance = this.m_20280_(entity);
                    // closestDistance moves down with each winner, so each later candidate must
                    // beat the previous best by more than 4.0. For example, with the current
                    // target at 100, a candidate at 95 is rejected, one at 90 wins, and the next
                    // must be under 86.
                    if (distance < closestDistance - 4.0) {
                        closestDistance = distance;
                        betterTarget = entity;
                    }
                }
            }

            if (betterTarget != null) {
                this.m_6710_(betterTarget);
            }
        } else {
            // With no live target it takes the nearest player or matching mob within the bounding
            // box grown by 24. The list is empty when nothing qualifies, and then the target is
            // left as it was.
            List<LivingEntity> nearbyEntities = this.f_19853_.m_6443_(LivingEntity.class, this.m_142469_().m_82400_(24),
                    entity -> entity != this && entity.m_6084_() &&
                            (entity instanceof Pillager || entity instanceof Vindicator ||
                                    entity instanceof Evoker || entity instanceof Ravager ||
                                    entity instanceof Witch || entity instanceof Player));

            if (!nearbyEntities.isEmpty()) {
                LivingEntity closest = nearbyEntities.stream()
                        .min((a, b) -> Double.compare(this.m_20280_(a), this.m_20280_(b)))
                        .orElse(null);
                if (closest != null) {
                    this.m_6710_(closest);
                }
            }
        }
    }

    /**
     * Writes both the field and the "boss_owner" key. The key is what survives when only
     * persistent data is kept.
     */
    public void setOwner(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
        this.getPersistentData().m_128362_("boss_owner", ownerUUID);
    }

    public UUID getOwner() {
        // The field is filled lazily from persistent data on first use. The method returns null
        // when neither source holds a value.
        if (this.ownerUUID == null && this.getPersistentData().m_128403_("boss_owner")) {
            this.ownerUUID = this.getPersistentData().m_128342_("boss_owner");
        }
        return this.ownerUUID;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The same size is returned for every pose.
        return EntityDimensions.m_20395_(2.4F, 5.4F);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Always PASS, so interacting with the golem does nothing here.
        return InteractionResult.PASS;
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        super.m_142687_(reason);
    }

    private static String randomName() {
        String[] names = {
                "Village Champion", "Iron Colossus", "Steel Juggernaut", "Guardian of the Forge",
                "Anvil-Bound Titan", "Grimsteel Warder", "Hammerfist Behemoth", "Ironclad Leviathan",
                "The Smelted Sovereign", "Forgemaster Vanguard", "Sentinel of War",
                "Bulwark Automaton", "Bastion Goliath", "Fortress Sentinel", "Mechanized Monolith",
                "Ramsteel Protector", "Molten Throne-Bearer", "Rustless Juggernaut",
                "Arcane Ironbound", "Brazen Ironhide", "Steelheart Terror",
                "Cladstorm Colossus", "Golem of Wrath", "Anvil-Crusher Prime", "The Iron Tyrant",
                "Doomforge Titan", "Warhammer Goliath", "Ironbound Destroyer", "The Relentless Engine"
        };
        // Each name is equally likely.
        return names[new Random().nextInt(names.length)];
    }

    /**
     * A countdown state machine. prep counts down through a tracking stage and then a stage that
     * locks and marks the target spot. After that a dash starts that runs until the golem is close
     * to the locked spot or has dashed too long; then it slams and end() resets everything. The
     * fields prep and charging are package-private because the golem reads them directly.
     */
    static class ChargeSlamGoal extends Goal {
        private final ExtremeRaidGolemEntity golem;
        int prep = 0;
        private Vec3 chargePos;
        boolean charging = false;
        private int stuckTimer = 0;
        private boolean positionLocked = false;

        // Charge timing constants
        private static final int NORMAL_PREP_TICKS = 35;
        private static final int BERSERK_PREP_TICKS = 20;
        private static final int CHAIN_PREP_TICKS = 8;

        /**
         * The tracking constants are subtracted from the prep totals to find where tracking ends.
         * For example, normal 35 − 15 = 20, berserk 20 − 8 = 12, and chain 8 − 3 = 5. The
         * CHARGE_START values mark where the dash begins.
         */
        private static final int NORMAL_TRACKING_PHASE = 15;
        private static final int BERSERK_TRACKING_PHASE = 8;
        private static final int CHAIN_TRACKING_PHASE = 3;

        private static final int CHARGE_START_NORMAL = 8;
        private static final int CHARGE_START_BERSERK = 4;
        private static final int CHARGE_START_CHAIN = 2;

        ChargeSlamGoal(ExtremeRaidGolemEntity entity) {
            this.golem = entity;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            // A full evaluation runs only when f_19797_ is a multiple of 20. On other calls the
            // method just reports whether a charge is already under way.
            if (golem.f_19797_ % 20 != 0) return prep > 0 || charging;

            float healthPercent = golem.m_21223_() / golem.m_21233_();
            boolean isBerserk = healthPercent <= 0.25f;
            LivingEntity target = golem.m_5448_();

            if (target == null || !target.m_6084_()) return false;
            // The checks below run in order: chain continuation, the distance band 9 < d ≤ 256,
            // kiting, long chase, cooldown, and finally the random roll. Only the random roll is
            // blocked by chargeAttemptCooldown.
            if (prep > 0 || charging) return true;

            // Chain charging only continues while berserk
            if (isBerserk && golem.isChainCharging) {
                // A running chain skips the distance band and the cooldown. It keeps firing until
                // three charges have ended, and this else branch repeats end()'s limit handling in
                // case the count is already full.
                if (golem.consecutiveCharges < MAX_CHAIN_CHARGES) {
                    return true;
                } else {
                    // Max chained charges reached, apply chain cooldown
                    golem.chargeAttemptCooldown = CHAIN_COOLDOWN_TICKS;
                    golem.consecutiveCharges = 0;
                    golem.isChainCharging = false;
                    return false;
                }
            }

            double distance = golem.m_20280_(target);
            if (distance <= 9) return false;
            if (distance > 256) return false;

            // For example, 20 hits in one streak give a 0.1 chance per evaluation. The streak is
            // cleared whenever this path fires.
            float kitingBonus = golem.consecutiveDamageTaken * 0.005f;
            boolean shouldChargeFromKiting = kitingBonus > 0 && golem.f_19796_.nextFloat() < kitingBonus;

            if (shouldChargeFromKiting) {
                golem.consecutiveDamageTaken = 0;
                // Start chain charging when berserk
                if (isBerserk) {
                    golem.isChainCharging = true;
                    golem.consecutiveCharges = 0;
                }
                return true;
            }

            // Speed chase charge
            boolean chasingTooLong = golem.ticksChasingTarget >= MAX_CHASE_TIME;
            if (chasingTooLong) {
                golem.ticksChasingTarget = 0;
                if (isBerserk) {
                    golem.isChainCharging = true;
                    golem.consecutiveCharges = 0;
                }
                return true;
            }

            if (golem.chargeAttemptCooldown > 0) return false;

            float baseChance;
            // Each evaluation rolls once. For example, at 60% health the roll succeeds 4% of the
            // time, and a success while berserk starts a fresh chain.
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

        @Override
        public boolean m_8045_() {
            // The goal keeps running only while a stage is active and the target is alive. Once
            // end() zeroes prep and clears charging, this returns false.
            if (prep <= 0 && !charging) return false;
            LivingEntity target = golem.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8056_() {
            float healthPercent = golem.m_21223_() / golem.m_21233_();
            boolean isBerserk = healthPercent <= 0.25f;

            // Chain charges only occur while berserk
            boolean isChainCharge = isBerserk && golem.isChainCharging && golem.consecutiveCharges > 0;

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

            golem.m_20331_(true);
            golem.m_21573_().m_26573_();
            golem.m_20256_(Vec3.f_82478_);

            // The speed attribute is set to 0 for the prep. end() and m_8041_ put back a value
            // based on the health tier.
            golem.m_21051_(Attributes.f_22279_).m_22100_(0.0);
        }

        @Override
        public void m_8037_() {
            // prep is decremented before its stage is chosen. A normal charge therefore tracks for
            // prep 34..21 (14 calls), locks and marks for 20..9, and runs performCharge for 8..0
            // inside this branch. It then continues through the charging branch below.
            if (prep > 0) {
                prep--;
                float healthPercent = golem.m_21223_() / golem.m_21233_();
                boolean isBerserk = healthPercent <= 0.25f;

                // Chain charges only occur while berserk
                boolean isChainCharge = isBerserk && golem.isChainCharging && golem.consecutiveCharges > 0;

                // The stage is recomputed from current health on every call. If a normal charge at
                // prep 15 (the lock stage) drops the golem into berserk, the end of tracking
                // becomes 12, so prep 15 counts as tracking again. Any chargePos already locked is
                // kept.
                int trackingPhaseEnd;
                int chargeStart;

                if (isChainCharge) {
                    int totalPrepTicks = CHAIN_PREP_TICKS;
                    trackingPhaseEnd = totalPrepTicks - CHAIN_TRACKING_PHASE;
                    chargeStart = CHARGE_START_CHAIN;
                } else if (isBerserk) {
                    int totalPrepTicks = BERSERK_PREP_TICKS;
                    trackingPhaseEnd = totalPrepTicks - BERSERK_TRACKING_PHASE;
                    chargeStart = CHARGE_START_BERSERK;
                } else {
                    int totalPrepTicks = NORMAL_PREP_TICKS;
                    trackingPhaseEnd = totalPrepTicks - NORMAL_TRACKING_PHASE;
                    chargeStart = CHARGE_START_NORMAL;
                }

                if (prep > trackingPhaseEnd) {
                    LivingEntity target = golem.m_5448_();
                    if (target != null && target.m_6084_()) {
                        MethodCreationFactory.makeEntityLookAt(golem, target);

                        int particleInterval = isChainCharge ? 2 : (isBerserk ? 4 : 8);
                        if (prep % particleInterval == 0) {
                            EffectCreationFactory.spawnParticlesAtEntity(golem, ParticleTypes.f_123762_,
                                    isChainCharge ? 6 : (isBerserk ? 4 : 2));
                        }
                    }
                } else if (prep > chargeStart) {
                    // chargePos is taken once, on the first lock-stage call that finds a live
                    // target, so the target's later movement does not change where the golem
                    // charges. If no target exists during the whole stage, chargePos stays null
                    // and no dash starts.
                    if (!positionLocked) {
                        LivingEntity target = golem.m_5448_();
                        if (target != null && target.m_6084_()) {
                            chargePos = target.m_20182_();
                            positionLocked = true;

                            if (golem.f_19853_ instanceof ServerLevel serverLevel) {
                                int particles = isChainCharge ? 35 : (isBerserk ? 25 : 15);
                                float spread = isChainCharge ? 2.0f : (isBerserk ? 1.5f : 1.0f);

                                serverLevel.m_8767_(ParticleTypes.f_123744_,
                                        chargePos.f_82479_, chargePos.f_82480_ + 0.1, chargePos.f_82481_,
                                        particles, spread, 0.1, spread, 0.02);

                                float pitch = isChainCharge ? 2.5f : 2.0f;
                                serverLevel.m_6263_(null, chargePos.f_82479_, chargePos.f_82480_, chargePos.f_82481_,
                                        SoundEvents.f_11700_, SoundSource.HOSTILE, 1.0F, pitch);
                            }
                        }
                    }

                    if (chargePos != null) {
                        golem.m_21563_().m_24946_(chargePos.f_82479_, chargePos.f_82480_ + 1.0, chargePos.f_82481_);

                        int effectInterval = isChainCharge ? 1 : (isBerserk ? 2 : 3);
                        if (prep % effectInterval == 0) {
                            EffectCreationFactory.spawnParticlesAtEntity(golem, ParticleTypes.f_123755_,
                                    isChainCharge ? 12 : (isBerserk ? 8 : 6));
                        }

                        if (golem.f_19853_ instanceof ServerLevel serverLevel) {
                            int particles = isChainCharge ? 8 : (isBerserk ? 5 : 3);
                            serverLevel.m_8767_(ParticleTypes.f_123744_,
                                    chargePos.f_82479_, chargePos.f_82480_ + 0.1, chargePos.f_82481_,
                                    particles, 0.5, 0.1, 0.5, 0.01);
                        }
                    }
                } else if (prep <= chargeStart && chargePos != null) {
                    // Runs once per charge, on the first dash call. It sets the speed attribute by
                    // tier, and performCharge still runs in this same call.
                    if (!charging) {
                        charging = true;
                        golem.m_20331_(false);

                        double speed = isChainCharge ? 0.45 : (isBerserk ? 0.35 : 0.28);
                        golem.m_21051_(Attributes.f_22279_).m_22100_(speed);

                        if (golem.f_19853_ instanceof ServerLevel serverLevel) {
                            int explosionParticles = isChainCharge ? 16 : (isBerserk ? 12 : 8);
                            EffectCreationFactory.createParticleExplosion(serverLevel,
                                    golem.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123813_, explosionParticles);

                            float pitch = isChainCharge ? 2.5f : 2.0f;
                            serverLevel.m_6263_(null, golem.m_20185_(), golem.m_20186_(), golem.m_20189_(),
                                    SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5F, pitch);
                        }
                    }
                    performCharge();
                }
                // Returning here keeps performCharge from running twice in one call once charging
                // is set.
                return;
            }

            if (charging) {
                performCharge();
            }
        }

        /**
         * Velocity points from the golem to chargePos at a horizontal speed of 1.8, 2.2 (berserk)
         * or 2.5 (chain), and the current vertical speed is kept. This chain test omits the
         * consecutiveCharges check, so the first charge of a chain also dashes at 2.5.
         */
        private void performCharge() {
            if (chargePos == null) {
                end();
                return;
            }

            Vec3 dir = chargePos.m_82546_(golem.m_20182_());
            double distSq = dir.m_82556_();

            // distSq ≤ 16 means the golem is within 4 blocks of the locked spot. The goal's
            // stuckTimer counts dash calls, so the 82nd dash call slams wherever the golem stands.
            if (distSq <= 16) {
                slam();
                end();
                return;
            }

            // Slam anyway if the charge takes too long
            if (stuckTimer > 80) {
                slam();
                end();
                return;
            }

            float healthPercent = golem.m_21223_() / golem.m_21233_();
            boolean isChainCharge = healthPercent <= 0.25f && golem.isChainCharging;

            double chargeSpeed = isChainCharge ? 2.5 : (healthPercent <= 0.25f ? 2.2 : 1.8);

            Vec3 moveDir = dir.m_82541_().m_82490_(chargeSpeed);
            golem.m_20334_(moveDir.f_82479_, golem.m_20184_().f_82480_, moveDir.f_82481_);
            golem.f_19864_ = true;
            stuckTimer++;
        }

        private void slam() {
            // Does nothing outside a ServerLevel, although end() still runs afterwards.
            if (!(golem.f_19853_ instanceof ServerLevel server)) return;
            BlockPos center = golem.m_142538_();

            server.m_6263_(null, golem.m_20185_(), golem.m_20186_(), golem.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.0F);

            EffectCreationFactory.createBlockBreakEffect(golem, center, CRACK_RADIUS, 2, 8);

            server.m_8767_(ParticleTypes.f_123796_,
                    golem.m_20185_(), golem.m_20186_() + 0.1, golem.m_20189_(),
                    50, SLAM_RADIUS * 0.7, 0.2, SLAM_RADIUS * 0.7, 0.08);

            server.m_8767_(ParticleTypes.f_123813_,
                    golem.m_20185_(), golem.m_20186_() + 0.5, golem.m_20189_(),
                    3, 0.1, 0.1, 0.1, 0.0);

            EffectCreationFactory.createExpandingWave(server,
                    golem.m_20182_().m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123796_,
                    0.8f, 3.0f, 15, 0.15f);

            // The box is the one-block cube at center grown by 3 on each side, so 7×7×7. Every
            // living entity in it except the golem and those where m_5833_ is true takes 5 damage.
            // Each also has its vertical velocity set to 1.2 while keeping its horizontal motion.
            AABB area = new AABB(center).m_82400_(SLAM_RADIUS);
            List<LivingEntity> victims = server.m_6443_(LivingEntity.class, area,
                    e -> e != golem && !e.m_5833_());

            for (LivingEntity v : victims) {
                v.m_6469_(DamageSource.m_19370_(golem), SLAM_DAMAGE);
                v.m_20334_(v.m_20184_().f_82479_, 1.2, v.m_20184_().f_82481_);
            }
        }

        /**
         * Within a chain the cooldowns run: the first charge leaves the count at 1 with cooldown
         * 5, the second leaves 2 with cooldown 5, and the third reaches 3, which sets the cooldown
         * to 200 and ends the chain. Outside a chain the cooldown is 100, or 20 when berserk.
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

            double normalSpeed = isBerserk ? 0.35 : (healthPercent <= 0.5f ? 0.31 : 0.28);
            golem.m_21051_(Attributes.f_22279_).m_22100_(normalSpeed);

            // Handle chain charging cooldowns while berserk
            if (isBerserk && golem.isChainCharging) {
                golem.consecutiveCharges++;
                if (golem.consecutiveCharges >= MAX_CHAIN_CHARGES) {
                    // Max chained charges reached, apply chain cooldown
                    golem.chargeAttemptCooldown = CHAIN_COOLDOWN_TICKS;
                    golem.consecutiveCharges = 0;
                    golem.isChainCharging = false;
                } else {
                    // Short cooldown between chained charges
                    golem.chargeAttemptCooldown = 5;
                }
            } else {
                // Normal charge cooldown
                int cooldown = isBerserk ? BERSERK_COOLDOWN_TICKS : BASE_COOLDOWN_TICKS;
                golem.chargeAttemptCooldown = cooldown;
            }

            golem.ticksSinceLastCharge = 0;

            // The m_20331_(false) call is scheduled on the server five ticks later instead of
            // being made now. m_8041_, by contrast, calls it right away.
            golem.f_19853_.m_142572_().m_6937_(new TickTask(5, () -> golem.m_20331_(false)));
        }

        @Override
        public void m_8041_() {
            charging = false;
            prep = 0;
            positionLocked = false;
            chargePos = null;
            stuckTimer = 0;

            golem.m_20331_(false);

            float healthPercent = golem.m_21223_() / golem.m_21233_();
            double normalSpeed = healthPercent <= 0.25f ? 0.35 : (healthPercent <= 0.5f ? 0.31 : 0.28);
            golem.m_21051_(Attributes.f_22279_).m_22100_(normalSpeed);

            golem.m_20256_(Vec3.f_82478_);

            // A cooldown is set only when none is pending, so a value that end() just wrote (5
            // between chain charges, or 200 after a chain) is kept.
            if (golem.chargeAttemptCooldown <= 0) {
                int cooldown = healthPercent <= 0.25f ? BERSERK_COOLDOWN_TICKS : BASE_COOLDOWN_TICKS;
                golem.chargeAttemptCooldown = cooldown;
            }
        }
    }
}
