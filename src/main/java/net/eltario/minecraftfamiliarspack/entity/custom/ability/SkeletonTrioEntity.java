/*
 * Defines a temporary skeleton companion that fights monsters for one player, either with a bow
 * when its role string is "archer" or in melee for any other role. The owner UUID and the role are
 * stored in fields. m_8099_ reads both fields once to build the goal lists, so setOwner and
 * setRole must run before the first call to m_8099_ that gets past its guard. The tick override
 * periodically re-equips the entity, picks the closest visible monster when there is no live
 * target, counts down a fixed lifetime, and pulls the entity back toward its owner. The same
 * friendly-fire filter is repeated in the target predicates, the custom goals and the attack and
 * targeting overrides: it excludes other SkeletonTrioEntity instances, tamed animals and summons
 * tagged with the same owner UUID.
 */
package net.eltario.minecraftfamiliarspack.entity.custom.ability;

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
import net.eltario.minecraftfamiliarspack.familiars.helper.FamiliarSummonUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Owner links are kept in its own ownerUUID field, and m_142504_ returns that field. Fights are
 * filtered by the role string, so "archer" gets bow behaviour and any other non-null value,
 * including "guard", gets melee behaviour.
 */
public class SkeletonTrioEntity extends TamableAnimal implements RangedAttackMob {
    /**
     * Starting value of the countdown in lifetimeTicks. It is decremented once per server-side
     * tick, so 1200 decrements remove the entity.
     */
    private static final int LIFETIME_TICKS = 1200; // 60 seconds in ticks

    /**
     * Remaining ticks before the entity discards itself. The value is written under
     * "LifetimeTicks" when saved and read back on load, so a reloaded entity keeps counting down
     * from where it stopped instead of restarting at 1200.
     */
    private int lifetimeTicks = LIFETIME_TICKS;
    /**
     * Set by setOwner or restored from the "OwnerUUID" tag. It may be null, in which case the
     * owner goals are not added and every comparison against the owner simply fails.
     */
    private UUID ownerUUID;
    /**
     * Compared with the literal "archer" throughout. A null role gets no combat goal, no equipment
     * and no ranged or melee special handling.
     */
    private String role;
    /**
     * Built with speed 1.2 and the final flag false. The code in this class never reads this
     * field.
     */
    private final MeleeAttackGoal meleeGoal = new MeleeAttackGoal(this, 1.2D, false);
    /**
     * Guard that lets m_8099_ build the goal lists only once per instance. Once it is true, later
     * calls return at once, even after the role or owner changes.
     */
    private boolean hasRegisteredCustomGoals = false;

    /**
     * Runs the superclass constructor and then calls m_21530_. It also passes 0.0F to m_21409_ for
     * every equipment slot, the same value that equipBasedOnRole and m_21468_ apply.
     */
    public SkeletonTrioEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super((EntityType<? extends TamableAnimal>) entityType, level);
        // Keep the entity persistent and never drop equipment
        this.m_21530_();
        // Loops over every value of EquipmentSlot so that no slot keeps a non-zero value from the
        // superclass.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0.0F);
        }
    }

    /**
     * Copies the player's m_142081_ value into ownerUUID and lets FamiliarSummonUtils tag this
     * entity with the owner. A null player throws here.
     */
    public void setOwner(Player owner) {
        this.ownerUUID = owner.m_142081_();
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, owner);
    }

    /**
     * Returns the locally stored owner UUID instead of relying on the superclass, and returns null
     * before setOwner or a load has set it.
     */
    @Override
    public UUID m_142504_() {
        return this.ownerUUID;
    }

    /**
     * Only stores the string. Goals and equipment are not rebuilt here, so changing the role after
     * m_8099_ has run does not change which combat goal exists.
     */
    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Builds the attribute set from Mob.m_21552_ with six fixed values: 40, 0.25, 6, 2, 32 and
     * 0.2. Each value is applied by one m_22268_ call on the listed Attributes constant.
     */
    public static AttributeSupplier.Builder createSkeletonTrioAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22284_, 2.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22282_, 0.2D);
    }

    /**
     * Empties both goal selectors and fills them from role and ownerUUID as they stand at this
     * moment. Movement goals use priorities 0 to 6 and target goals use priorities 0 to 3. If role
     * is null, no combat goal is added. If ownerUUID is null, the two owner target goals are
     * skipped. Because of the guard flag, these gaps stay for the life of the instance.
     */
    @Override
    protected void m_8099_() {
        // Returns at once once the flag is set, so the repeated calls from the load method and
        // from onAddedToWorld cannot stack duplicate goals.
        if (hasRegisteredCustomGoals) return;

        // Prints the role, or "unknown" when it is null, to standard output each time the goals
        // are actually built.
        System.out.println("Registering goals for " + (role != null ? role : "unknown") + " skeleton");

        // The flag is set before the lists are rebuilt, so a re-entrant call during the rebuild
        // would return early.
        hasRegisteredCustomGoals = true;
        this.f_21345_.m_148096_(); // Clear all default goals
        this.f_21346_.m_148096_(); // Clear target goals

        // Add movement and utility goals first
        this.f_21345_.m_25352_(0, new FloatGoal(this));

        // Add appropriate combat goal based on role at high priority
        if (role != null) {
            // An exact, case-sensitive comparison. Any other non-null string, not only "guard",
            // falls to the melee branch.
            if (role.equals("archer")) {
                // Archer goal with speed modifier 1.0, an attack interval of 20 and a radius of
                // 15. The radius is stored but not read; the range thresholds are fixed numbers
                // inside the goal.
                this.f_21345_.m_25352_(1, new ImprovedArcherBowGoal(this, 1.0D, 20, 15.0F));
            } else {
                // Guards use a melee attack goal at high priority
                this.f_21345_.m_25352_(1, new ImprovedMeleeAttackGoal(this, 1.2D, false));
            }
        }

        // Movement goals AFTER combat goals
        this.f_21345_.m_25352_(2, new OwnerFollowGoal(1.2D, 2.0F, 10.0F));
        // The wander goal sits below following at priority 2, so it only runs while the follow
        // goal is not using the movement flags.
        this.f_21345_.m_25352_(4, new LimitedWanderGoal(1.0D));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // Owner-related targeting goals with low priority numbers (higher priority)
        if (ownerUUID != null) {
            // Added only when an owner is known, because both goals look the owner up by UUID on
            // every check.
            this.f_21346_.m_25352_(0, new OwnerHurtTargetGoal(this));
            this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        }

        // Custom HurtByTarget with better filtering
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
            // Refuses to react to attackers that are tamed animals, other SkeletonTrioEntity
            // instances or summons tagged with the same owner, and otherwise defers to the
            // standard check. A tamed animal is refused whoever its owner is.
            @Override
            public boolean m_8036_() {
                // The attacker comes from m_142581_ on the goal's mob, f_26135_.
                LivingEntity attacker = f_26135_.m_142581_();
                if (attacker == null) return false;
                if (attacker instanceof TamableAnimal && ((TamableAnimal) attacker).m_21824_()) return false;
                if (attacker instanceof SkeletonTrioEntity) return false;
                // The null test here repeats the one above and is always true at this point.
                if (attacker != null && FamiliarSummonUtils.hasFamiliarSummonData((LivingEntity) attacker)) {
                    UUID attackerOwner = FamiliarSummonUtils.getOwnerUUID((LivingEntity) attacker);
                    if (attackerOwner != null && attackerOwner.equals(ownerUUID)) return false;
                }
                return super.m_8036_();
            }
        }.m_26044_());

        // Target ALL monsters, but exclude owned entities
        Predicate<LivingEntity> targetPredicate = entity -> {
            // Players are excluded before any other test, so the owner is never chosen by this
            // goal. Anything that passes the earlier filters must still be a Monster.
            if (entity == null) return false;
            if (entity instanceof Player) return false;
            if (entity instanceof TamableAnimal && ((TamableAnimal) entity).m_21824_()) return false;
            // A summon with no owner UUID, or with a different owner, passes this test and can
            // still be targeted if it is a Monster.
            if (entity != null && FamiliarSummonUtils.hasFamiliarSummonData((LivingEntity) entity)) {
                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID((LivingEntity) entity);
                if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
            }
            if (entity instanceof SkeletonTrioEntity) return false;
            return entity instanceof Monster; // Only target Monster type entities
        };

        // Basic target acquisition targeting ALL monsters
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<Monster>(
                this, Monster.class, 10, true, false, targetPredicate));
    }

    // Improved MeleeAttackGoal with better target acquisition
    private class ImprovedMeleeAttackGoal extends MeleeAttackGoal {
        /**
         * Plain melee goal whose per-tick method adds an early hit at close range and more
         * frequent path refreshing around the standard behaviour.
         */
        public ImprovedMeleeAttackGoal(SkeletonTrioEntity skeleton, double speedModifier, boolean pauseWhenMobIdle) {
            super(skeleton, speedModifier, pauseWhenMobIdle);
        }

        /**
         * When there is no target, this method returns before the superclass logic runs. When
         * there is a target, a forced hit may happen here and the superclass may then also
         * evaluate its own attack in the same tick.
         */
        @Override
        public void m_8037_() {
            LivingEntity target = SkeletonTrioEntity.this.m_5448_();
            if (target == null) return;

            // Debug logging
            if (!SkeletonTrioEntity.this.f_19853_.f_46443_ && SkeletonTrioEntity.this.f_19797_ % 20 == 0) {
                // Prints once every 20 ticks on the server side only: the target's name, the
                // squared distance, and whether m_26571_ reports the navigation as finished.
                System.out.println("Guard melee tick: target=" + target.m_7755_().getString() +
                        " distance=" + SkeletonTrioEntity.this.m_20280_(target) +
                        " path=" + (SkeletonTrioEntity.this.m_21573_().m_26571_() ? "none" : "active"));
            }

            // Force attack if very close and the attack cooldown is over
            if (SkeletonTrioEntity.this.m_20280_(target) < 4.0D && this.m_25564_()) {
                // m_20280_ gives squared distance, so 4.0 means closer than 2 blocks. The forced
                // hit needs m_25564_ to be true, and m_25563_ is called before the attack is made
                // through this class's m_7327_ override.
                if (!SkeletonTrioEntity.this.f_19853_.f_46443_) {
                    System.out.println("Guard forcing attack - target is close!");
                }
                this.m_25563_();
                SkeletonTrioEntity.this.m_7327_(target);
            }

            // Continue with normal attack logic
            if (SkeletonTrioEntity.this.m_21573_().m_26571_() || SkeletonTrioEntity.this.f_19797_ % 20 == 0) {
                // Re-issues the path to the target at speed 1.2 whenever navigation reports done,
                // and in any case every 20 ticks, so a moving target is re-tracked at least once
                // per second.
                SkeletonTrioEntity.this.m_21573_().m_5624_(target, 1.2D);
            }

            super.m_8037_();
        }

        /**
         * Returns exactly what the superclass decides, and prints that result on server-side ticks
         * that are multiples of 20.
         */
        @Override
        public boolean m_8036_() {
            boolean result = super.m_8036_();
            if (!SkeletonTrioEntity.this.f_19853_.f_46443_ && SkeletonTrioEntity.this.f_19797_ % 20 == 0) {
                System.out.println("Guard melee canUse: " + result);
            }
            return result;
        }
    }

    // Improved ArcherBowGoal with better target persistence
    private class ImprovedArcherBowGoal extends Goal {
        /**
         * Goal that keeps the target in view, holds a band between 6 and 15 blocks, and alternates
         * between drawing the bow and firing through m_6504_. It claims both the MOVE and LOOK
         * flags, so follow and look goals cannot run at the same time.
         */
        private final SkeletonTrioEntity skeleton;
        private final double speedModifier;
        private final int attackInterval;
        private final float attackRadius;
        /**
         * Countdown used by the tick method. A value of -1 or less means a new draw starts on the
         * next visible tick, and m_8041_ resets it to -1.
         */
        private int attackTime = -1;
        /**
         * Positive values count consecutive ticks with the target in sight and negative values
         * count ticks without sight. The tick method never reads the size of this value beyond its
         * sign.
         */
        private int seeTime;
        /**
         * Declared together with strafingTime, but the tick method in this goal reads neither
         * field.
         */
        private boolean strafingClockwise;
        private final int strafingTime = -1;

        public ImprovedArcherBowGoal(SkeletonTrioEntity skeleton, double speedModifier, int attackIntervalIn, float maxDistance) {
            this.skeleton = skeleton;
            this.speedModifier = speedModifier;
            this.attackInterval = attackIntervalIn;
            this.attackRadius = maxDistance;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Returns true only when a target exists and the main hand holds a BowItem. If the target
         * is another SkeletonTrioEntity, the target is cleared and false is returned. On every
         * 20th server-side tick without a bow, the role equipment is reapplied.
         */
        public boolean m_8036_() {
            boolean hasTarget = skeleton.m_5448_() != null;
            boolean hasBow = isHoldingBow();

            // Never activate if target is another skeleton
            if (hasTarget && skeleton.m_5448_() instanceof SkeletonTrioEntity) {
                skeleton.m_6710_(null); // Clear invalid target
                return false;
            }

            if (!skeleton.f_19853_.f_46443_ && skeleton.f_19797_ % 20 == 0) {
                System.out.println("Archer canUse: hasTarget=" + hasTarget + " hasBow=" + hasBow);
                if (!hasBow) {
                    System.out.println("Archer missing bow! Re-equipping...");
                    skeleton.equipBasedOnRole();
                }
            }

            // Since re-equipping happens after hasBow was computed, a missing bow blocks the goal
            // for this check even when equipBasedOnRole has just supplied one.
            return hasTarget && hasBow;
        }

        /**
         * Keeps running while the start check still passes or navigation is still busy, but always
         * requires a bow in hand. Because it calls m_8036_, it also repeats that method's side
         * effects of clearing targets and re-equipping.
         */
        public boolean m_8045_() {
            // Clear the target and stop if it is another skeleton
            if (skeleton.m_5448_() instanceof SkeletonTrioEntity) {
                skeleton.m_6710_(null);
                return false;
            }
            return (this.m_8036_() || !skeleton.m_21573_().m_26571_()) && this.isHoldingBow();
        }

        /**
         * Reads the main-hand item through m_21205_ and accepts any BowItem subclass.
         */
        private boolean isHoldingBow() {
            return skeleton.m_21205_().m_41720_() instanceof BowItem;
        }

        /**
         * Calls m_21561_ with true when the goal begins, and m_8041_ calls it with false when the
         * goal ends, so the two must stay paired.
         */
        @Override
        public void m_8056_() {
            super.m_8056_();
            this.skeleton.m_21561_(true);
        }

        /**
         * Resets the sight counter and sets attackTime to -1, so the next activation starts a
         * fresh draw at once. It also calls m_5810_ so that no draw carries over after the goal
         * stops.
         */
        @Override
        public void m_8041_() {
            super.m_8041_();
            this.skeleton.m_21561_(false);
            this.seeTime = 0;
            this.attackTime = -1;
            this.skeleton.m_5810_();
        }

        /**
         * Order per tick: validate the target, update the sight counter, face the target, adjust
         * position by distance band, then run the draw and fire countdown. Moving or firing only
         * happens on ticks where canSee is true.
         */
        public void m_8037_() {
            LivingEntity target = skeleton.m_5448_();
            if (target == null) return;

            // Double-check to make sure we're not targeting a skeleton
            if (target instanceof SkeletonTrioEntity) {
                skeleton.m_6710_(null);
                return;
            }

            // Log the goal state once per second
            if (!skeleton.f_19853_.f_46443_ && skeleton.f_19797_ % 20 == 0) {
                System.out.println("Archer tick: target=" + target.m_7755_().getString() +
                        " distance=" + skeleton.m_20280_(target) +
                        " canSee=" + skeleton.m_21574_().m_148306_(target));
            }

            // The entity's own m_6779_ override applies the friendly-fire rules. Any target it
            // rejects is dropped here before movement or firing.
            if (!skeleton.m_6779_(target)) {
                skeleton.m_6710_(null); // Clear invalid targets
                return;
            }

            double distSq = skeleton.m_20280_(target);
            boolean canSee = skeleton.m_21574_().m_148306_(target);

            // Resets the counter when visibility flips. For example, seeTime 5 followed by a tick
            // without sight becomes 0 and then -1, while seeTime -3 followed by a tick with sight
            // becomes 1 and then 2.
            if (canSee != this.seeTime > 0) {
                this.seeTime = canSee ? 1 : 0;
            }

            if (canSee) {
                ++this.seeTime;
            } else {
                --this.seeTime;
            }

            // ALWAYS face the target when we can see it
            if (canSee) {
                // Passes the target to the look control with 30-degree limits, then copies the
                // current m_146908_ value into both body fields, f_20883_ and f_20885_.
                skeleton.m_21563_().m_24960_(target, 30.0F, 30.0F);
                // force body rotation immediately
                skeleton.f_20883_ = skeleton.m_146908_();
                skeleton.f_20885_ = skeleton.m_146908_();

                // Direct rotation calculation as backup
                double dx = target.m_20185_() - skeleton.m_20185_();
                double dz = target.m_20189_() - skeleton.m_20189_();
                double dy = target.m_20227_(0.5D) - skeleton.m_20227_(0.5D);
                double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

                // Converts the horizontal offset to a yaw in degrees, minus 90. For a target
                // straight along +z, dx 0 and dz 1 give atan2 90 and yaw 0. For a target along +x,
                // the result is -90. Pitch is the negated elevation angle, so a target above gives
                // a negative pitch.
                float yaw = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
                float pitch = (float) -(Math.atan2(dy, horizontalDistance) * (180D / Math.PI));

                skeleton.m_146922_(yaw);
                skeleton.m_146926_(pitch);
            }

            // Retreat when too close, chase when too far, otherwise hold position
            if (distSq < 36.0D) {
                // 36 is 6 squared. When the target is visible and closer than that, the navigation
                // goal is a point 4 blocks further away along the normalized target-to-self
                // vector, at the skeleton's current height.
                if (canSee) {
                    Vec3 retreatVec = skeleton.m_20182_().m_82546_(target.m_20182_()).m_82541_();
                    skeleton.m_21573_().m_26519_(
                            skeleton.m_20185_() + retreatVec.f_82479_ * 4.0D,
                            skeleton.m_20186_(),
                            skeleton.m_20189_() + retreatVec.f_82481_ * 4.0D,
                            1.0D
                    );
                }
            } else if (distSq > 225.0D && canSee) { // Beyond 15 blocks
                // 225 is 15 squared. Chasing only happens while the target is visible; an unseen
                // target in any band causes no new movement order.
                skeleton.m_21573_().m_5624_(target, this.speedModifier);
            } else if (canSee) {
                // Between 6 and 15 blocks with the target visible, navigation is stopped so the
                // archer holds position while drawing.
                skeleton.m_21573_().m_26573_(); // Stop moving when in range and can see target
            }

            // ALWAYS attempt to attack if we can see the target
            if (canSee) {
                // With attackInterval 20, this branch sets attackTime to 20 and starts using the
                // main-hand item. The last branch lowers it once per tick from 20 down to 9, and
                // the shot fires on the tick where the value is below 10, the 12th tick after the
                // draw began, but only if m_6117_ is true then.
                if (this.attackTime <= 0) {
                    // Check if we have a bow
                    ItemStack mainHand = skeleton.m_6844_(EquipmentSlot.MAINHAND);
                    // Checks the main hand right before each draw and re-equips if it is not a
                    // bow. The draw then starts regardless of what equipBasedOnRole placed in the
                    // hand.
                    if (!(mainHand.m_41720_() instanceof BowItem)) {
                        System.out.println("Archer missing bow before attack! Re-equipping...");
                        skeleton.equipBasedOnRole();
                    }

                    this.attackTime = this.attackInterval;
                    this.skeleton.m_6672_(InteractionHand.MAIN_HAND);
                    if (!skeleton.f_19853_.f_46443_) {
                        System.out.println("Archer started drawing bow");
                    }
                } else if (this.attackTime < this.attackInterval / 2 && this.skeleton.m_6117_()) {
                    // Keep aiming if we can see them through attack time
                    double dx = target.m_20185_() - skeleton.m_20185_();
                    // Recomputes yaw and pitch with the same formula as above, so the facing at
                    // the moment of release matches the target's position on that tick.
                    double dz = target.m_20189_() - skeleton.m_20189_();
                    double dy = target.m_20227_(0.5D) - skeleton.m_20227_(0.5D);
                    double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

                    float yaw = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
                    float pitch = (float) -(Math.atan2(dy, horizontalDistance) * (180D / Math.PI));

                    skeleton.m_146922_(yaw);
                    skeleton.m_146926_(pitch);

                    // force body rotation while aiming
                    skeleton.f_20883_ = skeleton.m_146908_();
                    skeleton.f_20885_ = skeleton.m_146908_();

                    // Target type was already rejected earlier in this method, so this branch is a
                    // second guard kept beside the shot.
                    if (target instanceof SkeletonTrioEntity) {
                        this.skeleton.m_5810_();
                        this.skeleton.m_6710_(null);
                        System.out.println("Archer prevented from attacking another skeleton!");
                        return;
                    }

                    // m_5810_ is called before m_6504_. After the shot, attackTime is set back to
                    // 20, and the next cycle goes through the countdown again before another draw
                    // starts.
                    this.skeleton.m_5810_();
                    this.skeleton.m_6504_(target, 1.0f);
                    this.attackTime = this.attackInterval;

                    if (!skeleton.f_19853_.f_46443_) {
                        System.out.println("Archer fired arrow!");
                    }
                } else {
                    // Counts down while drawing and also after a shot. Once attackTime reaches 0
                    // or less with the target visible, the first branch starts a new draw.
                    --this.attackTime;
                }
            } else if (this.skeleton.m_6117_()) {
                // Without sight, a draw in progress is cancelled through m_5810_ instead of being
                // held.
                this.skeleton.m_5810_();
            }
        }
    }

    // Follows the owner when not fighting nearby
    private class OwnerFollowGoal extends Goal {
        /**
         * Follow goal with its own thresholds: it starts at 10 blocks and stops within 2 blocks,
         * both compared as squares against m_20280_.
         */
        private final double speedModifier;
        private final float stopDistance;
        private final float startDistance;
        private Player owner;
        private int timeToRecalcPath;
        /**
         * Water path cost saved when the goal starts, so m_8041_ can restore it after m_8056_ sets
         * it to 0.
         */
        private float oldWaterCost;

        public OwnerFollowGoal(double speedModifier, float stopDistance, float startDistance) {
            this.speedModifier = speedModifier;
            this.stopDistance = stopDistance;
            this.startDistance = startDistance;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Looks the owner up by UUID on each check and stores it for the tick method. It refuses
         * while the owner reports m_5833_, and also while a target is within 10 blocks (100
         * squared), so fighting nearby takes precedence over following.
         */
        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;

            owner = f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;
            if (owner.m_5833_()) return false;
            if (m_5448_() != null && m_20280_(m_5448_()) < 100.0D) return false;

            // Follow if distance > startDistance
            return m_20280_(owner) >= startDistance * startDistance;
        }

        /**
         * Ends as soon as navigation reports done, even if the owner is still far away. m_8036_
         * can then start the goal again, which yields a fresh path.
         */
        @Override
        public boolean m_8045_() {
            // Continue following unless we're really close
            if (m_21573_().m_26571_()) return false;
            if (owner != null && owner.m_6084_()) {
                // With stopDistance 2, following continues while the squared distance is above 4.
                return m_20280_(owner) > stopDistance * stopDistance;
            }
            return false;
        }

        /**
         * m_8056_ and m_8041_ must stay paired: the water cost set to 0 here is only undone by
         * m_8041_, which also clears the cached owner and stops navigation.
         */
        @Override
        public void m_8056_() {
            timeToRecalcPath = 0;
            oldWaterCost = m_21439_(BlockPathTypes.WATER);
            m_21441_(BlockPathTypes.WATER, 0.0F);
        }

        @Override
        public void m_8041_() {
            owner = null;
            m_21573_().m_26573_();
            m_21441_(BlockPathTypes.WATER, oldWaterCost);
        }

        /**
         * Turns toward the owner every tick but recomputes the path only when the countdown runs
         * out. For example, at a squared distance of 144 (12 blocks) the path is renewed every 5
         * ticks, and inside 10 blocks every 10 ticks.
         */
        @Override
        public void m_8037_() {
            if (owner == null) return;

            m_21563_().m_24960_(owner, 10.0F, m_8132_());

            if (--timeToRecalcPath <= 0) {
                // Dynamic path recalculation based on distance
                double distSq = m_20280_(owner);
                timeToRecalcPath = distSq > 100.0 ? 5 : 10; // More frequent when far

                // Re-paths when m_26572_ is false or m_26577_ is true.
                if (!m_21573_().m_26572_() || m_21573_().m_26577_()) {
                    m_21573_().m_5624_(owner, speedModifier);
                }
            }
        }
    }

    /**
     * Random stroll restricted to times with no target and the owner within 5 blocks (25 squared).
     * It never runs without an online owner found by UUID.
     */
    private class LimitedWanderGoal extends WaterAvoidingRandomStrollGoal {
        public LimitedWanderGoal(double speedModifier) {
            super(SkeletonTrioEntity.this, speedModifier);
        }

        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;

            Player owner = f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;

            // Only wander if no target and close to owner
            return m_5448_() == null && m_20280_(owner) < 25.0D && super.m_8036_();
        }
    }

    /**
     * Target goal that takes whatever the owner last hurt, through m_21214_, and refuses players,
     * other skeletons and same-owner summons. The timestamp from m_21215_ makes each distinct
     * event trigger at most once.
     */
    private class OwnerHurtTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurt;
        /**
         * Starts at 0 and is updated to the owner's current value in m_8056_. The start check only
         * passes when the owner's value differs from the stored one.
         */
        private int timestamp;

        public OwnerHurtTargetGoal(SkeletonTrioEntity skeleton) {
            super(skeleton, false);
        }

        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;

            Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;

            this.ownerLastHurt = owner.m_21214_();
            if (this.ownerLastHurt == null) return false;

            // Don't target players or owned summons
            if (this.ownerLastHurt instanceof Player) return false;
            if (this.ownerLastHurt instanceof SkeletonTrioEntity) return false;
            if (FamiliarSummonUtils.hasFamiliarSummonData(this.ownerLastHurt)) {
                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(this.ownerLastHurt);
                if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
            }

            // Even when the timestamp has changed, the candidate must also pass m_26150_ with the
            // conditions from TargetingConditions.m_148353_.
            int lastHurtTimestamp = owner.m_21215_();
            return lastHurtTimestamp != this.timestamp && this.m_26150_(this.ownerLastHurt, TargetingConditions.m_148353_());
        }

        /**
         * Sets the target before recording the timestamp, then runs the superclass start logic. If
         * the owner cannot be found again here, the timestamp stays unchanged and the same event
         * may trigger again.
         */
        @Override
        public void m_8056_() {
            f_26135_.m_6710_(this.ownerLastHurt);
            Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                this.timestamp = owner.m_21215_();
            }
            super.m_8056_();
        }
    }

    /**
     * Runs the superclass tick first, then four independent server-side blocks in this order: the
     * equipment check, target acquisition, a diagnostic print, and lifetime and owner distance.
     * Only the lifetime block can return early.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Periodically check equipment
        if (!f_19853_.f_46443_ && f_19797_ % 100 == 0) {
            // Every 100 ticks the main hand is inspected. An empty stack always triggers
            // re-equipping. With a role set, an archer without a BowItem, or any other role
            // without Items.f_42500_, also triggers it. Enchantments are not compared.
            ItemStack mainHand = m_6844_(EquipmentSlot.MAINHAND);
            boolean needsEquipment = mainHand.m_41619_();

            if (!needsEquipment && role != null) {
                if (role.equals("archer") && !(mainHand.m_41720_() instanceof BowItem)) {
                    needsEquipment = true;
                } else if (!role.equals("archer") && mainHand.m_41720_() != Items.f_42500_) {
                    needsEquipment = true;
                }
            }

            if (needsEquipment) {
                System.out.println("Equipment missing! Re-equipping " + role + " skeleton...");
                equipBasedOnRole();
            }
        }

        // Manual target acquisition as backup
        if (!f_19853_.f_46443_ && (m_5448_() == null || !m_5448_().m_6084_())) {
            // Runs when there is no target or the target fails m_6084_, every 10 ticks, over the
            // bounding box from m_142469_ inflated by 16 on each side.
            if (f_19797_ % 10 == 0) { // Check every half second
                // Find nearest valid target
                List<LivingEntity> nearbyHostiles = f_19853_.m_6443_(LivingEntity.class,
                        m_142469_().m_82400_(16.0D),
                        entity -> {
                            // Keeps only Monster instances that are not SkeletonTrioEntity, not
                            // players and not same-owner summons, and that pass this entity's own
                            // m_6779_ check.
                            if (entity == null) return false;
                            if (!(entity instanceof Monster)) return false;
                            if (entity instanceof SkeletonTrioEntity) return false;
                            if (entity instanceof Player) return false;
                            if (FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
                                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(entity);
                                if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
                            }
                            return m_6779_(entity); // Can attack check
                        });

                // Only the nearest candidate by squared distance is tried. If it is not visible,
                // no target is set this round, even if a farther candidate is visible.
                if (!nearbyHostiles.isEmpty()) {
                    // Sort by distance and target the closest
                    nearbyHostiles.sort((e1, e2) -> Double.compare(m_20280_(e1), m_20280_(e2)));
                    LivingEntity closestHostile = nearbyHostiles.get(0);

                    // Check if we can see the target before acquiring
                    if (m_21574_().m_148306_(closestHostile)) {
                        System.out.println(role + " skeleton manually targeting nearby " +
                                closestHostile.m_7755_().getString());
                        m_6710_(closestHostile);

                        // Immediately start moving to target for guards
                        if (role != null && !role.equals("archer")) {
                            // Guards, meaning any non-null role other than "archer", are sent
                            // toward the new target at speed 1.2 at once. Archers leave movement
                            // to their bow goal.
                            m_21573_().m_5624_(closestHostile, 1.2D);
                        }
                    }
                }
            }
        }

        // Debug AI state
        if (!f_19853_.f_46443_ && f_19797_ % 60 == 0) {
            // Every 60 server-side ticks the current target is printed. A target that is another
            // SkeletonTrioEntity is cleared here as a fallback to the other filters.
            LivingEntity target = m_5448_();
            if (target == null) {
                System.out.println("Skeleton " + m_142049_() + " (" + role + ") has no target");
            } else if (target instanceof SkeletonTrioEntity) {
                System.out.println("Clearing invalid target (SkeletonTrioEntity)");
                m_6710_(null);
            } else {
                System.out.println("Skeleton " + m_142049_() + " (" + role + ") targeting " +
                        target.m_7755_().getString() +
                        " canAttack=" + m_6779_(target) +
                        " distance=" + m_20280_(target));
            }
        }

        // Handle lifetime and teleportation
        if (!f_19853_.f_46443_) {
            // Lifetime management
            if (--lifetimeTicks <= 0) {
                // The countdown is decremented before it is compared, so an entity loaded with
                // LifetimeTicks 1 is discarded on its first server tick. The return skips the
                // owner distance checks for that tick.
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }

            // Reposition when too far from the owner
            if (ownerUUID != null && f_19797_ % 20 == 0) {
                // Checked every 20 ticks. The owner must be found by UUID in the same level,
                // otherwise nothing is done.
                Player owner = f_19853_.m_46003_(ownerUUID);
                if (owner != null) {
                    double distSq = m_20280_(owner);

                    // Only teleport if really far away (25+ blocks) and not leashed or riding
                    if (distSq > 625.0D) {
                        // Teleport is skipped when m_21523_ or m_20159_ returns true. In that case
                        // no path is set either, because the path branch belongs to the else of
                        // the 625 test.
                        boolean canTeleport = !m_21523_() && !m_20159_();

                        if (canTeleport) {
                            // Teleport to a random spot near the owner
                            double offsetX = (f_19796_.nextDouble() - 0.5D) * 4.0D;
                            double offsetZ = (f_19796_.nextDouble() - 0.5D) * 4.0D;

                            m_6021_(owner.m_20185_() + offsetX, owner.m_20186_(), owner.m_20189_() + offsetZ);

                            if (f_19853_ instanceof ServerLevel) {
                                ((ServerLevel) f_19853_).m_8767_(ParticleTypes.f_123760_,
                                        m_20185_(), m_20186_() + 0.5D, m_20189_(),
                                        15, 0.2D, 0.5D, 0.2D, 0.02D);
                            }
                        }
                    }
                    // Path to owner if moderately far
                    else if (distSq > 25.0D && m_5448_() == null && (m_21573_().m_26571_() || m_21573_().m_26577_())) {
                        // Between 5 blocks (25 squared) and 25 blocks, with no target and
                        // navigation done or m_26577_ reporting true, a path to the owner at speed
                        // 1.0 is set.
                        m_21573_().m_5624_(owner, 1.0D);
                    }
                }
            }
        }
    }

    /**
     * Refuses null, any attack while the role is "archer", other SkeletonTrioEntity instances and
     * same-owner summons, all before the superclass runs. For role "guard" on the server, an empty
     * main hand is first given a fresh Items.f_42500_ enchanted at level 2.
     */
    @Override
    public boolean m_7327_(Entity entity) {
        if (entity == null) return false;
        if (role != null && role.equals("archer")) return false;

        if (entity instanceof SkeletonTrioEntity) {
            System.out.println("Prevented attack on another SkeletonTrioEntity!");
            return false;
        }

        if (entity instanceof LivingEntity && FamiliarSummonUtils.hasFamiliarSummonData((LivingEntity) entity)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID((LivingEntity) entity);
            if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                System.out.println("Prevented attack on another summon with same owner!");
                return false;
            }
        }

        // Debug guard attacks
        if (!f_19853_.f_46443_ && role != null && role.equals("guard")) {
            System.out.println("Guard " + this.m_7770_().getString() + " EXECUTING melee attack!");

            // Check if guard has weapon
            if (this.m_21205_().m_41619_()) {
                System.out.println("Guard has no weapon! Re-equipping...");
                ItemStack bone = new ItemStack(Items.f_42500_);
                bone.m_41663_(Enchantments.f_44977_, 2);
                this.m_8061_(EquipmentSlot.MAINHAND, bone);
            }
        }

        return super.m_7327_(entity);
    }

    /**
     * Saves the lifetime countdown always, and the owner and role only when they are non-null, so
     * the load method must handle missing keys.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifetimeTicks", lifetimeTicks);
        if (this.ownerUUID != null) {
            tag.m_128362_("OwnerUUID", this.ownerUUID);
        }
        if (this.role != null) {
            tag.m_128359_("Role", this.role);
        }
    }

    /**
     * Fires only when the role is "archer". It refuses other skeletons and same-owner summons. If
     * the main hand is not a BowItem, a bow from Items.f_42411_ is created, enchanted with level
     * 30 through EnchantmentHelper.m_44877_ and equipped before firing.
     */
    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        if (target == null) return;

        // Double-check we're not shooting another skeleton
        if (target instanceof SkeletonTrioEntity) {
            System.out.println("Prevented archer from firing at another skeleton!");
            return;
        }

        // Check if target is owned by same player
        if (FamiliarSummonUtils.hasFamiliarSummonData(target)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(target);
            if (targetOwner != null && targetOwner.equals(ownerUUID)) {
                System.out.println("Prevented archer from firing at another owned summon!");
                return;
            }
        }

        if (role != null && role.equals("archer")) {
            System.out.println("Archer performing ranged attack!");

            ItemStack bow = this.m_6844_(EquipmentSlot.MAINHAND);
            if (!(bow.m_41720_() instanceof BowItem)) {
                bow = new ItemStack(Items.f_42411_);
                bow = EnchantmentHelper.m_44877_(this.f_19796_, bow, 30, true);
                this.m_8061_(EquipmentSlot.MAINHAND, bow);
            }

            // The arrow is built from a fresh Items.f_42412_ stack each time, so the 64 items
            // equipBasedOnRole places in the off hand are never used up by this method.
            ItemStack arrowStack = new ItemStack(Items.f_42412_);
            AbstractArrow arrow = ProjectileUtil.m_37300_(this, arrowStack, distanceFactor);

            // Each level of the Enchantments.f_44988_ enchantment adds 0.5 plus a flat 0.5 to the
            // arrow's m_36789_ value. For example, level 2, as equipBasedOnRole applies, adds 1.5.
            int powerLevel = EnchantmentHelper.m_44843_(Enchantments.f_44988_, bow);
            if (powerLevel > 0) {
                arrow.m_36781_(arrow.m_36789_() + (double) powerLevel * 0.5D + 0.5D);
            }

            int knockbackLevel = EnchantmentHelper.m_44843_(Enchantments.f_44989_, bow);
            if (knockbackLevel > 0) {
                arrow.m_36735_(knockbackLevel);
            }

            // Aims at one third of the target's height relative to the arrow's own y. The vertical
            // component gets 0.15 times the horizontal distance, so a target 20 blocks away is
            // aimed 3 blocks higher.
            double dx = target.m_20185_() - this.m_20185_();
            double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
            double dz = target.m_20189_() - this.m_20189_();
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

            // Speed 1.6. The last argument is 14 minus 4 times m_46791_().m_19028_(); for example,
            // a result of 2 from that call gives 6.
            arrow.m_6686_(dx, dy + horizontalDistance * 0.15F, dz,
                    1.6F, (float) (14 - this.f_19853_.m_46791_().m_19028_() * 4));

            this.m_5496_(SoundEvents.f_12382_, 1.0F, 1.0F / (this.m_21187_().nextFloat() * 0.4F + 0.8F));
            this.f_19853_.m_7967_(arrow);
        }
    }

    /**
     * Restores the three saved fields, rebuilds the "familiarSummonData" entry with key
     * "ownerUUID" in the persistent data, and on the server calls m_8099_ and defers
     * equipBasedOnRole through the server task queue.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("LifetimeTicks")) {
            lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        // m_128403_ is checked before m_128342_ is read. Only a present owner entry leads to the
        // persistent data being rewritten.
        if (tag.m_128403_("OwnerUUID")) {
            this.ownerUUID = tag.m_128342_("OwnerUUID");
            if (this.ownerUUID != null) {
                CompoundTag data = new CompoundTag();
                data.m_128362_("ownerUUID", this.ownerUUID);
                this.getPersistentData().m_128365_("familiarSummonData", data);
            }
        }
        if (tag.m_128441_("Role")) {
            this.role = tag.m_128461_("Role");
            if (!f_19853_.m_5776_()) {
                System.out.println("Loaded skeleton with role: " + this.role);
            }
        }

        if (!f_19853_.m_5776_()) {
            // If m_8099_ has already built the goals on this instance, this call returns at once
            // and the restored role and owner do not change the goals.
            this.m_8099_(); // Re-register goals after loading
            f_19853_.m_142572_().m_6937_(new TickTask(0, this::equipBasedOnRole));
        }
    }

    /**
     * Equips only when a role is already set. With a null role, this method leaves equipment
     * untouched.
     */
    @Override
    protected void m_6851_(DifficultyInstance difficulty) {
        if (this.role != null) {
            this.equipBasedOnRole();
        }
    }

    @Override
    protected void m_6850_(DifficultyInstance pDifficulty) {
    }

    /**
     * Runs the superclass first and then equips on the server. Because equipBasedOnRole returns at
     * once on a null role, an entity whose role is set later must be equipped again.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor pLevel, DifficultyInstance pDifficulty, MobSpawnType pReason, @Nullable SpawnGroupData pSpawnData, @Nullable CompoundTag pDataTag) {
        SpawnGroupData data = super.m_6518_(pLevel, pDifficulty, pReason, pSpawnData, pDataTag);
        if (!f_19853_.m_5776_()) {
            this.equipBasedOnRole();
        }
        return data;
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel pLevel, AgeableMob pOtherParent) {
        // Always returns null, so breeding never produces offspring.
        return null;
    }

    /**
     * Only a crouching player, judged by m_6144_, whose UUID equals ownerUUID can dismiss. The
     * server plays a sound, spawns 10 particles, sends the player a message and then calls
     * m_146870_. Every other case goes to the superclass.
     */
    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        if (player.m_6144_() && ownerUUID != null && ownerUUID.equals(player.m_142081_())) {
            if (!f_19853_.m_5776_()) {
                f_19853_.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12424_, SoundSource.NEUTRAL, 1.0F, 1.2F);

                ((ServerLevel) f_19853_).m_8767_(ParticleTypes.f_123759_,
                        m_20185_(), m_20186_() + 0.5D, m_20189_(),
                        10, 0.2D, 0.5D, 0.2D, 0.02D);

                player.m_5661_(new TextComponent("Dismissed " + this.m_7770_().getString() + "!"), true);
                this.m_146870_();
            }
            return InteractionResult.m_19078_(f_19853_.m_5776_());
        }
        return super.m_7111_(player, hitVector, hand);
    }

    /**
     * Every item set through this method gets the same 0.0F value from m_21409_ as the slots
     * cleared in the constructor.
     */
    @Override
    public void m_21468_(EquipmentSlot pSlot, ItemStack pStack) {
        this.m_8061_(pSlot, pStack);
        this.m_21409_(pSlot, 0.0F);
    }

    /**
     * Mirror of the owner-hurt goal, but it takes whoever last hurt the owner, through m_142581_,
     * and tracks the m_21213_ timestamp. Unlike that goal, it does not reject players and uses
     * TargetingConditions.f_26872_.
     */
    private class OwnerHurtByTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurtBy;
        private int timestamp;

        public OwnerHurtByTargetGoal(SkeletonTrioEntity skeleton) {
            super(skeleton, false);
        }

        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;

            Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;

            this.ownerLastHurtBy = owner.m_142581_();
            if (this.ownerLastHurtBy == null) return false;

            if (this.ownerLastHurtBy instanceof SkeletonTrioEntity) return false;
            if (FamiliarSummonUtils.hasFamiliarSummonData(this.ownerLastHurtBy)) {
                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(this.ownerLastHurtBy);
                if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
            }

            // The timestamp is compared so that each distinct hit on the owner starts this goal at
            // most once.
            int lastHurtByTimestamp = owner.m_21213_();
            return lastHurtByTimestamp != this.timestamp && this.m_26150_(this.ownerLastHurtBy, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            f_26135_.m_6710_(this.ownerLastHurtBy);
            Player owner = f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                this.timestamp = owner.m_21213_();
            }
            super.m_8056_();
        }
    }

    /**
     * Returns true for the owner, any SkeletonTrioEntity and summons whose stored owner equals
     * ownerUUID. A summon of another owner returns false directly, without asking the superclass.
     */
    @Override
    public boolean m_7307_(Entity entity) {
        if (entity == null) return false;
        // With a null ownerUUID the equals test is false and the check falls through to the later
        // cases.
        if (entity instanceof Player player && player.m_142081_().equals(this.ownerUUID)) {
            return true;
        }
        if (entity instanceof SkeletonTrioEntity) {
            return true;
        }
        if (entity instanceof LivingEntity living && FamiliarSummonUtils.hasFamiliarSummonData(living)) {
            UUID otherOwner = FamiliarSummonUtils.getOwnerUUID(living);
            return this.ownerUUID != null && this.ownerUUID.equals(otherOwner);
        }
        return super.m_7307_(entity);
    }

    /**
     * Rejects other skeletons of this class, the owner, tamed animals that report the same owner
     * through m_142504_, and summons tagged with the same owner before deferring to the
     * superclass. Other players are not rejected here.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (target == null) return false;
        if (target instanceof SkeletonTrioEntity) {
            return false;
        }
        if (target instanceof Player && target.m_142081_().equals(this.ownerUUID)) {
            return false;
        }
        if (target instanceof TamableAnimal && ((TamableAnimal) target).m_21824_() &&
                ((TamableAnimal) target).m_142504_() != null &&
                ((TamableAnimal) target).m_142504_().equals(this.ownerUUID)) {
            return false;
        }
        if (FamiliarSummonUtils.hasFamiliarSummonData(target)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(target);
            if (targetOwner != null && targetOwner.equals(this.ownerUUID)) {
                return false;
            }
        }
        return super.m_6779_(target);
    }

    /**
     * Ignores null, other skeletons, every tamed animal regardless of owner, and same-owner
     * summons before recording through the superclass. This keeps HurtByTargetGoal from reacting
     * to friendly damage.
     */
    @Override
    public void m_6703_(@Nullable LivingEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity instanceof SkeletonTrioEntity) {
            return;
        }
        if (entity instanceof TamableAnimal && ((TamableAnimal) entity).m_21824_()) {
            return;
        }
        if (FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(entity);
            if (targetOwner != null && targetOwner.equals(this.ownerUUID)) {
                return;
            }
        }
        super.m_6703_(entity);
    }

    /**
     * Clears every slot, then gives archers an enchanted bow from Items.f_42411_ plus 64
     * Items.f_42412_ in the off hand, or gives any other role Items.f_42500_ with two
     * enchantments. Every role also gets Items.f_42678_ on the head, and all slots finish at 0.0F
     * for m_21409_.
     */
    public void equipBasedOnRole() {
        if (this.role == null) return;

        System.out.println("Equipping " + role + " skeleton " + m_142049_());

        // Clearing first means items left over from a role change or from a manual equip never
        // survive a re-equip.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_8061_(slot, ItemStack.f_41583_);
        }

        if (role.equals("archer")) {
            ItemStack bow = new ItemStack(Items.f_42411_);
            bow.m_41663_(Enchantments.f_44988_, 2);
            bow.m_41663_(Enchantments.f_44989_, 1);
            this.m_8061_(EquipmentSlot.MAINHAND, bow);
            this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42412_, 64));
            System.out.println("Equipped archer with " + bow.m_41720_().getRegistryName());
        } else {
            ItemStack bone = new ItemStack(Items.f_42500_);
            bone.m_41663_(Enchantments.f_44977_, 3);
            bone.m_41663_(Enchantments.f_44980_, 1);
            this.m_8061_(EquipmentSlot.MAINHAND, bone);
            System.out.println("Equipped guard with " + bone.m_41720_().getRegistryName());
        }

        this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42678_));

        // Applied after the items are set, so the values for the new items in every slot are 0.0F.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0.0F);
        }
    }

    /**
     * Adds nothing to the superclass. It exists only so that this class declares its own m_8061_.
     */
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        super.m_8061_(slot, stack);
    }

    /**
     * On the server, queues a TickTask with value 10 that equips for the role and then calls
     * m_8099_. This gives setRole and setOwner a chance to run first, provided the goal guard has
     * not already been set.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!f_19853_.m_5776_()) {
            f_19853_.m_142572_().m_6937_(new TickTask(10, () -> {
                this.equipBasedOnRole();
                this.m_8099_();
            }));
        }
    }
}
