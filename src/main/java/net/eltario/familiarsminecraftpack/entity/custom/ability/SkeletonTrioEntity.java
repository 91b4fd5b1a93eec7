package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

import org.jetbrains.annotations.Nullable;

public class SkeletonTrioEntity extends TamableAnimal implements RangedAttackMob {
    // Timer for summon duration
    private static final int LIFETIME_TICKS = 20 * 60; // 1 minute
    /**
     * Counts down once per server tick in the main tick method; at 20 ticks per second, 20 * 60 =
     * 1200 ticks gives one minute before the entity discards itself. Saved and restored under
     * "LifetimeTicks", so a reloaded summon resumes with what was left.
     */
    private int lifetimeTicks = LIFETIME_TICKS;
    
    // Owner UUID for targeting the correct owner
    private UUID ownerUUID;

    // Unit role: "archer" or a melee role
    private String role;

    // Custom melee attack goal
    private final MeleeAttackGoal meleeGoal = new MeleeAttackGoal(this, 1.2D, false);
    
    // Flag to prevent duplicate goal registration
    private boolean hasRegisteredCustomGoals = false;

    public SkeletonTrioEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        this.m_21530_(); // Prevent despawning
        
        // Disable drop chance for all equipment
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0.0F);
        }
    }

    public void setOwner(Player owner) {
        this.ownerUUID = owner.m_142081_();
        
        // Tag this entity as a summoned familiar using the utility
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, owner);
    }

    @Override
    public UUID m_142504_() {
        return ownerUUID;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public static AttributeSupplier.Builder createSkeletonTrioAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22284_, 2.0)
                .m_22268_(Attributes.f_22277_, 32.0) // follow range
                .m_22268_(Attributes.f_22282_, 0.2); // knockback resistance
    }

    @Override
    protected void m_8099_() {
        // Only register goals once to prevent duplicates
        if (hasRegisteredCustomGoals) return;
        // The flag is set before any goal is added, so the second call (from the scheduled task or
        // from loading saved data) returns at once and never clears goals added by the first call.
        hasRegisteredCustomGoals = true;
        
        // Clear all existing goals to ensure we have a clean slate
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();
        
        // Add float goal first for water navigation
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        
        // Add our combat goal as a high priority
        if (role != null) {
            if (role.equals("archer")) {
                // The combat goal depends on role, so this method must run after setRole or after
                // "Role" is read from saved data; with a null role no combat goal is added at all.
                this.f_21345_.m_25352_(1, new ImprovedArcherBowGoal(this, 1.0D, 20, 15.0F));
            } else {
                this.f_21345_.m_25352_(1, new ImprovedMeleeAttackGoal(this, 1.2D, false));
            }
        }
        
        // Add follow goal with lower priority - but only when not in combat
        this.f_21345_.m_25352_(2, new OwnerFollowGoal(1.2D, 2.0F, 10.0F));
        
        // Add wander goal with lower priority
        this.f_21345_.m_25352_(4, new LimitedWanderGoal(1.0D));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        
        // Add target goals
        // First check if we have an owner
        if (ownerUUID != null) {
            // The owner-based target goals are added only if ownerUUID is already set when goals
            // are registered; a summon registered before setOwner never gets them.
            this.f_21346_.m_25352_(0, new OwnerHurtTargetGoal(this));
            this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        }
        
        // The three same-owner checks below stop retaliation against tamed animals, other trios
        // and same-owner familiars before the stock hurt-by logic runs.
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                LivingEntity attacker = this.f_26135_.m_142581_();
                if (attacker == null) return false;
                
                // Don't retaliate against tamed animals
                if (attacker instanceof TamableAnimal) {
                    TamableAnimal animal = (TamableAnimal) attacker;
                    if (animal.m_21824_()) {
                        return false;
                    }
                }
                
                // Don't target other summoned skeleton trios
                if (attacker instanceof SkeletonTrioEntity) {
                    return false;
                }
                
                // Check for familiar summon data using our utility class
                if (attacker != null && net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData(attacker)) {
                    UUID attackerOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID(attacker);
                    if (attackerOwner != null && attackerOwner.equals(SkeletonTrioEntity.this.ownerUUID)) {
                        return false;
                    }
                }
                
                // Reached only once the attacker has passed every exclusion above.
                return super.m_8036_();
            }
        }.m_26044_(new Class[0]));
        
        // Predicate for the nearest-monster target goal
        Predicate<LivingEntity> targetPredicate = entity -> {
            // Skip null entities
            if (entity == null) {
                return false;
            }
            
            // Skip players
            if (entity instanceof Player) {
                return false;
            }
            
            // Skip other tamed entities
            if (entity instanceof TamableAnimal) {
                TamableAnimal animal = (TamableAnimal) entity;
                if (animal.m_21824_()) {
                    return false;
                }
            }
            
            // Skip familiars of the same owner
            if (entity != null && net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
                UUID targetOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID(entity);
                // Inside this lambda, "this" is the enclosing entity, so ownerUUID is this
                // summon's owner.
                if (targetOwner != null && targetOwner.equals(this.ownerUUID)) {
                    return false;
                }
            }
            
            // Skip other summoned skeleton trios
            if (entity instanceof SkeletonTrioEntity) {
                return false;
            }
            
            // Target any monster
            return entity instanceof Monster;
        };
        
        // Add target goal using predicate
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false, 
            targetPredicate));
    }
    
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Only execute on the server side
        if (!this.f_19853_.m_5776_()) {
            // Schedule equipment and goal registration as a server task
            this.f_19853_.m_142572_().m_6937_(new TickTask(10, () -> {
                this.equipBasedOnRole();
                // On a second call this does nothing, because of the hasRegisteredCustomGoals
                // flag.
                this.m_8099_(); // Register goals
            }));
        }
    }
    
    /**
     * Improved melee attack goal that will actively target and attack enemies
     */
    private class ImprovedMeleeAttackGoal extends MeleeAttackGoal {
        public ImprovedMeleeAttackGoal(SkeletonTrioEntity skeleton, double speedModifier, boolean pauseWhenMobIdle) {
            super(skeleton, speedModifier, pauseWhenMobIdle);
        }
        
        @Override
        public void m_8037_() {
            // Unqualified calls here resolve to the enclosing SkeletonTrioEntity, since a goal has
            // no such methods of its own.
            LivingEntity target = m_5448_();
            if (target == null) {
                return;
            }
            
            // Attack when within melee range and the attack cooldown is over
            if (m_20280_(target) < 4.0D && this.m_25564_()) {
                if (!f_19853_.f_46443_) {
                }
                
                // Attack the target
                this.m_25563_();
                m_7327_(target);
            }
            
            // Keep moving toward target if not in range
            if (m_21573_().m_26571_() || f_19797_ % 20 == 0) {
                m_21573_().m_5624_(target, 1.2D);
            }
            
            super.m_8037_();
        }
        
        @Override
        public boolean m_8036_() {
            boolean result = super.m_8036_();
            return result;
        }
    }
    
    /**
     * Custom ranged bow attack goal that will ALWAYS use a bow
     */
    private class ImprovedArcherBowGoal extends Goal {
        private final SkeletonTrioEntity skeleton;
        private final double speedModifier;
        private final int attackInterval;
        private final float attackRadius;
        /**
         * A value of -1 means no draw has started; the first tick that can see the target begins
         * drawing.
         */
        private int attackTime = -1;
        private int seeTime;
        private boolean strafingClockwise;
        private final int strafingTime = -1;
        
        public ImprovedArcherBowGoal(SkeletonTrioEntity skeleton, double speedModifier, int attackIntervalIn, float maxDistance) {
            this.skeleton = skeleton;
            this.speedModifier = speedModifier;
            this.attackInterval = attackIntervalIn;
            this.attackRadius = maxDistance;
            // Claims both MOVE and LOOK, so follow and wander goals cannot steer or turn the body
            // while this goal runs.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }
        
        @Override
        public boolean m_8036_() {
            // Always work when there's a target
            boolean hasTarget = skeleton.m_5448_() != null;
            boolean hasBow = isHoldingBow();
            
            // Never target other SkeletonTrioEntities
            if (hasTarget && skeleton.m_5448_() instanceof SkeletonTrioEntity) {
                skeleton.m_6710_(null);
                return false;
            }
            
            // Periodically re-equip if no bow is held
            if (!skeleton.f_19853_.f_46443_ && skeleton.f_19797_ % 20 == 0 && !hasBow) {
                skeleton.equipBasedOnRole();
            }
            
            return hasTarget && hasBow;
        }
        
        @Override
        public boolean m_8045_() {
            // Safety check
            if (skeleton.m_5448_() instanceof SkeletonTrioEntity) {
                skeleton.m_6710_(null);
                return false;
            }
            
            // Keeps running while a path is still active even if the start conditions fail, but
            // only while a bow is held.
            return (m_8036_() || !skeleton.m_21573_().m_26571_()) && isHoldingBow();
        }
        
        private boolean isHoldingBow() {
            return skeleton.m_21205_().m_41720_() instanceof BowItem;
        }
        
        @Override
        public void m_8056_() {
            super.m_8056_();
            skeleton.m_21561_(true);
        }
        
        @Override
        public void m_8041_() {
            super.m_8041_();
            skeleton.m_21561_(false);
            this.seeTime = 0;
            this.attackTime = -1;
            // Cancels any half-drawn shot so the bow does not stay drawn after the goal ends.
            skeleton.m_5810_();
        }
        
        @Override
        public void m_8037_() {
            LivingEntity target = skeleton.m_5448_();
            if (target == null) {
                return;
            }
            
            // Never target other summoned skeletons
            if (target instanceof SkeletonTrioEntity) {
                skeleton.m_6710_(null);
                return;
            }
            
            // Drop targets that can't be attacked
            if (!skeleton.m_6779_(target)) {
                skeleton.m_6710_(null);
                return;
            }
            
            double distSq = skeleton.m_20280_(target);
            boolean canSee = skeleton.m_21574_().m_148306_(target);
            
            // When visibility flips, the counter is reset to 1 or 0 before the step below, so it
            // counts the length of the current visible or hidden streak.
            if (canSee != this.seeTime > 0) {
                this.seeTime = canSee ? 1 : 0;
            }
            
            if (canSee) {
                ++this.seeTime;
            } else {
                --this.seeTime;
            }
            
            // Always look at target to help with aim
            if (canSee) {
                // Face target properly
                skeleton.m_21563_().m_24960_(target, 30.0F, 30.0F);
                skeleton.f_20883_ = skeleton.m_146908_();
                skeleton.f_20885_ = skeleton.m_146908_();
                
                // Aim yaw and pitch at the target
                double dx = target.m_20185_() - skeleton.m_20185_();
                double dz = target.m_20189_() - skeleton.m_20189_();
                double dy = target.m_20227_(0.5D) - skeleton.m_20227_(0.5D);
                double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
                
                // atan2 gives the angle from the +X axis, and the 90 degree offset turns it into
                // entity yaw. For example, a target straight along +Z gives atan2(1, 0) = 90,
                // minus 90 = 0.
                float yaw = (float)(Math.atan2(dz, dx) * (180F / Math.PI)) - 90.0F;
                // Negated because a positive entity pitch looks downward; a target above (dy > 0)
                // gives a negative pitch.
                float pitch = (float)(-(Math.atan2(dy, horizontalDistance) * (180F / Math.PI)));
                
                skeleton.m_146922_(yaw);
                skeleton.m_146926_(pitch);
            }
            
            // Keep a suitable distance from the target
            if (distSq < 36.0D && canSee) {
                // Too close, back up
                Vec3 retreatVec = skeleton.m_20182_().m_82546_(target.m_20182_()).m_82541_();
                skeleton.m_21573_().m_26519_(
                    skeleton.m_20185_() + retreatVec.f_82479_ * 4.0,
                    skeleton.m_20186_(),
                    skeleton.m_20189_() + retreatVec.f_82481_ * 4.0,
                    1.0D
                );
            } else if (distSq > 225.0D && canSee) {
                // Too far, get closer
                skeleton.m_21573_().m_5624_(target, this.speedModifier);
            } else if (canSee) {
                // Good range and we can see target - stand still
                skeleton.m_21573_().m_26573_();
            }
            
            // Attack only while the target is visible
            if (canSee) {
                // One full cycle lasts attackInterval ticks. With 20, the draw starts at 20,
                // counts down one per tick, and fires once below 10, which is roughly 10 ticks
                // into the draw.
                if (this.attackTime <= 0) {
                    // Start drawing bow
                    ItemStack mainHand = skeleton.m_6844_(EquipmentSlot.MAINHAND);
                    // Double-check we have a bow
                    if (!(mainHand.m_41720_() instanceof BowItem)) {
                        skeleton.equipBasedOnRole();
                    }
                    
                    this.attackTime = this.attackInterval;
                    skeleton.m_6672_(InteractionHand.MAIN_HAND);
                } else if (this.attackTime < this.attackInterval / 2 && skeleton.m_6117_()) {
                    // Shoot once past the halfway point
                    // Final check to ensure we're looking at the target
                    double dx = target.m_20185_() - skeleton.m_20185_();
                    double dz = target.m_20189_() - skeleton.m_20189_();
                    double dy = target.m_20227_(0.5D) - skeleton.m_20227_(0.5D);
                    double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
                    
                    float yaw = (float)(Math.atan2(dz, dx) * (180F / Math.PI)) - 90.0F;
                    float pitch = (float)(-(Math.atan2(dy, horizontalDistance) * (180F / Math.PI)));
                    
                    skeleton.m_146922_(yaw);
                    skeleton.m_146926_(pitch);
                    skeleton.f_20883_ = skeleton.m_146908_();
                    skeleton.f_20885_ = skeleton.m_146908_();
                    
                    // Do not allow shooting other summoned skeletons
                    if (target instanceof SkeletonTrioEntity) {
                        skeleton.m_5810_(); // Stop drawing
                        skeleton.m_6710_(null); // Clear target
                        return;
                    }
                    
                    skeleton.m_5810_(); // Stop drawing
                    
                    // Shoot at full power
                    skeleton.m_6504_(target, 1.0F);
                    // Restarting at the full interval here means the next tick does not begin a
                    // new draw right away.
                    this.attackTime = this.attackInterval;
                } else {
                    --this.attackTime;
                }
            } else if (skeleton.m_6117_()) {
                skeleton.m_5810_(); // Stop drawing if not on target
            }
        }
    }

    /**
     * Goal to make the skeleton follow its owner from a distance
     */
    private class OwnerFollowGoal extends Goal {
        private final double speedModifier;
        private final float stopDistance;
        private final float startDistance;
        private Player owner;
        private int timeToRecalcPath;
        private float oldWaterCost;

        public OwnerFollowGoal(double speedModifier, float stopDistance, float startDistance) {
            this.speedModifier = speedModifier;
            this.stopDistance = stopDistance;
            this.startDistance = startDistance;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Check if we have an owner UUID
            if (ownerUUID == null) {
                return false;
            }

            // Get the player by UUID
            this.owner = SkeletonTrioEntity.this.f_19853_.m_46003_(ownerUUID);
            if (this.owner != null) {
                if (this.owner.m_5833_()) {
                    return false; // Don't follow spectators
                }
                // 100 is squared, so the follow goal stands aside while a target is within 10
                // blocks.
                if (SkeletonTrioEntity.this.m_5448_() != null && SkeletonTrioEntity.this.m_20280_(SkeletonTrioEntity.this.m_5448_()) < 100.0) {
                    return false; // Don't follow if we're fighting something close
                }
                // It starts only at 10 or more blocks (startDistance squared) and keeps going
                // until within 2 blocks (stopDistance squared).
                return SkeletonTrioEntity.this.m_20280_(this.owner) >= (this.startDistance * this.startDistance);
            }
            return false;
        }

        @Override
        public boolean m_8045_() {
            // Stop following if no path or reached stop distance
            if (SkeletonTrioEntity.this.m_21573_().m_26571_()) {
                return false;
            }
            if (this.owner != null && this.owner.m_6084_()) {
                return SkeletonTrioEntity.this.m_20280_(this.owner) > (this.stopDistance * this.stopDistance);
            }
            return false;
        }

        @Override
        public void m_8056_() {
            this.timeToRecalcPath = 0;
            this.oldWaterCost = SkeletonTrioEntity.this.m_21439_(BlockPathTypes.WATER);
            // Water pathing is made free while following and the old cost is put back in stop, so
            // the skeleton can cross water to reach its owner.
            SkeletonTrioEntity.this.m_21441_(BlockPathTypes.WATER, 0.0F);
        }

        @Override
        public void m_8041_() {
            this.owner = null;
            SkeletonTrioEntity.this.m_21573_().m_26573_();
            SkeletonTrioEntity.this.m_21441_(BlockPathTypes.WATER, this.oldWaterCost);
        }

        @Override
        public void m_8037_() {
            if (this.owner == null) {
                return;
            }

            // Look at owner
            SkeletonTrioEntity.this.m_21563_().m_24960_(this.owner, 10.0F, SkeletonTrioEntity.this.m_8132_());
            
            // Recalculate path periodically
            if (--this.timeToRecalcPath <= 0) {
                double distSq = SkeletonTrioEntity.this.m_20280_(this.owner);
                // Over 10 blocks away (100 squared) the path is redone every 5 ticks, and
                // otherwise every 10.
                this.timeToRecalcPath = distSq > 100 ? 5 : 10;
                
                if (!SkeletonTrioEntity.this.m_21573_().m_26572_() || SkeletonTrioEntity.this.m_21573_().m_26577_()) {
                    SkeletonTrioEntity.this.m_21573_().m_5624_(this.owner, this.speedModifier);
                }
            }
        }
    }

    /**
     * Wander goal that only runs near the owner while there is no target
     */
    private class LimitedWanderGoal extends WaterAvoidingRandomStrollGoal {
        public LimitedWanderGoal(double speedModifier) {
            super(SkeletonTrioEntity.this, speedModifier);
        }

        @Override
        public boolean m_8036_() {
            // Check owner first
            if (ownerUUID == null) {
                return false;
            }
            
            Player owner = SkeletonTrioEntity.this.f_19853_.m_46003_(ownerUUID);
            if (owner == null) {
                return false;
            }
            
            // Only wander if no immediate combat target
            return SkeletonTrioEntity.this.m_5448_() == null && 
                   SkeletonTrioEntity.this.m_20280_(owner) < 25.0D && // only wander if close to owner
                   super.m_8036_();
        }
    }

    /**
     * Targets whatever the owner last attacked
     */
    private class OwnerHurtTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurt;
        private int timestamp;

        public OwnerHurtTargetGoal(SkeletonTrioEntity skeleton) {
            super(skeleton, false);
        }

        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) {
                return false;
            }
            
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) {
                return false;
            }
            
            // Whatever the owner last hit; players, trios and same-owner familiars are excluded
            // below.
            this.ownerLastHurt = owner.m_21214_();
            if (this.ownerLastHurt == null) {
                return false;
            }
            
            // Never attack players
            if (this.ownerLastHurt instanceof Player) {
                return false;
            }
            
            // Never attack other summoned skeleton trios
            if (this.ownerLastHurt instanceof SkeletonTrioEntity) {
                return false;
            }
            
            // Don't attack other familiars of the same owner
            if (net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData(this.ownerLastHurt)) {
                UUID targetOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID(this.ownerLastHurt);
                if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                    return false;
                }
            }
            
            int hurtStamp = owner.m_21215_();
            // The timestamp is stored when the goal starts, so the same hit is not picked up again
            // until the owner attacks once more.
            return hurtStamp != this.timestamp && this.m_26150_(this.ownerLastHurt, TargetingConditions.m_148353_());
        }
        
        @Override
        public void m_8056_() {
            this.f_26135_.m_6710_(this.ownerLastHurt);
            Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                this.timestamp = owner.m_21215_();
            }
            super.m_8056_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // Double-check equipment every 5 seconds
        if (!f_19853_.f_46443_ && f_19797_ % 100 == 0) {
            ItemStack mainHand = this.m_6844_(EquipmentSlot.MAINHAND);
            boolean needsEquipment = mainHand.m_41619_();
            
            if (!needsEquipment) {
                // Check if equipped item matches role
                if (role != null) {
                    if (role.equals("archer") && !(mainHand.m_41720_() instanceof BowItem)) {
                        needsEquipment = true;
                    } else if (!role.equals("archer") && mainHand.m_41720_() != Items.f_42500_) {
                        needsEquipment = true;
                    }
                }
            }
            
            if (needsEquipment) {
                equipBasedOnRole();
            }
        }
        
        // Search for nearby hostile mobs more aggressively
        if (!f_19853_.f_46443_ && (m_5448_() == null || !m_5448_().m_6084_()) && f_19797_ % 10 == 0) {
            // Look for new targets every half second if we don't have one
            List<LivingEntity> nearbyHostiles = f_19853_.m_6443_(LivingEntity.class, 
                m_142469_().m_82400_(16.0D), // 16 block radius
                entity -> {
                    if (entity == null) return false;
                    
                    // Only target monsters
                    if (!(entity instanceof Monster)) {
                        return false;
                    }
                    
                    // Don't target other summoned skeleton trios
                    if (entity instanceof SkeletonTrioEntity) {
                        return false;
                    }
                    
                    // Don't target players
                    if (entity instanceof Player) {
                        return false;
                    }
                    
                    // Don't target familiars of same owner
                    if (net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
                        UUID targetOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID(entity);
                        if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                            return false;
                        }
                    }
                    
                    // The final filter goes through this entity's own attack check, which also
                    // covers same-owner tamed mobs and the owner.
                    return this.m_6779_(entity);
                });
            
            if (!nearbyHostiles.isEmpty()) {
                // Find closest target
                nearbyHostiles.sort((e1, e2) -> Double.compare(this.m_20280_(e1), this.m_20280_(e2)));
                LivingEntity closestHostile = nearbyHostiles.get(0);
                
                // Only target if we can see them
                if (this.m_21574_().m_148306_(closestHostile)) {
                    closestHostile.m_7755_().getString();
                    
                    // Alert target
                    m_6710_(closestHostile);
                    
                    // For melee, also path to enemy
                    if (role != null && !role.equals("archer")) {
                        this.m_21573_().m_5624_(closestHostile, 1.2D);
                    }
                }
            }
        }
        
        if (!f_19853_.f_46443_) {
            // The lifetime count goes down only on the server. At zero the entity is discarded,
            // and the rest of the tick is skipped.
            if (--lifetimeTicks <= 0) {
                m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }
            
            // Teleport back to owner if too far
            if (ownerUUID != null && f_19797_ % 20 == 0) { // Check every second
                Player owner = f_19853_.m_46003_(ownerUUID);
                if (owner != null) {
                    double distSq = this.m_20280_(owner);
                    
                    // If too far away (over 25 blocks), teleport back to player
                    if (distSq > 625) { // 25 blocks squared
                        boolean canTeleport = !this.m_21523_() && !this.m_20159_();
                        if (canTeleport) {
                            // Teleport to a position near the owner
                            this.m_6021_(owner.m_20185_() + (this.f_19796_.nextDouble() - 0.5D) * 4.0D, 
                                    owner.m_20186_(), 
                                    owner.m_20189_() + (this.f_19796_.nextDouble() - 0.5D) * 4.0D);
                            
                            // Add some particles if on server
                            if (f_19853_ instanceof ServerLevel) {
                                ((ServerLevel)f_19853_).m_8767_(
                                    ParticleTypes.f_123760_, 
                                    m_20185_(), m_20186_() + 0.5D, m_20189_(), 
                                    15, 0.2D, 0.5D, 0.2D, 0.02D
                                );
                            }
                        }
                    } 
                    // If somewhat far (5+ blocks) and not fighting, move closer to owner
                    else if (distSq > 25 && m_5448_() == null && (
                             m_21573_().m_26571_() || m_21573_().m_26577_())) {
                        m_21573_().m_5624_(owner, 1.0D); // Use normal speed, not sprint
                    }
                }
            }
        }
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // Don't attack if no entity
        if (entity == null) {
            return false;
        }
        
        // Don't allow archers to melee attack
        if (role != null && role.equals("archer")) {
            return false;
        }
        
        // Don't attack other skeletons
        if (entity instanceof SkeletonTrioEntity) {
            return false;
        }
        
        // Don't attack other summoned familiars of same owner
        if (entity instanceof LivingEntity && net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData((LivingEntity)entity)) {
            UUID targetOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID((LivingEntity)entity);
            if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                return false;
            }
        }
        
        // When attacking, ensure guard units have their special bone weapon
        if (!f_19853_.f_46443_ && role != null && role.equals("guard") && m_21205_().m_41619_()) {
            // Give guard unit the bone with sharpness enchantment
            ItemStack bone = new ItemStack(Items.f_42500_);
            bone.m_41663_(Enchantments.f_44977_, 2); // Sharpness 2
            m_8061_(EquipmentSlot.MAINHAND, bone);
        }
        
        return super.m_7327_(entity);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifetimeTicks", lifetimeTicks);
        if (ownerUUID != null) tag.m_128362_("OwnerUUID", ownerUUID);
        if (role != null) tag.m_128359_("Role", role);
    }

    /**
     * Same-owner familiars and trios are rejected first. Only the archer role actually fires, and
     * other roles silently do nothing here.
     */
    public void m_6504_(LivingEntity target, float distanceFactor) {
        // Don't shoot at null targets
        if (target == null) {
            return;
        }
        
        // Check if target is another summoned SkeletonTrioEntity
        if (target instanceof SkeletonTrioEntity) {
            // Never attack other skeletons
            return;
        }
        
        // Don't shoot at other summoned familiars of same owner (using our utility)
        if (net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData(target)) {
            UUID targetOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID(target);
            if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                return;
            }
        }
        
        // Only allow ranged attacks for archer role
        if (role != null && role.equals("archer")) {
            ItemStack bow = this.m_6844_(EquipmentSlot.MAINHAND);
            
            // If no bow is equipped, create one and put it in main hand
            if (!(bow.m_41720_() instanceof BowItem)) {
                // If no bow is held, a random-enchanted bow (level 30) is made and equipped before
                // the arrow is built, so the enchantment reads below use it.
                bow = new ItemStack(Items.f_42411_);
                bow = EnchantmentHelper.m_44877_(this.f_19796_, bow, 30, true);
                this.m_8061_(EquipmentSlot.MAINHAND, bow);
            }
            
            // Create an arrow
            ItemStack arrowStack = new ItemStack(Items.f_42412_);
            AbstractArrow arrow = ProjectileUtil.m_37300_(this, arrowStack, distanceFactor);
            
            // Apply enchantments
            int powerLevel = EnchantmentHelper.m_44843_(Enchantments.f_44988_, bow);
            if (powerLevel > 0) {
                // Power adds 0.5 per level plus 0.5 to base damage; for example, Power 2 adds 1.5.
                arrow.m_36781_(arrow.m_36789_() + powerLevel * 0.5D + 0.5D);
            }
            
            int knockbackLevel = EnchantmentHelper.m_44843_(Enchantments.f_44989_, bow);
            if (knockbackLevel > 0) {
                arrow.m_36735_(knockbackLevel);
            }
            
            // Calculate direction to target
            double dx = target.m_20185_() - this.m_20185_();
            double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
            double dz = target.m_20189_() - this.m_20189_();
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            
            // Shoot the arrow
            arrow.m_6686_(dx, dy + horizontalDistance * 0.15F, dz, 1.6F, 14 - this.f_19853_.m_46791_().m_19028_() * 4);
            this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F / (this.m_21187_().nextFloat() * 0.4F + 0.8F));
            
            // Spawn the arrow
            this.f_19853_.m_7967_(arrow);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("LifetimeTicks")) lifetimeTicks = tag.m_128451_("LifetimeTicks");
        if (tag.m_128403_("OwnerUUID")) {
            // The owner is also written into persistent data in the form the familiar helper
            // reads, so same-owner checks still work after a reload.
            ownerUUID = tag.m_128342_("OwnerUUID");
            
            // Store the owner in the format expected by FamiliarSummonUtils
            if (ownerUUID != null) {
                CompoundTag data = new CompoundTag();
                data.m_128362_("ownerUUID", ownerUUID);
                this.getPersistentData().m_128365_("familiarSummonData", data);
            }
        }
        if (tag.m_128441_("Role")) role = tag.m_128461_("Role");
        
        // Register goals and schedule equipment on the server
        if (!f_19853_.m_5776_()) {
            // Goals are registered right away because role and owner are already known from saved
            // data. The flag then turns the delayed call in onAddedToWorld into a no-op.
            this.m_8099_(); // Make sure goals are registered first
            this.f_19853_.m_142572_().m_6937_(new TickTask(0, () -> {
                this.equipBasedOnRole();
            }));
        }
    }

    @Override
    protected void m_6851_(DifficultyInstance difficulty) {
        // Equip role gear instead of the default equipment
        if (role != null) {
            equipBasedOnRole();
        }
    }

    @Override
    protected void m_6850_(DifficultyInstance pDifficulty) {
        // Empty implementation - skips default equipment enchantments
    }
    
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor pLevel, DifficultyInstance pDifficulty, 
                              MobSpawnType pReason, @Nullable SpawnGroupData pSpawnData, 
                              @Nullable CompoundTag pDataTag) {
        SpawnGroupData data = super.m_6518_(pLevel, pDifficulty, pReason, pSpawnData, pDataTag);
        
        // Apply appropriate equipment based on role
        if (!this.f_19853_.m_5776_()) {
        // Runs on the server only; equipBasedOnRole returns early if the role has not been set
        // yet.
        equipBasedOnRole();
        }
        
        return data;
    }

    /**
     * Equips the skeleton with gear based on its role (melee or archer)
     */
    public void equipBasedOnRole() {
        // Ensure role is not null
        if (role == null) {
            return;
        }
        
        // Clear existing items first
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every slot is emptied first, so anything left over from an earlier role, such as
            // arrows in the off hand, is removed.
            this.m_8061_(slot, ItemStack.f_41583_); // EMPTY item stack
        }
        
        // Apply role-specific equipment
        if (role.equals("archer")) {
            // Create a custom enchanted bow
            ItemStack bow = new ItemStack(Items.f_42411_);
            bow.m_41663_(Enchantments.f_44988_, 2); // Power 2
            bow.m_41663_(Enchantments.f_44989_, 1); // Punch 1
            this.m_8061_(EquipmentSlot.MAINHAND, bow);
            
            // Arrows in the offhand
            this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42412_, 64));
        } else {
            // Melee role - give enchanted bone weapon
            ItemStack bone = new ItemStack(Items.f_42500_);
            bone.m_41663_(Enchantments.f_44977_, 3); // Sharpness 3
            bone.m_41663_(Enchantments.f_44980_, 1); // Knockback 1
            this.m_8061_(EquipmentSlot.MAINHAND, bone);
        }
        
        // Add headgear to all roles
        this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42678_));
        
        // Set drop chance for all equipped items to 0
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Drop chances are reset after equipping, so nothing the summon wears can drop.
            this.m_21409_(slot, 0.0F);
        }
        
        // Set bit 1 of the living entity data flags
        byte flags = this.m_20088_().m_135370_(LivingEntity.f_20909_);
        // The same flag bit is also set on every server-side equipment change in the setter below.
        this.m_20088_().m_135381_(LivingEntity.f_20909_, (byte)(flags | 1));
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        // Check if the owner is shift-right-clicking
        if (player.m_6144_() && ownerUUID != null && ownerUUID.equals(player.m_142081_())) {
            // Dismiss the skeleton
            if (!this.f_19853_.m_5776_()) {
                // Play dismissal sound
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12424_, SoundSource.NEUTRAL, 1.0F, 1.2F);
                    
                // Add dismissal particles
                ((ServerLevel)this.f_19853_).m_8767_(ParticleTypes.f_123759_, 
                    m_20185_(), m_20186_() + 0.5D, m_20189_(), 10, 0.2D, 0.5D, 0.2D, 0.02D);
                
                // Notify the player
                player.m_5661_(new TextComponent("Dismissed " + this.m_7770_().getString() + "!"), true);
                    
                // Remove the entity
                this.m_146870_();
            }
            
            // Returns success on the client and consume on the server, so the hand swings while
            // the server handles the removal.
            return InteractionResult.m_19078_(this.f_19853_.m_5776_());
        }
        
        // Default behavior for other interactions
        return super.m_7111_(player, hitVector, hand);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        super.m_8061_(slot, stack);
        if (!this.f_19853_.m_5776_()) {
            // Set bit 1 of the living entity data flags
            byte flags = this.m_20088_().m_135370_(LivingEntity.f_20909_);
            this.m_20088_().m_135381_(LivingEntity.f_20909_, (byte)(flags | 1));
        }
    }

    @Override
    public void m_21468_(EquipmentSlot pSlot, ItemStack pStack) {
        // This routes through the overridden setter, so the flag update applies here too, and the
        // drop chance is then held at 0.
        this.m_8061_(pSlot, pStack);
        this.m_21409_(pSlot, 0.0F); // Ensure drop chance stays at 0
    }

    /**
     * Targets whatever last hurt the owner
     */
    private class OwnerHurtByTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurtBy;
        private int timestamp;

        public OwnerHurtByTargetGoal(SkeletonTrioEntity skeleton) {
            super(skeleton, false);
        }

        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) {
                return false;
            }
            
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) {
                return false;
            }
            
            this.ownerLastHurtBy = owner.m_142581_();
            if (this.ownerLastHurtBy == null) {
                return false;
            }
            
            // Don't attack other summoned skeleton trios
            if (this.ownerLastHurtBy instanceof SkeletonTrioEntity) {
                return false;
            }
            
            // Don't attack other familiars of the same owner
            if (net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData(this.ownerLastHurtBy)) {
                UUID targetOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID(this.ownerLastHurtBy);
                if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                    return false;
                }
            }
            
            int hurtStamp = owner.m_21213_();
            // The owner's hurt-by timestamp is stored when the goal starts, so each new attacker
            // is taken on only once per hit.
            return hurtStamp != this.timestamp && this.m_26150_(this.ownerLastHurtBy, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            this.f_26135_.m_6710_(this.ownerLastHurtBy);
            Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                this.timestamp = owner.m_21213_();
            }
            super.m_8056_();
        }
    }

    @Override
    @Nullable
    public AgeableMob m_142606_(ServerLevel pLevel, AgeableMob pOtherParent) {
        return null; // Cannot breed
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (entity == null) return false;
        // Don't attack owner (player)
        if (entity instanceof Player && ((Player)entity).m_142081_().equals(ownerUUID)) {
            return true;
        }
        // Don't attack any other SkeletonTrioEntity
        if (entity instanceof SkeletonTrioEntity) {
            return true;
        }
        // Don't attack other familiars of same owner (using our utility)
        if (entity instanceof LivingEntity && net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData((LivingEntity)entity)) {
            UUID otherOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID((LivingEntity)entity);
            // A same-owner familiar is an ally; a familiar with a different owner or no owner is
            // not. That result returns before the parent check.
            return ownerUUID != null && ownerUUID.equals(otherOwner);
        }
        return super.m_7307_(entity);
    }
    
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (target == null) {
            return false;
        }
        
        // Don't attack other skeleton trios
        if (target instanceof SkeletonTrioEntity) {
            return false;
        }
        
        // Don't attack the owner
        if (target instanceof Player && target.m_142081_().equals(ownerUUID)) {
            return false;
        }
        
        // Don't attack other tamed mobs of the same owner
        if (target instanceof net.minecraft.world.entity.TamableAnimal) {
            net.minecraft.world.entity.TamableAnimal otherTamed = (net.minecraft.world.entity.TamableAnimal) target;
            // Excluded only when that mob is tamed by this summon's owner; tamed mobs of other
            // players can still be targets here.
            if (otherTamed.m_21824_() && otherTamed.m_142504_() != null && 
                otherTamed.m_142504_().equals(ownerUUID)) {
                return false;
            }
        }
        
        // Don't attack familiars of the same owner
        if (net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData(target)) {
            UUID targetOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID(target);
            if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                return false;
            }
        }
        
            return super.m_6779_(target);
        }
    
    @Override
    public void m_6703_(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        
        // Don't ever target SkeletonTrio entities
        if (entity instanceof SkeletonTrioEntity) {
            return;
        }
        
        // Don't target any tamed entities
        if (entity instanceof TamableAnimal && ((TamableAnimal) entity).m_21824_()) {
            return;
        }
        
        // Don't target familiars of the same owner
        if (net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
            UUID targetOwner = net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils.getOwnerUUID(entity);
            if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                return;
            }
        }
        
        super.m_6703_(entity);
    }
}
