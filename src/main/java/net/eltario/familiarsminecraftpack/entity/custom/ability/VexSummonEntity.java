package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

import org.jetbrains.annotations.Nullable;

public class VexSummonEntity extends TamableAnimal {
    private static final int LIFETIME_TICKS = 600; // 30 seconds lifetime
    private int lifetimeTicks = LIFETIME_TICKS;
    private UUID ownerUUID;

    // Flag to track if goals have been registered
    private boolean hasRegisteredCustomGoals = false;

    public VexSummonEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        this.m_21530_(); // Keep the entity from despawning

        this.m_20242_(true); // Disable gravity so the entity can fly
    }

    /**
     * Sets the owner of this summon entity
     */
    public void setOwner(Player owner) {
        this.ownerUUID = owner.m_142081_();

        // Tag the entity as a summoned familiar
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, owner);
    }

    @Override
    public UUID m_142504_() {
        return this.ownerUUID;
    }

    /**
     * Creates the attributes for this entity type
     */
    public static AttributeSupplier.Builder createVexSummonAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 14.0D) // Health
                .m_22268_(Attributes.f_22279_, 0.25D) // Movement speed
                .m_22268_(Attributes.f_22281_, 4.0D) // Attack damage
                .m_22268_(Attributes.f_22284_, 2.0D) // Armor
                .m_22268_(Attributes.f_22277_, 32.0D) // Follow range
                .m_22268_(Attributes.f_22280_, 0.6D); // Flying speed
    }

    /**
     * Registers the AI goals with proper ordering
     */
    protected void m_8099_() {
        // Goal registration can run twice, once from the superclass constructor and once after
        // loading from save. This flag makes the second call a no-op, so goals are never added
        // twice.
        if (hasRegisteredCustomGoals) {
            return;
        }
        hasRegisteredCustomGoals = true;

        // Clear any default goals
        this.f_21345_.m_148096_();
        this.f_21346_.m_148096_();

        // Add combat goals (low priority numbers = higher priority)
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new VexMeleeAttackGoal(this, 1.2D, false));
        // Follow starts when the vex is at least 15 blocks from the owner and stops within 3
        // blocks. The gap between the two keeps it from starting and stopping every tick.
        this.f_21345_.m_25352_(2, new OwnerFollowGoal(1.2D, 3.0F, 15.0F));
        // Priority 4 ranks below following, so wandering never competes with catching up to a far
        // owner.
        this.f_21345_.m_25352_(4, new VexRandomFlyGoal());
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // Target goals with proper ownership checks
        // Assist the owner in combat; these goals read ownerUUID each time they check, so an
        // owner set after registration is still seen.
        this.f_21346_.m_25352_(0, new OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));

        // Default target goals - only attack entities we should attack
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                LivingEntity attacker = this.f_26135_.m_142581_();
                if (attacker == null) return false;

                // Don't attack tamed animals
                if (attacker instanceof TamableAnimal && ((TamableAnimal) attacker).m_21824_()) return false;

                // Don't attack other vex summons
                if (attacker instanceof VexSummonEntity) return false;

                // Don't attack entities with owner's UUID
                if (attacker != null && FamiliarSummonUtils.hasFamiliarSummonData(attacker)) {
                    UUID attackerOwner = FamiliarSummonUtils.getOwnerUUID(attacker);
                    if (attackerOwner != null && attackerOwner.equals(ownerUUID)) return false;
                }

                // Allow retaliating against everything else
                return super.m_8036_();
            }
        }.m_26044_());

        // Add a monster target goal to ensure the Vex will attack any hostile mobs
        Predicate<LivingEntity> targetPredicate = entity -> {
            if (entity == null) return false;

            // Don't attack players
            if (entity instanceof Player) return false;

            // Don't attack tamed animals
            if (entity instanceof TamableAnimal && ((TamableAnimal) entity).m_21824_()) return false;

            // Don't attack entities with owner's UUID
            if (entity != null && FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(entity);
                if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
            }

            // Don't attack other vex summons
            if (entity instanceof VexSummonEntity) return false;

            // Attack all other mobs that are Monsters
            return entity instanceof Monster;
        };

        // Every 10 ticks on average (randomInterval 10), this scans for Monsters that pass the
        // predicate and must be visible (mustSee true).
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<Monster>(this, Monster.class, 10, true, false, targetPredicate));
    }

    // Melee goal that also keeps re-pathing towards the target
    private class VexMeleeAttackGoal extends MeleeAttackGoal {
        public VexMeleeAttackGoal(VexSummonEntity vex, double speed, boolean pauseWhenMobIdle) {
            super(vex, speed, pauseWhenMobIdle);
        }

        @Override
        public void m_8037_() {
            LivingEntity target = VexSummonEntity.this.m_5448_();
            if (target == null) return;

            // If close enough to target and the attack cooldown is over, attack it
            if (VexSummonEntity.this.m_20280_(target) < 4.0D && this.m_25564_()) {
                this.m_25563_();
                VexSummonEntity.this.m_7327_(target);
            }

            // Re-path to the target when idle or once per second
            if (VexSummonEntity.this.m_21573_().m_26571_() || VexSummonEntity.this.f_19797_ % 20 == 0) {
                VexSummonEntity.this.m_21573_().m_5624_(target, 1.2D);
            }

            super.m_8037_();
        }
    }

    // Custom goal to make the Vex randomly fly around its owner - only when not following
    private class VexRandomFlyGoal extends Goal {
        public VexRandomFlyGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;
            Player owner = f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;

            // Only fly randomly if close to the owner, without a target, and navigation is done
            return VexSummonEntity.this.m_5448_() == null &&
                    VexSummonEntity.this.m_20280_(owner) < 64.0D &&
                    VexSummonEntity.this.m_21573_().m_26571_() &&
                    VexSummonEntity.this.f_19796_.nextInt(120) == 0;
        }

        @Override
        public boolean m_8045_() {
            // Wandering lasts only as long as the path is in progress and ends when the vex
            // arrives.
            return !VexSummonEntity.this.m_21573_().m_26571_();
        }

        @Override
        public void m_8056_() {
            if (ownerUUID == null) return;
            Player owner = f_19853_.m_46003_(ownerUUID);
            if (owner == null) return;

            // Pick a random position near the owner
            Vec3 randomPos = new Vec3(
                    owner.m_20185_() + (VexSummonEntity.this.f_19796_.nextDouble() - 0.5D) * 16.0D,
                    owner.m_20186_() + VexSummonEntity.this.f_19796_.nextDouble() * 6.0D + 1.0D,
                    owner.m_20189_() + (VexSummonEntity.this.f_19796_.nextDouble() - 0.5D) * 16.0D
            );

            // Navigate to this position
            VexSummonEntity.this.m_21573_().m_26519_(randomPos.f_82479_, randomPos.f_82480_, randomPos.f_82481_, 1.0D);
        }
    }

    // Custom implementation for owner follow behavior - more direct following
    private class OwnerFollowGoal extends Goal {
        private final double speedModifier;
        private final float stopDistance;
        private final float startDistance;
        private Player owner;
        private int timeToRecalcPath;

        public OwnerFollowGoal(double speedModifier, float stopDistance, float startDistance) {
            this.speedModifier = speedModifier;
            this.stopDistance = stopDistance;
            this.startDistance = startDistance;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;

            owner = f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;
            if (owner.m_5833_()) return false;

            // Don't follow if we have a target close enough to attack
            if (VexSummonEntity.this.m_5448_() != null &&
                    VexSummonEntity.this.m_20280_(VexSummonEntity.this.m_5448_()) < 100.0D) {
                return false;
            }

            // Begin following if further than start distance
            return VexSummonEntity.this.m_20280_(owner) >= startDistance * startDistance;
        }

        @Override
        public boolean m_8045_() {
            // Following ends as soon as navigation finishes, even if the vex is still beyond the
            // stop distance. The start check may pick it up again on a later tick.
            if (VexSummonEntity.this.m_21573_().m_26571_()) return false;
            if (owner == null || !owner.m_6084_()) return false;

            // Continue following until we reach stop distance
            return VexSummonEntity.this.m_20280_(owner) > stopDistance * stopDistance;
        }

        @Override
        public void m_8056_() {
            timeToRecalcPath = 0;
        }

        @Override
        public void m_8041_() {
            owner = null;
            // Stopping navigation here keeps the vex from continuing toward a stale owner position
            // after the goal ends.
            VexSummonEntity.this.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (owner == null) return;

            // Look at the owner
            VexSummonEntity.this.m_21563_().m_24960_(owner, 10.0F, VexSummonEntity.this.m_8132_());

            // Recalculate path periodically
            if (--timeToRecalcPath <= 0) {
                double distSq = VexSummonEntity.this.m_20280_(owner);
                // Beyond 10 blocks (squared distance 100), the path is recalculated every 5 ticks;
                // otherwise every 10.
                timeToRecalcPath = (distSq > 100.0D) ? 5 : 10; // If far away, recalculate more often

                // Get a position slightly above the owner
                if (!VexSummonEntity.this.m_21573_().m_26572_() || VexSummonEntity.this.m_21573_().m_26577_()) {
                    Vec3 ownerPos = owner.m_20182_();
                    Vec3 flyPos = new Vec3(
                            ownerPos.f_82479_,
                            ownerPos.f_82480_ + 2.0D + VexSummonEntity.this.f_19796_.nextDouble() * 3.0D,
                            ownerPos.f_82481_
                    );

                    VexSummonEntity.this.m_21573_().m_26519_(flyPos.f_82479_, flyPos.f_82480_, flyPos.f_82481_, speedModifier);
                }
            }
        }
    }

    // Targeting goals to help the Vex attack what the owner is attacking
    private class OwnerHurtTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurt;
        private int timestamp;

        public OwnerHurtTargetGoal(VexSummonEntity vex) {
            super(vex, false);
        }

        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;

            // This takes the entity the owner last attacked.
            this.ownerLastHurt = owner.m_21214_();
            if (this.ownerLastHurt == null) return false;

            // Don't attack players or other vex summons
            if (this.ownerLastHurt instanceof Player) return false;
            if (this.ownerLastHurt instanceof VexSummonEntity) return false;

            // Don't attack entities with owner's UUID
            if (FamiliarSummonUtils.hasFamiliarSummonData(this.ownerLastHurt)) {
                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(this.ownerLastHurt);
                if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
            }

            // Check if owner has attacked someone since we last checked
            int i = owner.m_21215_();
            // The timestamp check means a single owner attack triggers this goal once. It fires
            // again only after the owner's last-hurt time changes.
            return i != this.timestamp && this.m_26150_(this.ownerLastHurt, TargetingConditions.m_148353_());
        }

        @Override
        public void m_8056_() {
            this.f_26135_.m_6710_(this.ownerLastHurt);
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                this.timestamp = owner.m_21215_();
            }
            super.m_8056_();
        }
    }

    private class OwnerHurtByTargetGoal extends TargetGoal {
        private LivingEntity ownerLastHurtBy;
        private int timestamp;

        public OwnerHurtByTargetGoal(VexSummonEntity vex) {
            super(vex, false);
        }

        @Override
        public boolean m_8036_() {
            if (ownerUUID == null) return false;
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner == null) return false;

            // This takes the entity that last hurt the owner. Unlike the owner-attacked goal,
            // players are not excluded here, so a player who hurts the owner can become a target.
            this.ownerLastHurtBy = owner.m_142581_();
            if (this.ownerLastHurtBy == null) return false;

            // Don't attack other vex summons
            if (this.ownerLastHurtBy instanceof VexSummonEntity) return false;

            // Don't attack entities with owner's UUID
            if (FamiliarSummonUtils.hasFamiliarSummonData(this.ownerLastHurtBy)) {
                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(this.ownerLastHurtBy);
                if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
            }

            // Check if owner has been hurt by someone since we last checked
            int i = owner.m_21213_();
            // The timestamp works as in the owner-attacked goal: each hurt on the owner retargets
            // once.
            return i != this.timestamp && this.m_26150_(this.ownerLastHurtBy, TargetingConditions.f_26872_);
        }

        @Override
        public void m_8056_() {
            this.f_26135_.m_6710_(this.ownerLastHurtBy);
            Player owner = this.f_26135_.f_19853_.m_46003_(ownerUUID);
            if (owner != null) {
                this.timestamp = owner.m_21213_();
            }
            super.m_8056_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Check for nearby hostile mobs and target them
        if (!this.f_19853_.f_46443_ && (m_5448_() == null || !m_5448_().m_6084_())) {
            if (this.f_19797_ % 10 == 0) { // Check every half second
                // The search box is the bounding box grown by 16 blocks in each direction.
                List<LivingEntity> nearbyHostiles = this.f_19853_.m_6443_(LivingEntity.class, this.m_142469_().m_82400_(16.0D),
                        entity -> {
                            if (entity == null) return false;

                            // Don't attack non-hostile entities
                            if (!(entity instanceof Monster)) return false;

                            // Don't attack other vex summons
                            if (entity instanceof VexSummonEntity) return false;

                            // Don't attack players
                            if (entity instanceof Player) return false;

                            // Don't attack entities with owner's UUID
                            if (FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
                                UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(entity);
                                if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
                            }

                            return this.m_6779_(entity);
                        });

                if (!nearbyHostiles.isEmpty()) {
                    // Sort by distance
                    nearbyHostiles.sort((e1, e2) -> Double.compare(this.m_20280_(e1), this.m_20280_(e2)));
                    LivingEntity closestHostile = nearbyHostiles.get(0);

                    // The vex commits to the closest candidate only if it is in line of sight. If
                    // it is not visible, no other candidate is tried this pass.
                    if (this.m_21574_().m_148306_(closestHostile)) {
                        this.m_6710_(closestHostile);
                        this.m_21573_().m_5624_(closestHostile, 1.2D); // Move quicker to targets
                    }
                }
            }
        }

        // Handle lifetime and teleport if too far from owner
        if (!this.f_19853_.f_46443_) {
            // Decrement lifetime
            if (--this.lifetimeTicks <= 0) {
                // The lifetime counts down only on the server; at 20 ticks per second, 600 ticks
                // gives 30 seconds. Saved data keeps the remaining count, so a reloaded summon
                // does not get a fresh 30 seconds.
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }

            // If owner is too far away, teleport closer
            if (this.ownerUUID != null && this.f_19797_ % 20 == 0) { // Check every second
                Player owner = this.f_19853_.m_46003_(this.ownerUUID);
                if (owner != null) {
                    double distSq = this.m_20280_(owner);

                    // If too far (over 30 blocks), teleport closer
                    if (distSq > 900.0D) {
                        // Teleport to a position near the owner
                        this.m_6021_(
                                owner.m_20185_() + (this.f_19796_.nextDouble() - 0.5D) * 6.0D,
                                owner.m_20186_() + 2.0D + this.f_19796_.nextDouble() * 4.0D,
                                owner.m_20189_() + (this.f_19796_.nextDouble() - 0.5D) * 6.0D
                        );

                        // Spawn particles at new position
                        if (this.f_19853_ instanceof ServerLevel) {
                            ((ServerLevel)this.f_19853_).m_8767_(ParticleTypes.f_123760_,
                                    this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(),
                                    15, 0.2D, 0.5D, 0.2D, 0.02D);
                        }
                    }
                }
            }
        }

        // Show soul particles
        if (this.f_19853_.f_46443_ && this.f_19796_.nextInt(10) == 0) {
            this.f_19853_.m_7106_(ParticleTypes.f_123760_,
                    this.m_20185_() + (this.f_19796_.nextDouble() - 0.5D) * 0.5D,
                    this.m_20186_() + this.f_19796_.nextDouble() * 1.0D,
                    this.m_20189_() + (this.f_19796_.nextDouble() - 0.5D) * 0.5D,
                    0, 0, 0);
        }
    }

    @Override
    public boolean m_7327_(Entity entity) {
        if (entity == null) return false;

        // Don't attack other vex summons
        if (entity instanceof VexSummonEntity) return false;

        // Don't attack entities with owner's UUID
        if (entity instanceof LivingEntity && FamiliarSummonUtils.hasFamiliarSummonData((LivingEntity) entity)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID((LivingEntity) entity);
            if (targetOwner != null && targetOwner.equals(ownerUUID)) return false;
        }

        return super.m_7327_(entity);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifetimeTicks", this.lifetimeTicks);
        if (this.ownerUUID != null) {
            tag.m_128362_("OwnerUUID", this.ownerUUID);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        // Load lifetime ticks
        if (tag.m_128441_("LifetimeTicks"))
            this.lifetimeTicks = tag.m_128451_("LifetimeTicks");

        // Try to load the owner UUID
        if (tag.m_128403_("OwnerUUID")) {
            this.ownerUUID = tag.m_128342_("OwnerUUID");

            // If owner UUID is valid, update the persistent data for ownership checks
            if (this.ownerUUID != null) {
                // This copies the owner into persistent data under the same keys the ownership
                // checks read. That way, other summons recognise this one as a same-owner familiar
                // after a reload.
                CompoundTag data = new CompoundTag();
                data.m_128362_("ownerUUID", this.ownerUUID);
                getPersistentData().m_128365_("familiarSummonData", data);
            }
        }

        // Register goals if this is loaded from save
        if (!this.f_19853_.m_5776_()) {
            this.m_8099_();
        }
    }

    @Override
    protected void m_6851_(DifficultyInstance difficulty) {
        // No default equipment
    }

    /**
     * This summon cannot breed
     */
    @Override
    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    /**
     * Handle interactions with this entity
     */
    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        // If player is the owner and sneaking, dismiss the summon
        if (player.m_6144_() && this.ownerUUID != null && this.ownerUUID.equals(player.m_142081_())) {
            // The dismiss effects run only on the server. The cast to ServerLevel depends on that
            // side check.
            if (!this.f_19853_.m_5776_()) {
                // Play dismiss sound
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12501_, SoundSource.NEUTRAL, 1.0F, 1.2F);

                // Spawn dismiss particles
                ((ServerLevel)this.f_19853_).m_8767_(ParticleTypes.f_123759_,
                        this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(),
                        10, 0.2D, 0.5D, 0.2D, 0.02D);

                player.m_5661_(new TextComponent("Dismissed Vex Spirit!"), true);
                this.m_146870_(); // Remove the entity
            }
            // The result is success on the client and consume on the server, so the hand swings on
            // the client and the click is consumed on both sides.
            return InteractionResult.m_19078_(this.f_19853_.m_5776_());
        }

        return super.m_7111_(player, hitVector, hand);
    }

    /**
     * Treats the owner and the owner's summons as allies
     */
    @Override
    public boolean m_7307_(Entity entity) {
        if (entity == null) return false;

        // The owner is an ally
        if (entity instanceof Player && ((Player) entity).m_142081_().equals(this.ownerUUID))
            return true;

        // Other vex summons are allies
        if (entity instanceof VexSummonEntity)
            return true;

        // Summoned familiars are allies only if they have the same owner
        if (entity instanceof LivingEntity && FamiliarSummonUtils.hasFamiliarSummonData((LivingEntity) entity)) {
            UUID otherOwner = FamiliarSummonUtils.getOwnerUUID((LivingEntity) entity);
            // A familiar with no recorded owner, or a different owner, is not an ally, and this
            // result stops the check from falling through to the superclass.
            return this.ownerUUID != null && this.ownerUUID.equals(otherOwner);
        }

        return super.m_7307_(entity);
    }

    // Prevent attacking the owner or own summons
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (target == null) return false;
        if (target instanceof VexSummonEntity) return false;
        // Players other than the owner fall through to the superclass, so this method alone does
        // not forbid attacking them.
        if (target instanceof Player && target.m_142081_().equals(this.ownerUUID)) return false;
        if (target instanceof TamableAnimal && ((TamableAnimal) target).m_21824_() &&
                ((TamableAnimal) target).m_142504_() != null &&
                ((TamableAnimal) target).m_142504_().equals(this.ownerUUID)) return false;

        // Don't attack entities with owner's UUID
        if (FamiliarSummonUtils.hasFamiliarSummonData(target)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(target);
            if (targetOwner != null && targetOwner.equals(this.ownerUUID)) return false;
        }

        return super.m_6779_(target);
    }

    // Ignore hits from allies when recording the last attacker
    @Override
    public void m_6703_(LivingEntity entity) {
        if (entity == null) return;
        if (entity instanceof VexSummonEntity) return;
        // Hits from any tamed animal, regardless of owner, are not recorded as the last attacker,
        // so they never trigger retaliation.
        if (entity instanceof TamableAnimal && ((TamableAnimal) entity).m_21824_()) return;

        // Don't attack entities with owner's UUID
        if (FamiliarSummonUtils.hasFamiliarSummonData(entity)) {
            UUID targetOwner = FamiliarSummonUtils.getOwnerUUID(entity);
            if (targetOwner != null && targetOwner.equals(this.ownerUUID)) return;
        }

        super.m_6703_(entity);
    }
}
