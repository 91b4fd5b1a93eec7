/*
 * Runs a summoned flying phantom that hunts monsters, circles above one, then dives and explodes
 * on contact. It also explodes once its synced lifetime runs out while engaged, or after 600 ticks
 * with no target. The per-tick override m_8119_ keeps the target valid, counts the lifetime down,
 * restores or searches for a target and lifts the body when it flies low. Three inner goals share
 * the outer fields: DiveBombAttackGoal runs when a target exists and the cooldown is zero, while
 * HoverGoal and FollowOwnerGoal run with no target and drift near or return to the owner.
 * isValidTarget is the filter shared by targeting, the goals and the explosion, and setOwner must
 * run after construction for any owner-based rule to apply.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

public class DiveBombPhantomEntity extends Phantom {

    /**
     * Synced lifetime counter, starting at 200 in m_8097_. It only counts down while a target is
     * set or a dive is under way, and the first engaged tick after it reaches 0 detonates the
     * phantom.
     */
    private static final EntityDataAccessor<Integer> LIFETIME_TICKS = SynchedEntityData.m_135353_(DiveBombPhantomEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced dive flag. divePhase sets it, and the attack goal clears it when it starts and stops.
     * While true it keeps the lifetime counting down even with no target, and isDiving reads it.
     */
    private static final EntityDataAccessor<Boolean> IS_DIVING = SynchedEntityData.m_135353_(DiveBombPhantomEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Set by setOwner or restored from "OwnerUUID". While null, the owner exclusions never match
     * and hover points are not placed around an owner.
     */
    private UUID ownerUUID;
    /**
     * Preferred target kept apart from the one read by m_5448_, so the tick can put it back when
     * that slot is empty and the entity is still alive and valid.
     */
    private LivingEntity assignedTarget;
    private Vec3 circleCenter;
    /**
     * Radians; grows by 0.15 per circling tick and is never reset, so each new attack continues
     * around the ring from the previous angle.
     */
    private double circleAngle = 0;
    /**
     * Latch that lets explodeAndRemove run only once; it also ends DiveBombAttackGoal and is
     * checked by the lifetime branch in the tick.
     */
    private boolean hasExploded = false;
    /**
     * Ticks before DiveBombAttackGoal may start again; set to 60 when that goal stops and
     * decremented once per server tick.
     */
    private int attackCooldown = 0;
    private Vec3 hoverPosition;
    /**
     * Ticks left before HoverGoal picks a new hover point; generateNewHoverPosition resets it to
     * 100..199.
     */
    private int hoverTimer = 0;
    /**
     * Consecutive server ticks with no target; it reaches 600 only if no target appears in
     * between, and it is saved so a reload does not restart the count.
     */
    private int ticksWithoutTarget = 0;

    /**
     * Starts with no target. No owner is known yet, so the hover point is 8 blocks above the
     * position the entity has at construction until setOwner replaces it.
     */
    public DiveBombPhantomEntity(EntityType<? extends Phantom> entityType, Level level) {
        super(entityType, level);
        this.f_19811_ = true;
        this.m_20242_(true);
        this.m_6710_(null);
        this.assignedTarget = null;
        initializeHoverPosition();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(LIFETIME_TICKS, 200); // 10 second lifetime
        this.f_19804_.m_135372_(IS_DIVING, false);
    }

    /**
     * Starts from Phantom's attribute builder and overrides five attribute values with this
     * entity's own.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Phantom.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.4D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22280_, 0.6D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();

        // Lower priority numbers win, so the attack goal outranks hover and follow, and those two
        // also refuse to start while a target is set.
        this.f_21345_.m_25352_(1, new DiveBombAttackGoal());
        this.f_21345_.m_25352_(2, new HoverGoal());
        this.f_21345_.m_25352_(3, new FollowOwnerGoal());
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // Candidates are Monster instances filtered by isValidTarget, so automatic targeting
        // follows the same rules as findNewTarget and setAssignedTarget.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(
                this,
                Monster.class,
                10,
                true,
                false,
                this::isValidTarget
        ));
    }

    /**
     * Rejects, in order, a null or dead entity, the owner player, any familiar tagged with the
     * same owner, non-monsters, anything beyond 400.0 by m_20280_, anything hidden behind blocks,
     * and anything more than 15 below. A target at any height above passes. Example: phantom at
     * y=80 and monster at y=64 gives a difference of 16 > 15, so it is rejected. With no owner,
     * UUID.equals(null) is false and nothing is excluded as owned.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == null || !entity.m_6084_()) return false;
        if (entity instanceof Player player) {
            if (player.m_142081_().equals(ownerUUID)) return false;
        }
        if (FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(entity);
            if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
        }
        if (!(entity instanceof Monster)) return false;
        if (this.m_20280_(entity) > 400.0) return false;
        if (!hasLineOfSight(entity)) return false;
        double heightDifference = this.m_20186_() - entity.m_20186_();
        if (heightDifference > 15.0) return false;
        return true;
    }

    /**
     * Casts a ray between the two entities' m_146892_ points against block colliders with fluids
     * ignored; only a MISS result, meaning nothing was hit, counts as visible, so water never
     * blocks sight.
     */
    private boolean hasLineOfSight(LivingEntity target) {
        Vec3 start = this.m_146892_();
        Vec3 end = target.m_146892_();
        BlockHitResult hitResult = this.f_19853_.m_45547_(new ClipContext(
                start, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        return hitResult.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * With a loaded owner, picks a point offset up to ±4 on x and z and 8..12 above the owner;
     * example: nextDouble values 0.75, 0.5, 0.25 give offsets (2, 10, -2). Otherwise the point is
     * 8 above the phantom's own position.
     */
    private void initializeHoverPosition() {
        if (ownerUUID != null) {
            Player owner = this.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                this.hoverPosition = owner.m_20182_().m_82520_(
                        (this.f_19796_.nextDouble() - 0.5) * 8,
                        8 + this.f_19796_.nextDouble() * 4,
                        (this.f_19796_.nextDouble() - 0.5) * 8
                );
            } else {
                this.hoverPosition = this.m_20182_().m_82520_(0, 8, 0);
            }
        } else {
            this.hoverPosition = this.m_20182_().m_82520_(0, 8, 0);
        }
    }

    /**
     * Stores the UUID, tags the entity through FamiliarSummonUtils, and recomputes the hover point
     * now that an owner can be looked up.
     */
    public void setOwner(Player owner) {
        this.ownerUUID = owner.m_142081_();
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, owner);
        initializeHoverPosition();
    }

    /**
     * Accepts the target only if it passes isValidTarget at this moment. A rejected assignment
     * also clears any current target, not just the assigned one.
     */
    public void setAssignedTarget(LivingEntity target) {
        if (isValidTarget(target)) {
            this.assignedTarget = target;
            this.m_6710_(target);
            this.circleCenter = target.m_20182_();
        } else {
            this.assignedTarget = null;
            this.m_6710_(null);
        }
    }

    public static DamageSource createPhantomExplosionDamage(DiveBombPhantomEntity phantom) {
        // The owner is null when no UUID is set or m_46003_ finds no player for it.
        Player owner = phantom.ownerUUID != null ? phantom.f_19853_.m_46003_(phantom.ownerUUID) : null;
        return DamageSource.m_19340_(phantom, owner);
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs only when f_46443_ is false, the same condition under which explodeAndRemove casts
        // to ServerLevel.
        if (!this.f_19853_.f_46443_) {
            if (this.m_5448_() == null) {
                ticksWithoutTarget++;
                // 600 target-less ticks end the phantom; returning at once skips the rest of this
                // tick because the entity is being removed.
                if (ticksWithoutTarget >= 600) {
                    explodeAndRemove();
                    return;
                }
            } else {
                ticksWithoutTarget = 0;
            }
            // Rechecks the current target every 20 ticks, since it can move out of range, out of
            // sight or too far below. A lost target also sends the phantom to a fresh hover point.
            if (f_19797_ % 20 == 0) {
                LivingEntity currentTarget = this.m_5448_();
                if (currentTarget != null && !isValidTarget(currentTarget)) {
                    this.m_6710_(null);
                    this.assignedTarget = null;
                    generateNewHoverPosition();
                }
            }
            // Lifetime drains only while engaged. Example: from 200 it reaches 0 after 200 engaged
            // ticks, and the next engaged tick explodes. A phantom idling with no target keeps its
            // remaining lifetime.
            boolean shouldDecreaseLifetime = this.m_5448_() != null || this.f_19804_.m_135370_(IS_DIVING);
            if (shouldDecreaseLifetime) {
                int currentLifetime = this.f_19804_.m_135370_(LIFETIME_TICKS);
                if (currentLifetime <= 0 || hasExploded) {
                    explodeAndRemove();
                    return;
                } else {
                    this.f_19804_.m_135381_(LIFETIME_TICKS, currentLifetime - 1);
                }
            }
            if (attackCooldown > 0) attackCooldown--;
            // Prefers restoring the assigned target. Otherwise it searches only every 40 ticks to
            // limit the entity scans findNewTarget performs.
            if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
                if (this.assignedTarget != null && this.assignedTarget.m_6084_() && isValidTarget(this.assignedTarget)) {
                    this.m_6710_(this.assignedTarget);
                } else {
                    this.assignedTarget = null;
                    if (f_19797_ % 40 == 0) findNewTarget();
                }
            }
            // Keeps circleCenter on the target's latest position even outside the attack goal.
            if (this.m_5448_() != null) circleCenter = this.m_5448_().m_20182_();
            maintainMinimumHeight();
        }
        // Only where f_46443_ is true: puts a particle near the body on about one tick in three.
        if (this.f_19853_.f_46443_ && this.f_19796_.nextInt(3) == 0) {
            this.f_19853_.m_7106_(ParticleTypes.f_123745_,
                    this.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
                    this.m_20186_() + this.f_19796_.nextDouble() * 0.5,
                    this.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
                    0, 0.1, 0);
        }
    }

    /**
     * Nudges motion up by 0.1 each tick while below 8 blocks over the heightmap top at the current
     * column. It is not a hard clamp, so the push builds up over several ticks. Example: ground at
     * 64 gives minY 72.
     */
    private void maintainMinimumHeight() {
        double groundHeight = this.f_19853_.m_5452_(
                Heightmap.Types.MOTION_BLOCKING,
                this.m_142538_()
        ).m_123342_();
        double minY = groundHeight + 8.0;
        if (this.m_20186_() < minY) {
            this.m_20256_(this.m_20184_().m_82520_(0, 0.1, 0));
        }
    }

    /**
     * Places the point on a random bearing 5..15 blocks from the owner and 8..14 above them. With
     * no owner, or none found, hoverPosition keeps its old value, but the timer is still reset.
     */
    private void generateNewHoverPosition() {
        if (ownerUUID != null) {
            Player owner = this.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                double angle = this.f_19796_.nextDouble() * Math.PI * 2;
                double distance = 5 + this.f_19796_.nextDouble() * 10;
                hoverPosition = owner.m_20182_().m_82520_(
                        Math.cos(angle) * distance,
                        8 + this.f_19796_.nextDouble() * 6,
                        Math.sin(angle) * distance
                );
            }
        }
        hoverTimer = 100 + this.f_19796_.nextInt(100);
    }

    /**
     * Scans a box grown by 20 on each side, keeps entities passing isValidTarget and takes the one
     * with the smallest m_20280_. It sets the target, the assigned target and circleCenter
     * together so the tick can later restore the choice.
     */
    private void findNewTarget() {
        List<LivingEntity> nearbyTargets = this.f_19853_.m_6443_(
                LivingEntity.class,
                this.m_142469_().m_82400_(20),
                this::isValidTarget
        );
        if (!nearbyTargets.isEmpty()) {
            LivingEntity closest = nearbyTargets.stream()
                    .min((e1, e2) -> Double.compare(this.m_20280_(e1), this.m_20280_(e2)))
                    .orElse(null);
            if (closest != null) {
                this.m_6710_(closest);
                this.assignedTarget = closest;
                circleCenter = closest.m_20182_();
            }
        }
    }

    /**
     * Idle drifting around hoverPosition; it claims MOVE and LOOK, so it cannot run alongside the
     * attack or follow goals.
     */
    private class HoverGoal extends Goal {
        private final double speedModifier = 0.6D;
        private double lookAngle = 0;

        public HoverGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (DiveBombPhantomEntity.this.m_5448_() != null) {
                return false;
            }
            if (DiveBombPhantomEntity.this.ownerUUID == null) {
                return true;
            }
            Player owner = DiveBombPhantomEntity.this.f_19853_.m_46003_(DiveBombPhantomEntity.this.ownerUUID);
            if (owner == null) {
                return true;
            }
            double distSq = DiveBombPhantomEntity.this.m_20280_(owner);
            return distSq <= 900.0;
        }

        @Override
        public boolean m_8045_() {
            return DiveBombPhantomEntity.this.m_5448_() == null;
        }

        @Override
        public void m_8056_() {
            if (DiveBombPhantomEntity.this.hoverPosition == null) {
                DiveBombPhantomEntity.this.generateNewHoverPosition();
            }
            lookAngle = DiveBombPhantomEntity.this.f_19796_.nextDouble() * Math.PI * 2;
        }

        @Override
        public void m_8037_() {
            if (DiveBombPhantomEntity.this.hoverTimer <= 0 || DiveBombPhantomEntity.this.hoverPosition == null ||
                    DiveBombPhantomEntity.this.m_20182_().m_82554_(DiveBombPhantomEntity.this.hoverPosition) < 2.0) {
                DiveBombPhantomEntity.this.generateNewHoverPosition();
            }
            DiveBombPhantomEntity.this.hoverTimer--;
            Vec3 targetPos = DiveBombPhantomEntity.this.hoverPosition;
            Vec3 currentPos = DiveBombPhantomEntity.this.m_20182_();
            Vec3 direction = targetPos.m_82546_(currentPos);
            if (direction.m_82556_() > 1.0) {
                direction = direction.m_82541_();
                DiveBombPhantomEntity.this.m_20256_(direction.m_82490_(speedModifier));
                double moveAngle = Math.atan2(direction.f_82481_, direction.f_82479_);
                DiveBombPhantomEntity.this.m_146922_((float)Math.toDegrees(moveAngle) - 90f);
            } else {
                DiveBombPhantomEntity.this.m_20256_(DiveBombPhantomEntity.this.m_20184_().m_82490_(0.8));
                lookAngle += 0.02;
                DiveBombPhantomEntity.this.m_146922_((float)Math.toDegrees(lookAngle));
            }
            if (DiveBombPhantomEntity.this.f_19797_ % 40 == 0) {
                double floatY = Math.sin(DiveBombPhantomEntity.this.f_19797_ * 0.05) * 0.1;
                DiveBombPhantomEntity.this.m_20256_(DiveBombPhantomEntity.this.m_20184_().m_82520_(0, floatY, 0));
            }
            if (DiveBombPhantomEntity.this.f_19797_ % 60 == 0) {
                lookAngle += (DiveBombPhantomEntity.this.f_19796_.nextDouble() - 0.5) * 0.5;
            }
        }
    }

    /**
     * Pulls a target-less phantom back toward its owner when it has strayed too far, flying about
     * 8 blocks above them.
     */
    private class FollowOwnerGoal extends Goal {
        private Player owner;
        private final double speedModifier = 1.2D;
        private int timeToRecalcPath;

        public FollowOwnerGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (DiveBombPhantomEntity.this.m_5448_() != null) {
                return false;
            }
            if (DiveBombPhantomEntity.this.ownerUUID == null) {
                return false;
            }
            this.owner = DiveBombPhantomEntity.this.f_19853_.m_46003_(DiveBombPhantomEntity.this.ownerUUID);
            if (this.owner == null || !this.owner.m_6084_() || this.owner.m_5833_()) {
                return false;
            }
            double distSq = DiveBombPhantomEntity.this.m_20280_(this.owner);
            return distSq >= 1225.0;
        }

        @Override
        public boolean m_8045_() {
            if (DiveBombPhantomEntity.this.m_5448_() != null) {
                return false;
            }
            if (this.owner == null || !this.owner.m_6084_()) {
                return false;
            }
            return DiveBombPhantomEntity.this.m_20280_(this.owner) > 625.0;
        }

        @Override
        public void m_8056_() {
            this.timeToRecalcPath = 0;
        }

        /**
         * Drops the cached owner and picks a fresh hover point so HoverGoal resumes near the
         * owner.
         */
        @Override
        public void m_8041_() {
            this.owner = null;
            DiveBombPhantomEntity.this.generateNewHoverPosition();
        }

        @Override
        public void m_8037_() {
            if (this.owner == null) return;
            DiveBombPhantomEntity.this.m_21563_().m_24960_(this.owner, 10.0F, DiveBombPhantomEntity.this.m_8132_());
            if (--this.timeToRecalcPath <= 0) {
                this.timeToRecalcPath = 10;
                double targetX = this.owner.m_20185_() + (DiveBombPhantomEntity.this.f_19796_.nextDouble() - 0.5) * 6;
                double targetY = Math.max(
                        this.owner.m_20186_() + 8,
                        DiveBombPhantomEntity.this.f_19853_.m_5452_(
                                Heightmap.Types.MOTION_BLOCKING,
                                this.owner.m_142538_()
                        ).m_123342_() + 8
                );
                double targetZ = this.owner.m_20189_() + (DiveBombPhantomEntity.this.f_19796_.nextDouble() - 0.5) * 6;
                Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                Vec3 currentPos = DiveBombPhantomEntity.this.m_20182_();
                Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();
                DiveBombPhantomEntity.this.m_20256_(direction.m_82490_(speedModifier));
            }
        }
    }

    /**
     * Circles above the target for 30 ticks, then dives until within 1.5 and explodes. After the
     * switch, isCircling stays false, so the dive continues until the goal stops.
     */
    private class DiveBombAttackGoal extends Goal {
        private int circleTimer = 0;
        private boolean isCircling = true;

        public DiveBombAttackGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = DiveBombPhantomEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            if (!DiveBombPhantomEntity.this.isValidTarget(target)) {
                DiveBombPhantomEntity.this.m_6710_(null);
                return false;
            }
            if (DiveBombPhantomEntity.this.m_20280_(target) > 400.0) return false;
            return DiveBombPhantomEntity.this.attackCooldown <= 0;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = DiveBombPhantomEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            if (!DiveBombPhantomEntity.this.isValidTarget(target)) {
                DiveBombPhantomEntity.this.m_6710_(null);
                return false;
            }
            return !DiveBombPhantomEntity.this.hasExploded;
        }

        @Override
        public void m_8056_() {
            this.circleTimer = 30;
            this.isCircling = true;
            DiveBombPhantomEntity.this.f_19804_.m_135381_(IS_DIVING, false);
        }

        @Override
        public void m_8041_() {
            this.isCircling = false;
            DiveBombPhantomEntity.this.f_19804_.m_135381_(IS_DIVING, false);
            DiveBombPhantomEntity.this.attackCooldown = 60;
            DiveBombPhantomEntity.this.generateNewHoverPosition();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = DiveBombPhantomEntity.this.m_5448_();
            if (target == null) return;
            if (!DiveBombPhantomEntity.this.isValidTarget(target)) {
                DiveBombPhantomEntity.this.m_6710_(null);
                return;
            }
            if (this.isCircling && this.circleTimer > 0) {
                this.circleTimer--;
                circlePhase(target);
            } else {
                divePhase(target);
            }
        }

        /**
         * Orbits a ring of radius 4, 6 above the target, at speed 0.4, and stops steering once
         * within 1.0 of the orbit point. Example: 30 ticks × 0.15 = 4.5 radians, about 0.72 of a
         * turn before the dive.
         */
        private void circlePhase(LivingEntity target) {
            DiveBombPhantomEntity.this.circleCenter = target.m_20182_();
            DiveBombPhantomEntity.this.circleAngle += 0.15;
            double targetX = DiveBombPhantomEntity.this.circleCenter.f_82479_ + Math.cos(DiveBombPhantomEntity.this.circleAngle) * 4;
            double targetY = DiveBombPhantomEntity.this.circleCenter.f_82480_ + 6;
            double targetZ = DiveBombPhantomEntity.this.circleCenter.f_82481_ + Math.sin(DiveBombPhantomEntity.this.circleAngle) * 4;
            Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
            Vec3 currentPos = DiveBombPhantomEntity.this.m_20182_();
            Vec3 direction = targetPos.m_82546_(currentPos);
            if (direction.m_82556_() > 1.0) {
                direction = direction.m_82541_();
                DiveBombPhantomEntity.this.m_20256_(direction.m_82490_(0.4));
            }
            DiveBombPhantomEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }

        /**
         * Aims at the target, subtracts 0.4 from the unit direction's y and renormalizes to
         * steepen the dive, then flies at 0.8. Example: a level (1, 0, 0) becomes about (0.928,
         * -0.371, 0), giving a pitch of about 21.8 degrees. A sound plays every 10 ticks.
         */
        private void divePhase(LivingEntity target) {
            this.isCircling = false;
            DiveBombPhantomEntity.this.f_19804_.m_135381_(IS_DIVING, true);
            Vec3 targetPos = target.m_20182_();
            Vec3 currentPos = DiveBombPhantomEntity.this.m_20182_();
            double distanceToTarget = currentPos.m_82554_(targetPos);
            if (distanceToTarget < 1.5) {
                DiveBombPhantomEntity.this.explodeAndRemove();
                return;
            }
            Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();
            direction = direction.m_82520_(0, -0.4, 0).m_82541_();
            DiveBombPhantomEntity.this.m_20256_(direction.m_82490_(0.8));
            DiveBombPhantomEntity.this.m_21391_(target, 30.0F, 30.0F);
            double horizontalDist = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
            float pitch = (float)Math.toDegrees(Math.atan2(-direction.f_82480_, horizontalDist));
            DiveBombPhantomEntity.this.m_146926_(pitch);
            if (DiveBombPhantomEntity.this.f_19797_ % 10 == 0) {
                DiveBombPhantomEntity.this.f_19853_.m_6263_(null,
                        DiveBombPhantomEntity.this.m_20185_(),
                        DiveBombPhantomEntity.this.m_20186_(),
                        DiveBombPhantomEntity.this.m_20189_(),
                        SoundEvents.f_12232_, SoundSource.HOSTILE,
                        0.5F, 1.5F);
            }
        }
    }

    @Override
    protected boolean m_6107_() {
        return false;
    }

    @Override
    public boolean m_20068_() {
        return true;
    }

    /**
     * Empty override, so the inherited m_7840_ behaviour is replaced by nothing and its height,
     * ground and block arguments are ignored.
     */
    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifetimeTicks", this.f_19804_.m_135370_(LIFETIME_TICKS));
        tag.m_128379_("IsDiving", this.f_19804_.m_135370_(IS_DIVING));
        tag.m_128379_("HasExploded", hasExploded);
        tag.m_128405_("TicksWithoutTarget", ticksWithoutTarget);
        if (ownerUUID != null) tag.m_128362_("OwnerUUID", ownerUUID);
        if (hoverPosition != null) {
            tag.m_128347_("HoverX", hoverPosition.f_82479_);
            tag.m_128347_("HoverY", hoverPosition.f_82480_);
            tag.m_128347_("HoverZ", hoverPosition.f_82481_);
        }
        tag.m_128405_("HoverTimer", hoverTimer);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(LIFETIME_TICKS, tag.m_128451_("LifetimeTicks"));
        this.f_19804_.m_135381_(IS_DIVING, tag.m_128471_("IsDiving"));
        hasExploded = tag.m_128471_("HasExploded");
        ticksWithoutTarget = tag.m_128451_("TicksWithoutTarget");
        if (tag.m_128403_("OwnerUUID")) ownerUUID = tag.m_128342_("OwnerUUID");
        if (tag.m_128441_("HoverX")) {
            hoverPosition = new Vec3(
                    tag.m_128459_("HoverX"),
                    tag.m_128459_("HoverY"),
                    tag.m_128459_("HoverZ")
            );
        }
        hoverTimer = tag.m_128451_("HoverTimer");
    }

    /**
     * Does nothing after the first call. It damages every entity within 3.0 that passes
     * isValidTarget, so the owner, allied familiars and non-monsters are spared. Damage falls off
     * linearly, 8 × (1 − d/3); example: d = 1.5 gives 4.0 and d = 3 gives 0. Each hit entity is
     * pushed 0.8 away, then particles and sounds play.
     */
    private void explodeAndRemove() {
        if (hasExploded) return;
        hasExploded = true;
        if (!this.f_19853_.f_46443_) {
            AABB explosionBox = this.m_142469_().m_82400_(3.0);
            List<LivingEntity> entitiesInRange = this.f_19853_.m_6443_(
                    LivingEntity.class,
                    explosionBox,
                    this::isValidTarget
            );
            for (LivingEntity entity : entitiesInRange) {
                double distance = this.m_20270_(entity);
                // Entities in the corners of the inflated box can lie beyond 3.0, so the distance
                // is checked again here.
                if (distance <= 3.0) {
                    float damage = (float)(8.0 * (1.0 - distance / 3.0));
                    DamageSource phantomDamage = DiveBombPhantomEntity.createPhantomExplosionDamage(this);
                    entity.m_6469_(phantomDamage, damage);
                    Vec3 knockback = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(0.8);
                    entity.m_20256_(entity.m_20184_().m_82549_(knockback));
                }
            }
            ServerLevel serverLevel = (ServerLevel) this.f_19853_;
            serverLevel.m_8767_(
                    ParticleTypes.f_123812_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1, 0.0, 0.0, 0.0, 0.0
            );
            serverLevel.m_8767_(
                    ParticleTypes.f_123813_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    3, 0.5, 0.5, 0.5, 0.0
            );
            serverLevel.m_8767_(
                    ParticleTypes.f_123744_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    20, 1.5, 1.5, 1.5, 0.15
            );
            serverLevel.m_8767_(
                    ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    15, 2.0, 1.0, 2.0, 0.1
            );
            serverLevel.m_8767_(
                    ParticleTypes.f_123745_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    25, 2.0, 2.0, 2.0, 0.2
            );
            serverLevel.m_8767_(
                    ParticleTypes.f_123746_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    15, 1.5, 1.5, 1.5, 0.1
            );
            serverLevel.m_8767_(
                    ParticleTypes.f_123756_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    8, 1.0, 1.0, 1.0, 0.0
            );
            serverLevel.m_8767_(
                    ParticleTypes.f_123777_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    10, 1.0, 0.5, 1.0, 0.05
            );
            // Second burst of particles a few ticks after the explosion
            serverLevel.m_142572_().m_6937_(new TickTask(5, () -> {
                serverLevel.m_8767_(
                        ParticleTypes.f_123744_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        10, 1.0, 1.0, 1.0, 0.1
                );
                serverLevel.m_8767_(
                        ParticleTypes.f_123745_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        8, 1.0, 1.0, 1.0, 0.08
                );
            }));
            this.f_19853_.m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE,
                    1.5F, 1.0F);
            this.f_19853_.m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12229_, SoundSource.HOSTILE,
                    1.0F, 0.8F);
            this.f_19853_.m_6263_(null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11937_, SoundSource.HOSTILE,
                    0.8F, 1.2F);
        }
        // Runs whatever f_46443_ is, so the entity is removed even where the effects are skipped.
        this.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    @Override
    public boolean m_6469_(DamageSource damageSource, float amount) {
        if (damageSource.m_7639_() instanceof Player player) {
            if (player.m_142081_().equals(ownerUUID)) return false;
        }
        return super.m_6469_(damageSource, amount);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (entity instanceof Player player) {
            if (player.m_142081_().equals(ownerUUID)) return true;
        }
        if (entity instanceof LivingEntity living) {
            if (FamiliarSummonUtils.hasFamiliarSummonData(living)) {
                UUID otherOwner = FamiliarSummonUtils.getOwnerUUID(living);
                return ownerUUID != null && ownerUUID.equals(otherOwner);
            }
        }
        return super.m_7307_(entity);
    }

    /**
     * Empty override, so the inherited m_6668_ behaviour does not run for this entity.
     */
    @Override
    protected void m_6668_(DamageSource damageSource) {
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    public boolean isDiving() {
        return this.f_19804_.m_135370_(IS_DIVING);
    }

    public int getLifetimeTicks() {
        return this.f_19804_.m_135370_(LIFETIME_TICKS);
    }
}
