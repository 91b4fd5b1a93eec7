/*
 * Implements a summoned flying bomber built on the Phantom base that ends its life by exploding.
 * In normal mode, goals pick a hostile target, circle above it for 30 ticks and then dive until
 * within 1.5 blocks. At that point explodeAndRemove deals damage that falls off with distance,
 * pushes nearby entities away and discards the entity. With no target, it hovers near its owner or
 * flies back when it gets too far. In projectile mode, switched on by setDiveBombProjectile,
 * m_8119_ steers straight at diveBombTarget each tick and detonates on arrival or on a collision
 * flag. Lifetime, ownership, dismissal and interaction hooks come from IFamiliarSummon, and
 * hasExploded stops a second explosion.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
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
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

public class DiveBombPhantomEntity extends Phantom implements IFamiliarSummon {

    // Synced diving flag, registered for this entity class
    private static final EntityDataAccessor<Boolean> IS_DIVING = SynchedEntityData.m_135353_(DiveBombPhantomEntity.class, EntityDataSerializers.f_135035_);

    // Instance fields
    private boolean isDiveBombProjectile = false;
    /**
     * World point that projectile mode steers at; while it is null, projectile mode has no
     * steering and detonates only on a collision flag or when lifetime runs out.
     */
    private Vec3 diveBombTarget = null;
    /**
     * Kept beside the live target so m_8119_ can restore it when the live slot empties; it is only
     * set to entities that pass isValidTarget.
     */
    private LivingEntity assignedTarget;
    /**
     * Position of the current target, refreshed every server tick and every circling tick;
     * circlePhase orbits around it.
     */
    private Vec3 circleCenter;
    /**
     * Radians, advanced by 0.15 per circling tick, so one 30-tick circling phase sweeps 4.5 rad,
     * about 0.72 of a turn; it is not reset between attacks.
     */
    private double circleAngle = 0;
    /**
     * Set once by explodeAndRemove; later calls return at once, and DiveBombAttackGoal stops
     * continuing after it is set.
     */
    private boolean hasExploded = false;
    /**
     * Ticks before DiveBombAttackGoal may start again; the goal's stop sets it to 60 and m_8119_
     * counts it down on the server.
     */
    private int attackCooldown = 0;
    /**
     * Point that HoverGoal steers toward, placed relative to the owner by
     * generateNewHoverPosition.
     */
    private Vec3 hoverPosition;
    /**
     * Ticks left before HoverGoal picks a new hover point even if this one was never reached.
     */
    private int hoverTimer = 0;
    /**
     * Consecutive server ticks in normal mode with no target; at 600 the bomber self-destructs.
     */
    private int ticksWithoutTarget = 0;

    /**
     * The initial hover point falls back to 8 blocks above the spawn position when no owner UUID
     * is stored or no such player is in this level.
     */
    public DiveBombPhantomEntity(EntityType<? extends Phantom> type, Level level) {
        super((EntityType) type, level);
        this.f_19811_ = true;
        // setDiveBombProjectile(true) later sets both m_20242_ and m_21557_ to the opposite of the
        // values given here.
        this.m_20242_(true);
        this.m_6710_(null);
        this.assignedTarget = null;
        initializeHoverPosition();
        this.m_21557_(false);
    }

    @Override
    protected void m_8097_() {
        // IS_DIVING is registered with an initial false after the superclass entries; isDiving,
        // handleTick and the save code read it.
        super.m_8097_();
        this.f_19804_.m_135372_(IS_DIVING, false);
    }

    public static AttributeSupplier setAttributes() {
        // Starts from the Phantom attribute defaults and overrides the five values below.
        return Phantom.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)  // Health
                .m_22268_(Attributes.f_22279_, 0.4D)   // Speed
                .m_22268_(Attributes.f_22281_, 8.0D)   // Attack damage
                .m_22268_(Attributes.f_22277_, 32.0D)  // Follow range
                .m_22268_(Attributes.f_22280_, 0.6D)   // Flying speed
                .m_22265_();
    }

    private void initializeHoverPosition() {
        if (this.getOwnerUUID() != null) {
            Player owner = this.f_19853_.m_46003_(this.getOwnerUUID());
            if (owner != null) {
                // Offsets come from nextDouble in [0,1): X and Z in [-4,4) and Y in [8,12). For
                // example, an owner at (100,64,200) yields a point with X in [96,104), Y in
                // [72,76) and Z in [196,204).
                this.hoverPosition = owner.m_20182_().m_82520_((this.f_19796_.nextDouble() - 0.5) * 8.0, 8.0 + this.f_19796_.nextDouble() * 4.0, (this.f_19796_.nextDouble() - 0.5) * 8.0);
            } else {
                this.hoverPosition = this.m_20182_().m_82520_(0.0, 8.0, 0.0);
            }
        } else {
            this.hoverPosition = this.m_20182_().m_82520_(0.0, 8.0, 0.0);
        }
    }

    /**
     * Clears both goal lists and then fills them only in normal mode. The three custom goals all
     * claim MOVE and LOOK, so the lower priority number wins. In projectile mode the lists stay
     * empty and all steering comes from m_8119_.
     */
    protected void m_8099_() {
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();
        if (!this.isDiveBombProjectile) {
            this.f_21345_.m_25352_(1, new DiveBombAttackGoal());
            this.f_21345_.m_25352_(2, new HoverGoal());
            this.f_21345_.m_25352_(3, new FollowOwnerGoal());
            this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
            this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
            // Uses isValidTarget as the filter, so automatic targeting follows the same rules as
            // manual assignment.
            this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::isValidTarget));
        }
    }

    /**
     * Passing false only clears the flag and leaves the two settings changed by a true call as
     * they were.
     */
    public void setDiveBombProjectile(boolean isDiveBombProjectile) {
        this.isDiveBombProjectile = isDiveBombProjectile;
        if (isDiveBombProjectile) {
            this.m_21557_(true);
            this.m_20242_(false);
        }
    }

    public void setDiveBombTarget(Vec3 target) {
        this.diveBombTarget = target;
    }

    /**
     * An invalid or null target clears both target slots instead of keeping the previous target.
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

    /**
     * Checks run in this order: null or dead, the owning player, a summon with the same owner, not
     * a monster, more than 20 blocks away (400 squared), no line of sight, and finally more than
     * 15 blocks below. For example, a bomber at y 80 rejects a target at y 64 because the
     * difference is 16. A target above the bomber gives a negative difference and always passes
     * the height check.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == null || !entity.m_6084_()) {
            return false;
        }
        // When no owner UUID is stored, equals(null) is false, so no player is excluded by this
        // check.
        if (entity instanceof Player && entity.m_142081_().equals(this.getOwnerUUID())) {
            return false;
        }
        if (FamiliarSummonHandler.hasFamiliarSummonData(entity)) {
            UUID targetOwner = FamiliarSummonHandler.getOwnerUUID(entity);
            if (targetOwner != null && targetOwner.equals(this.getOwnerUUID())) {
                return false;
            }
        }
        // The target passes when it is a Monster instance or its type's category is MONSTER.
        if (!(entity instanceof Monster) && entity.m_6095_().m_20674_() != MobCategory.MONSTER) {
            return false;
        }
        if (m_20280_(entity) > 400.0) {
            return false;
        }
        if (!hasLineOfSight(entity)) {
            return false;
        }
        double heightDifference = m_20186_() - entity.m_20186_();
        return heightDifference <= 15.0;
    }

    /**
     * Casts a ray between the two m_146892_ points against block collision shapes and ignores
     * fluids; any block hit counts as blocked.
     */
    private boolean hasLineOfSight(LivingEntity target) {
        Vec3 start = m_146892_();
        Vec3 end = target.m_146892_();
        BlockHitResult hitResult = this.f_19853_.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hitResult.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Picks a point on a ring 5 to 15 blocks from the owner horizontally and 8 to 14 blocks above.
     * For example, angle 0 with distance 10 gives (owner.x+10, owner.y+8..14, owner.z). If no
     * owner is found, the old point stays, but the timer is still reset to 100..199 ticks.
     */
    private void generateNewHoverPosition() {
        if (this.getOwnerUUID() != null) {
            Player owner = this.f_19853_.m_46003_(this.getOwnerUUID());
            if (owner != null) {
                double angle = this.f_19796_.nextDouble() * Math.PI * 2;
                double distance = 5.0 + this.f_19796_.nextDouble() * 10.0;
                this.hoverPosition = owner.m_20182_().m_82520_(Math.cos(angle) * distance, 8.0 + this.f_19796_.nextDouble() * 6.0, Math.sin(angle) * distance);
            }
        }
        this.hoverTimer = 100 + this.f_19796_.nextInt(100);
    }

    /**
     * Idle behaviour: the bomber drifts toward hoverPosition and, once there, slowly turns in
     * place.
     */
    private class HoverGoal extends Goal {
        private final double speedModifier = 0.6;
        private double lookAngle = 0.0;

        public HoverGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Starts only without a target, and when the owner is unknown, not loaded, or within 30
         * blocks (900 squared).
         */
        public boolean m_8036_() {
            if (DiveBombPhantomEntity.this.m_5448_() != null) return false;
            if (DiveBombPhantomEntity.this.getOwnerUUID() == null) return true;
            Player owner = DiveBombPhantomEntity.this.f_19853_.m_46003_(DiveBombPhantomEntity.this.getOwnerUUID());
            if (owner == null) return true;
            double distSq = DiveBombPhantomEntity.this.m_20280_(owner);
            return distSq <= 900.0;
        }

        /**
         * Keeps running for as long as there is no target, whatever the owner's distance.
         */
        public boolean m_8045_() {
            return DiveBombPhantomEntity.this.m_5448_() == null;
        }

        public void m_8056_() {
            if (DiveBombPhantomEntity.this.hoverPosition == null) {
                DiveBombPhantomEntity.this.generateNewHoverPosition();
            }
            this.lookAngle = DiveBombPhantomEntity.this.f_19796_.nextDouble() * Math.PI * 2;
        }

        public void m_8037_() {
            // A new point is chosen when the timer has expired, no point exists, or the bomber is
            // within 2 blocks of it.
            if (DiveBombPhantomEntity.this.hoverTimer <= 0 || DiveBombPhantomEntity.this.hoverPosition == null || DiveBombPhantomEntity.this.m_20182_().m_82554_(DiveBombPhantomEntity.this.hoverPosition) < 2.0) {
                DiveBombPhantomEntity.this.generateNewHoverPosition();
            }
            DiveBombPhantomEntity.this.hoverTimer--;
            Vec3 targetPos = DiveBombPhantomEntity.this.hoverPosition;
            Vec3 currentPos = DiveBombPhantomEntity.this.m_20182_();
            Vec3 direction = targetPos.m_82546_(currentPos);
            // When more than 1 block from the point (squared length above 1), the bomber flies at
            // speed 0.6 and faces its direction of travel. Yaw is atan2(z,x) in degrees minus 90,
            // so a direction of (0,0,1) gives 90-90 = 0.
            if (direction.m_82556_() > 1.0) {
                direction = direction.m_82541_();
                DiveBombPhantomEntity.this.m_20256_(direction.m_82490_(0.6));
                double moveAngle = Math.atan2(direction.f_82481_, direction.f_82479_);
                DiveBombPhantomEntity.this.m_146922_((float) Math.toDegrees(moveAngle) - 90.0F);
            } else {
                // Close to the point, velocity is damped by 0.8 per tick and the facing turns by
                // 0.02 rad per tick.
                DiveBombPhantomEntity.this.m_20256_(DiveBombPhantomEntity.this.m_20184_().m_82490_(0.8));
                this.lookAngle += 0.02;
                DiveBombPhantomEntity.this.m_146922_((float) Math.toDegrees(this.lookAngle));
            }
            // Every 40 ticks, adds a vertical nudge of sin(tick*0.05)*0.1, which always lies
            // within ±0.1.
            if (DiveBombPhantomEntity.this.f_19797_ % 40 == 0) {
                double floatY = Math.sin(DiveBombPhantomEntity.this.f_19797_ * 0.05) * 0.1;
                DiveBombPhantomEntity.this.m_20256_(DiveBombPhantomEntity.this.m_20184_().m_82520_(0.0, floatY, 0.0));
            }
            if (DiveBombPhantomEntity.this.f_19797_ % 60 == 0) {
                // Every 60 ticks, shifts the slow turn by a random amount within ±0.25 rad.
                this.lookAngle += (DiveBombPhantomEntity.this.f_19796_.nextDouble() - 0.5) * 0.5;
            }
        }
    }

    /**
     * Brings a stray bomber back to its owner. It starts at 35 blocks and runs until the bomber is
     * within 25, so it does not flicker at a single boundary.
     */
    private class FollowOwnerGoal extends Goal {
        private Player owner;
        private final double speedModifier = 1.2;
        private int timeToRecalcPath;

        public FollowOwnerGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public boolean m_8036_() {
            if (DiveBombPhantomEntity.this.m_5448_() != null) return false;
            if (DiveBombPhantomEntity.this.getOwnerUUID() == null) return false;
            this.owner = DiveBombPhantomEntity.this.f_19853_.m_46003_(DiveBombPhantomEntity.this.getOwnerUUID());
            // Fails when the owner is missing, dead, or m_5833_ reports true for the owner.
            if (this.owner == null || !this.owner.m_6084_() || this.owner.m_5833_()) return false;
            double distSq = DiveBombPhantomEntity.this.m_20280_(this.owner);
            // 1225 is 35 squared.
            return distSq >= 1225.0;
        }

        public boolean m_8045_() {
            if (DiveBombPhantomEntity.this.m_5448_() != null) return false;
            if (this.owner == null || !this.owner.m_6084_()) return false;
            // 625 is 25 squared; this condition does not recheck m_5833_.
            return DiveBombPhantomEntity.this.m_20280_(this.owner) > 625.0;
        }

        public void m_8056_() {
            this.timeToRecalcPath = 0;
        }

        /**
         * On stopping, the goal forgets the owner and picks a fresh hover point near the owner so
         * HoverGoal has a nearby goal.
         */
        public void m_8041_() {
            this.owner = null;
            DiveBombPhantomEntity.this.generateNewHoverPosition();
        }

        public void m_8037_() {
            if (this.owner == null) return;
            DiveBombPhantomEntity.this.m_21563_().m_24960_(this.owner, 10.0F, DiveBombPhantomEntity.this.m_8132_());
            // Re-aims only every 10 ticks; between re-aims the last velocity stays in place.
            if (--this.timeToRecalcPath <= 0) {
                this.timeToRecalcPath = 10;
                double targetX = this.owner.m_20185_() + (DiveBombPhantomEntity.this.f_19796_.nextDouble() - 0.5) * 6.0;
                // Aims 8 blocks above the owner or 8 above the heightmap top at the owner's
                // column, whichever is higher. For example, an owner at y 64 standing under
                // terrain topping out at 70 gives a targetY of 78.
                double targetY = Math.max(this.owner.m_20186_() + 8.0, DiveBombPhantomEntity.this.f_19853_.m_5452_(Heightmap.Types.MOTION_BLOCKING, this.owner.m_142538_()).m_123342_() + 8.0);
                double targetZ = this.owner.m_20189_() + (DiveBombPhantomEntity.this.f_19796_.nextDouble() - 0.5) * 6.0;
                Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
                Vec3 currentPos = DiveBombPhantomEntity.this.m_20182_();
                Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();
                DiveBombPhantomEntity.this.m_20256_(direction.m_82490_(1.2));
            }
        }
    }

    /**
     * The owner is null when no UUID is stored or that player is not in this level; the damage
     * source then carries only the bomber.
     */
    public static DamageSource createPhantomExplosionDamage(DiveBombPhantomEntity phantom) {
        Player owner = phantom.getOwnerUUID() != null ? phantom.f_19853_.m_46003_(phantom.getOwnerUUID()) : null;
        return DamageSource.m_19340_(phantom, owner);
    }

    /**
     * Attack sequence: starting sets a 30-tick circling timer, each tick circles until the timer
     * is spent, and after that every tick dives. Stopping applies a 60-tick cooldown and picks a
     * new hover point.
     */
    private class DiveBombAttackGoal extends Goal {
        private int circleTimer = 0;
        private boolean isCircling = true;

        public DiveBombAttackGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public boolean m_8036_() {
            LivingEntity target = DiveBombPhantomEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            // As a side effect, a target that has become invalid is cleared here rather than only
            // being skipped.
            if (!DiveBombPhantomEntity.this.isValidTarget(target)) {
                DiveBombPhantomEntity.this.m_6710_(null);
                return false;
            }
            if (DiveBombPhantomEntity.this.m_20280_(target) > 400.0) return false;
            return DiveBombPhantomEntity.this.attackCooldown <= 0;
        }

        public boolean m_8045_() {
            LivingEntity target = DiveBombPhantomEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) return false;
            if (!DiveBombPhantomEntity.this.isValidTarget(target)) {
                DiveBombPhantomEntity.this.m_6710_(null);
                return false;
            }
            // Unlike the start check, this does not look at distance or cooldown; the attack only
            // ends through target loss, invalidity or the explosion.
            return !DiveBombPhantomEntity.this.hasExploded;
        }

        public void m_8056_() {
            this.circleTimer = 30;
            this.isCircling = true;
            DiveBombPhantomEntity.this.f_19804_.m_135381_(IS_DIVING, false);
        }

        public void m_8041_() {
            this.isCircling = false;
            DiveBombPhantomEntity.this.f_19804_.m_135381_(IS_DIVING, false);
            DiveBombPhantomEntity.this.attackCooldown = 60;
            DiveBombPhantomEntity.this.generateNewHoverPosition();
        }

        public void m_8037_() {
            LivingEntity target = DiveBombPhantomEntity.this.m_5448_();
            if (target == null) return;
            if (!DiveBombPhantomEntity.this.isValidTarget(target)) {
                DiveBombPhantomEntity.this.m_6710_(null);
                return;
            }
            // Once divePhase has run, isCircling is false, so the rest of the attack keeps diving
            // even if circleTimer had time left.
            if (this.isCircling && this.circleTimer > 0) {
                this.circleTimer--;
                circlePhase(target);
            } else {
                divePhase(target);
            }
        }

        /**
         * Orbits a point 4 blocks from the target horizontally and 6 blocks above it; at angle 0
         * that point is (cx+4, cy+6, cz). Speed 0.4 is applied only when more than 1 block away;
         * otherwise motion is left unchanged.
         */
        private void circlePhase(LivingEntity target) {
            DiveBombPhantomEntity.this.circleCenter = target.m_20182_();
            DiveBombPhantomEntity.this.circleAngle += 0.15;
            double targetX = DiveBombPhantomEntity.this.circleCenter.f_82479_ + Math.cos(DiveBombPhantomEntity.this.circleAngle) * 4.0;
            double targetY = DiveBombPhantomEntity.this.circleCenter.f_82480_ + 6.0;
            double targetZ = DiveBombPhantomEntity.this.circleCenter.f_82481_ + Math.sin(DiveBombPhantomEntity.this.circleAngle) * 4.0;
            Vec3 targetPos = new Vec3(targetX, targetY, targetZ);
            Vec3 currentPos = DiveBombPhantomEntity.this.m_20182_();
            Vec3 direction = targetPos.m_82546_(currentPos);
            if (direction.m_82556_() > 1.0) {
                direction = direction.m_82541_();
                DiveBombPhantomEntity.this.m_20256_(direction.m_82490_(0.4));
            }
            DiveBombPhantomEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }

        private void divePhase(LivingEntity target) {
            this.isCircling = false;
            DiveBombPhantomEntity.this.f_19804_.m_135381_(IS_DIVING, true);
            Vec3 targetPos = target.m_20182_();
            Vec3 currentPos = DiveBombPhantomEntity.this.m_20182_();
            double distanceToTarget = currentPos.m_82554_(targetPos);
            // Detonates when within 1.5 blocks of the target's position and returns, so no further
            // motion is set.
            if (distanceToTarget < 1.5) {
                DiveBombPhantomEntity.this.explodeAndRemove();
                return;
            }
            Vec3 direction = targetPos.m_82546_(currentPos).m_82541_();
            // Biases the aim downward by adding -0.4 to y and then normalising again. A level
            // direction (1,0,0) becomes about (0.928,-0.371,0), which moves at 0.8 times that. The
            // pitch from atan2(0.371, 0.928) is about 21.8°, with a descending dive giving a
            // positive pitch.
            direction = direction.m_82520_(0.0, -0.4, 0.0).m_82541_();
            DiveBombPhantomEntity.this.m_20256_(direction.m_82490_(0.8));
            DiveBombPhantomEntity.this.m_21391_(target, 30.0F, 30.0F);
            double horizontalDist = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
            float pitch = (float) Math.toDegrees(Math.atan2(-direction.f_82480_, horizontalDist));
            DiveBombPhantomEntity.this.m_146926_(pitch);
            // The dive sound plays once every 10 ticks, not on every tick.
            if (DiveBombPhantomEntity.this.f_19797_ % 10 == 0) {
                DiveBombPhantomEntity.this.f_19853_.m_6263_(null, DiveBombPhantomEntity.this.m_20185_(), DiveBombPhantomEntity.this.m_20186_(), DiveBombPhantomEntity.this.m_20189_(), SoundEvents.f_12232_, SoundSource.HOSTILE, 0.5F, 1.5F);
            }
        }
    }

    /**
     * In normal mode, clearDeadTarget runs before the superclass tick. On the server, the code
     * after that handles either projectile steering or idle and target checks. Lifetime, cooldown,
     * target restoration, circle centre and minimum height are then handled in both modes. On the
     * client, it only spawns particles.
     */
    @Override
    public void m_8119_() {
        if (!this.isDiveBombProjectile) {
            clearDeadTarget();
        }
        super.m_8119_();
        if (!this.f_19853_.f_46443_) {
            if (this.isDiveBombProjectile) {
                if (this.diveBombTarget != null) {
                    Vec3 direction = this.diveBombTarget.m_82546_(this.m_20182_()).m_82541_();
                    this.m_20256_(direction.m_82490_(0.8));
                    double horizontalDist = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
                    // 57.29577951308232 is 180/π, converting radians to degrees; yaw follows the
                    // same minus-90 convention as HoverGoal.
                    float yaw = (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * 57.29577951308232) - 90.0F;
                    float pitch = (float) (Math.atan2(direction.f_82480_, horizontalDist) * 57.29577951308232);
                    this.m_146922_(yaw);
                    this.m_146926_(pitch);
                    this.f_20883_ = this.m_146908_();
                    this.f_20885_ = this.m_146908_();
                    double distanceToTarget = this.m_20182_().m_82554_(this.diveBombTarget);
                    // Returning after the explosion skips the rest of this tick, including
                    // handleTick and target restoration.
                    if (distanceToTarget < 0.5) {
                        explodeAndRemove();
                        return;
                    }
                }
                // Either of these two flags on the projectile also detonates it, so hitting
                // terrain short of the target still explodes.
                if (this.f_19862_ || this.f_19863_) {
                    explodeAndRemove();
                    return;
                }
            } else {
                if (this.m_5448_() == null) {
                    this.ticksWithoutTarget++;
                    // 600 ticks without a target ends a normal-mode bomber; any tick with a target
                    // resets the count.
                    if (this.ticksWithoutTarget >= 600) {
                        explodeAndRemove();
                        return;
                    }
                } else {
                    this.ticksWithoutTarget = 0;
                }
                // Revalidates once every 20 ticks, since distance, height and line of sight change
                // as things move.
                if (this.f_19797_ % 20 == 0) {
                    LivingEntity currentTarget = this.m_5448_();
                    if (currentTarget != null && !isValidTarget(currentTarget)) {
                        this.m_6710_(null);
                        this.assignedTarget = null;
                        generateNewHoverPosition();
                    }
                }
            }
            // handleTick runs in both modes after the mode-specific steering.
            handleTick();
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }
            // A dead or empty target is replaced by assignedTarget if it is still valid. Otherwise
            // assignedTarget is dropped and a search runs on every 40th tick.
            if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
                if (this.assignedTarget != null && this.assignedTarget.m_6084_() && isValidTarget(this.assignedTarget)) {
                    this.m_6710_(this.assignedTarget);
                } else {
                    this.assignedTarget = null;
                    if (this.f_19797_ % 40 == 0) {
                        findNewTarget();
                    }
                }
            }
            if (this.m_5448_() != null) {
                this.circleCenter = this.m_5448_().m_20182_();
            }
            maintainMinimumHeight();
        }
        // Roughly one tick in three spawns a trail particle within ±0.25 blocks horizontally and
        // up to 0.5 above.
        if (this.f_19853_.f_46443_ && this.f_19796_.nextInt(3) == 0) {
            this.f_19853_.m_7106_(ParticleTypes.f_123745_, this.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 0.5, this.m_20186_() + this.f_19796_.nextDouble() * 0.5, this.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 0.5, 0.0, 0.1, 0.0);
        }
    }

    /**
     * Pushes upward by 0.1 per tick while below 8 blocks over the heightmap top at the current
     * column, adding to existing velocity. For example, ground at 70 gives a minY of 78, and a
     * bomber at 75 is pushed every tick until it rises past 78.
     */
    private void maintainMinimumHeight() {
        double groundHeight = this.f_19853_.m_5452_(Heightmap.Types.MOTION_BLOCKING, this.m_142538_()).m_123342_();
        double minY = groundHeight + 8.0;
        if (this.m_20186_() < minY) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, 0.1, 0.0));
        }
    }

    private void findNewTarget() {
        // The box extends 20 blocks around the bounding box, and isValidTarget then also enforces
        // its own 20-block squared-distance limit.
        List<LivingEntity> nearbyTargets = this.f_19853_.m_6443_(LivingEntity.class, this.m_142469_().m_82400_(20.0), this::isValidTarget);
        if (!nearbyTargets.isEmpty()) {
            // Picks the candidate with the smallest squared distance, then fills the live target,
            // assignedTarget and circleCenter together.
            LivingEntity closest = nearbyTargets.stream().min((e1, e2) -> Double.compare(this.m_20280_(e1), this.m_20280_(e2))).orElse(null);
            if (closest != null) {
                this.m_6710_(closest);
                this.assignedTarget = closest;
                this.circleCenter = closest.m_20182_();
            }
        }
    }

    /**
     * Marks hasExploded first so re-entry from handleTick or a goal returns at once. The entity is
     * removed on either side, but damage, particles and sounds happen only on the server.
     */
    private void explodeAndRemove() {
        if (this.hasExploded) return;
        this.hasExploded = true;
        if (!this.f_19853_.f_46443_) {
            AABB explosionBox = m_142469_().m_82400_(3.0);
            List<LivingEntity> entitiesInRange = this.f_19853_.m_45976_(LivingEntity.class, explosionBox);
            for (LivingEntity entity : entitiesInRange) {
                // Skips the bomber itself and anything isAlliedToEntity accepts, such as the
                // owner's side.
                if (entity == this || isAlliedToEntity(entity)) continue;
                double distance = this.m_20270_(entity);
                // The box is inflated by 3 blocks, but this distance check limits damage to
                // entities within 3 blocks of the bomber.
                if (distance <= 3.0) {
                    // Damage falls off linearly: distance 0 gives 8, 1.5 gives 4 and 3 gives 0.
                    float damage = (float) (8.0 * (1.0 - distance / 3.0));
                    DamageSource phantomDamage = createPhantomExplosionDamage(this);
                    entity.m_6469_(phantomDamage, damage);
                    // Knockback is a 0.8-length push pointing from the bomber to the entity, added
                    // to that entity's current velocity.
                    Vec3 knockback = entity.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(0.8);
                    entity.m_20256_(entity.m_20184_().m_82549_(knockback));
                }
            }
            // This is reached only inside the server-side branch, where the level is cast to
            // ServerLevel for particle broadcasting.
            ServerLevel serverLevel = (ServerLevel) this.f_19853_;
            serverLevel.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.5, 0.5, 0.5, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 20, 1.5, 1.5, 1.5, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 15, 2.0, 1.0, 2.0, 0.1);
            serverLevel.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 25, 2.0, 2.0, 2.0, 0.2);
            serverLevel.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 15, 1.5, 1.5, 1.5, 0.1);
            serverLevel.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 1.0, 1.0, 1.0, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, 1.0, 0.5, 1.0, 0.05);
            // Queues two further particle bursts on the server; the lambda reads this entity's
            // coordinates, which are its final position after removal.
            serverLevel.m_142572_().m_6937_(new TickTask(5, () -> {
                serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, 1.0, 1.0, 1.0, 0.1);
                serverLevel.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 1.0, 1.0, 1.0, 0.08);
            }));
            this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5F, 1.0F);
            this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12229_, SoundSource.HOSTILE, 1.0F, 0.8F);
            this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11937_, SoundSource.HOSTILE, 0.8F, 1.2F);
        }
        this.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /**
     * Returns 200, the lifetime value this summon reports through IFamiliarSummon.
     */
    public int getDefaultLifetime() {
        return 200;
    }

    /**
     * Lifetime only counts down on ticks with a target or an active dive, so an idle hovering
     * bomber keeps its remaining lifetime; the 600-tick idle limit in m_8119_ covers that case.
     */
    public void handleTick() {
        boolean shouldDecreaseLifetime = this.m_5448_() != null || this.f_19804_.m_135370_(IS_DIVING);
        if (shouldDecreaseLifetime) {
            setLifetimeTicks(getLifetimeTicks() - 1);
            if (getLifetimeTicks() <= 0 || this.hasExploded) {
                explodeAndRemove();
            }
        }
    }

    /**
     * Player interaction is passed to the interface's handleInteraction.
     */
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        return handleInteraction(player, hitVector, hand);
    }

    public String getDismissMessage(Player player) {
        return "Dismissed your phantom bomber!";
    }

    public SoundEvent getDismissSound() {
        return SoundEvents.f_12229_;
    }

    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123745_;
    }

    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123746_;
    }

    public boolean m_7307_(Entity entity) {
        return isAlliedToEntity(entity) || super.m_7307_(entity);
    }

    /**
     * When shouldPreventDamageFrom accepts the source's entity, the superclass is never called and
     * false is returned.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        return !shouldPreventDamageFrom(source.m_7639_()) && super.m_6469_(source, amount);
    }

    /**
     * A revenge target is only recorded when shouldPreventRevengeTarget rejects the entity.
     */
    public void m_6703_(LivingEntity entity) {
        if (!shouldPreventRevengeTarget(entity)) {
            super.m_6703_(entity);
        }
    }

    /**
     * The interface data is written first, then these fields. Projectile mode, diveBombTarget,
     * assignedTarget, attackCooldown and the circle state are not written, so they start from
     * their defaults after loading.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        saveAdditionalData(tag);
        tag.m_128379_("IsDiving", this.f_19804_.m_135370_(IS_DIVING));
        tag.m_128379_("HasExploded", this.hasExploded);
        tag.m_128405_("TicksWithoutTarget", this.ticksWithoutTarget);
        if (this.hoverPosition != null) {
            tag.m_128347_("HoverX", this.hoverPosition.f_82479_);
            tag.m_128347_("HoverY", this.hoverPosition.f_82480_);
            tag.m_128347_("HoverZ", this.hoverPosition.f_82481_);
        }
        tag.m_128405_("HoverTimer", this.hoverTimer);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        readAdditionalData(tag);
        // Missing keys read as false or 0. The hover point is only replaced when HoverX exists;
        // otherwise the value chosen in the constructor is kept.
        this.f_19804_.m_135381_(IS_DIVING, tag.m_128471_("IsDiving"));
        this.hasExploded = tag.m_128471_("HasExploded");
        this.ticksWithoutTarget = tag.m_128451_("TicksWithoutTarget");
        if (tag.m_128441_("HoverX")) {
            this.hoverPosition = new Vec3(tag.m_128459_("HoverX"), tag.m_128459_("HoverY"), tag.m_128459_("HoverZ"));
        }
        this.hoverTimer = tag.m_128451_("HoverTimer");
    }

    /**
     * These five overrides return fixed values or do nothing, replacing the Phantom behaviour for
     * those members.
     */
    protected boolean m_6107_() {
        return false;
    }

    public boolean m_20068_() {
        return true;
    }

    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    protected void m_6668_(DamageSource damageSource) {
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Reads the synced flag, so it gives the server's dive state on the client as well.
     */
    public boolean isDiving() {
        return this.f_19804_.m_135370_(IS_DIVING);
    }
}
