package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

/**
 * Summoned vex.
 * This entity is automatically given a sword upon creation and cannot lose it.
 *
 * Abilities:
 * - Phase through blocks
 * - Attack enemies with sword
 * - Follow and defend owner
 */
public class VexSummonEntity extends Vex implements IFamiliarSummon {

    // Lifetime in ticks - Effectively infinite
    private static final int LIFETIME_TICKS = Integer.MAX_VALUE;

    /* Constructor */

    public VexSummonEntity(EntityType<? extends Vex> entityType, Level level) {
        // The two calls after super mark this entity persistent and turn off gravity, so the
        // summon never despawns on its own and floats in place.
        super(entityType, level);
        this.m_21530_();
        this.m_20242_(true);
    }

    /**
     * Set the owner of this summon
     * @param owner The player who summoned this entity
     */
    public void setOwner(Player owner) {
        // The owner must be in place before goals are registered below, because the follow and
        // wander goals look up the owner by UUID.
        initializeSummon(owner);

        // Give the vex a sword
        ItemStack sword = new ItemStack(Items.f_42388_);
        // The drop chance has to be set after equipping; setting the item resets nothing, but a
        // nonzero chance would let the sword drop on death.
        this.m_8061_(EquipmentSlot.MAINHAND, sword);

        // Important: disable sword dropping
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);

        // Passing false here keeps the summon from being flagged aggressive until it actually
        // picks a target.
        this.m_21559_(false);

        // Register goals after owner is set
        if (!this.f_19853_.f_46443_) {
            // Goals are registered only on the server; the client runs no AI, so registering there
            // would add goals that never run.
            this.m_8099_();
        }
    }

    /* AI and Behavior */

    public static AttributeSupplier setAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22284_, 2.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22280_, 0.6) // Flying speed
                .m_22265_();
    }

    @Override
    protected void m_8099_() {
        registerFlyingGoals();

        // Add a custom attack goal specific to vex behavior
        this.f_21345_.m_25352_(2, new VexChargeAttackGoal());
    }

    @Override
    public void m_8119_() {
        // Dead targets are cleared before the parent tick runs, so vanilla AI never acts on a
        // target that has already died this tick.
        clearDeadTarget();
        super.m_8119_(); // Call parent's tick method for base Vex behavior

        if (!this.f_19853_.f_46443_) {
            handleTick();

            // Make sure we maintain our sword
            if (this.f_19797_ % 20 == 0) { // Check once per second
                if (this.m_21205_().m_41619_()) {
                    this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42388_));
                    this.m_21409_(EquipmentSlot.MAINHAND, 0.0f); // Ensure drop chance stays at 0
                }
            }
        }

        // Client-side particles
        if (this.f_19853_.f_46443_ && this.f_19796_.nextInt(10) == 0) {
            this.f_19853_.m_7106_(
                    ParticleTypes.f_123760_,
                    this.m_20185_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
                    this.m_20186_() + this.f_19796_.nextDouble(),
                    this.m_20189_() + (this.f_19796_.nextDouble() - 0.5) * 0.5,
                    0.0, 0.0, 0.0
            );
        }
    }

    /* Combat */

    @Override
    public boolean m_7327_(Entity entity) {
        //safety
        if (entity == null) return false;
        // Vex summons never hurt each other, even when an attack comes in by some other path than
        // targeting.
        if (entity instanceof VexSummonEntity) return false;

        if (entity instanceof LivingEntity && shouldPreventDamageFrom(entity)) {
            return false;
        }
        return super.m_7327_(entity);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Never attack other vex spirits
        if (target == null) return false;
        // Vex summons are checked before the owner-based rules, so two summons never pick each
        // other as targets regardless of owner.
        if (target instanceof VexSummonEntity) return false;

        return canAttackTarget(target) && super.m_6779_(target);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (entity == null) return false;

        // Vex should be allied to other Vex
        if (entity instanceof VexSummonEntity) return true;

        return isAlliedToEntity(entity) || super.m_7307_(entity);
    }

    @Override
    public void m_6703_(LivingEntity entity) {

        //safety
        if (entity == null) return;
        if (entity instanceof VexSummonEntity) return;

        // Revenge targeting is dropped when the shared summon rules forbid it, so hits from
        // protected entities do not turn the vex against them.
        if (shouldPreventRevengeTarget(entity)) return;
        super.m_6703_(entity);
    }

    /* Save/Load */

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        saveAdditionalData(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        readAdditionalData(tag);

        if (!this.f_19853_.m_5776_()) {
            // Goals are registered again after loading, because the owner is only known once the
            // saved data has been read.
            this.m_8099_();

            // Ensure vex has a sword after loading
            if (this.m_21205_().m_41619_()) {
                this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42388_));
                // The sword is re-equipped here so a save that lost the main-hand item comes back
                // armed, without waiting for the once-per-second check.
                this.m_21409_(EquipmentSlot.MAINHAND, 0.0f); // Ensure drop chance stays at 0
            }

            this.m_21559_(false); // Don't automatically become hostile
        }
    }

    /**
     * Vex follow goal - flies toward the owner when too far away
     */
    private class VexOwnerFollowGoal extends Goal {
        private Player owner;
        private int timeToRecalcPath;

        public VexOwnerFollowGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            //get owner uuid
            if (VexSummonEntity.this.getOwnerUUID() == null) return false;

            Player owner = VexSummonEntity.this.f_19853_.m_46003_(VexSummonEntity.this.getOwnerUUID());
            // Returns false for an owner who is dead or missing, so the vex does not fly toward a
            // corpse position.
            if (owner == null || !owner.m_6084_()) return false;

            this.owner = owner;
            double distance = VexSummonEntity.this.m_20280_(owner);
            double startDistance = VexSummonEntity.this.getFollowStartDistance();
            // Don't follow if we're in combat
            if (VexSummonEntity.this.m_5448_() != null) {
                return false;
            }

            // Both sides are compared squared: with a start distance of 4, following begins beyond
            // 16 squared blocks.
            return distance > startDistance * startDistance;
        }

        @Override
        public boolean m_8045_() {
            if (this.owner == null || !this.owner.m_6084_()) return false;

            // Stop following if we're in combat
            if (VexSummonEntity.this.m_5448_() != null) {
                return false;
            }

            double distance = VexSummonEntity.this.m_20280_(this.owner);
            double stopDistance = VexSummonEntity.this.getFollowStopDistance();
            // With a stop distance of 2, following ends once the squared distance drops to 4 or
            // less. The stop distance is smaller than the start distance, so the vex does not
            // flicker between the two states at the edge.
            return distance > stopDistance * stopDistance;
        }

        @Override
        public void m_8056_() {
            this.timeToRecalcPath = 0;
        }

        @Override
        public void m_8041_() {
            this.owner = null;
        }

        @Override
        public void m_8037_() {
            if (this.owner == null) return;

            // Look at owner
            VexSummonEntity.this.m_21563_().m_24960_(
                    this.owner,
                    10.0F,
                    10.0F
            );

            // Don't update path every tick - this can cause stuttering
            if (--this.timeToRecalcPath <= 0) {
                // The counter starts at 0, so the first tick of a follow sends a move at once;
                // after that it repeats every 10 ticks.
                this.timeToRecalcPath = 10; // Only recalculate path every half second

                // For flying entities, move directly to owner's position + slight height offset
                Vec3 ownerPos = this.owner.m_20182_();
                double targetX = ownerPos.f_82479_;
                double targetY = ownerPos.f_82480_ + 1.5; // Stay above the ground
                double targetZ = ownerPos.f_82481_;

                VexSummonEntity.this.m_21566_().m_6849_(
                        targetX, targetY, targetZ,
                        VexSummonEntity.this.getFollowSpeedModifier()
                );
            }
        }
    }

    /**
     * Vex random floating movement goal - wanders near the owner
     */
    private class VexRandomFloatGoal extends Goal {

        public VexRandomFloatGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Only run if we have an owner and are not too far away
            if (VexSummonEntity.this.getOwnerUUID() == null) return false;

            Player owner = VexSummonEntity.this.f_19853_.m_46003_(VexSummonEntity.this.getOwnerUUID());
            if (owner == null) return false;

            // Don't wander if we're in combat
            if (VexSummonEntity.this.m_5448_() != null) {
                return false;
            }

            // Check if we're too far from owner
            double distanceToOwner = VexSummonEntity.this.m_20280_(owner);
            // Wandering stops past the follow start distance, so the follow goal takes over
            // instead of the vex drifting farther.
            if (distanceToOwner > VexSummonEntity.this.getFollowStartDistance() * VexSummonEntity.this.getFollowStartDistance()) {
                return false;
            }

            MoveControl movecontrol = VexSummonEntity.this.m_21566_();
            if (!movecontrol.m_24995_()) {
                return true;
            } else {
                double d0 = movecontrol.m_25000_() - VexSummonEntity.this.m_20185_();
                double d1 = movecontrol.m_25001_() - VexSummonEntity.this.m_20186_();
                double d2 = movecontrol.m_25002_() - VexSummonEntity.this.m_20189_();
                double d3 = d0 * d0 + d1 * d1 + d2 * d2;
                // A new wander point is picked when there is no move target, or when the current
                // target is within 1 block (1.0 squared) or beyond 60 blocks (3600 squared).
                return d3 < 1.0D || d3 > 3600.0D;
            }
        }

        @Override
        public boolean m_8045_() {
            // This goal runs one tick each time it starts: it picks a move target and ends, and
            // the move control carries out the flight.
            return false;
        }

        @Override
        public void m_8037_() {
            // Get the owner so we can ensure we stay near them
            Player owner = VexSummonEntity.this.f_19853_.m_46003_(VexSummonEntity.this.getOwnerUUID());
            if (owner != null) {
                BlockPos ownerPos = owner.m_142538_();

                // Try up to 3 random positions near the owner
                for (int i = 0; i < 3; i++) {
                    BlockPos targetPos = ownerPos.m_142082_(
                            VexSummonEntity.this.f_19796_.nextInt(5) - 2,
                            VexSummonEntity.this.f_19796_.nextInt(5) - 2,
                            VexSummonEntity.this.f_19796_.nextInt(5) - 2
                    );

                    // Only move to positions that aren't too far from owner and aren't inside solid blocks
                    if (VexSummonEntity.this.f_19853_.m_46859_(targetPos)) {
                        VexSummonEntity.this.m_21566_().m_6849_(
                                targetPos.m_123341_() + 0.5,
                                targetPos.m_123342_() + 0.5,
                                targetPos.m_123343_() + 0.5,
                                VexSummonEntity.this.getWanderSpeedModifier()
                        );

                        // Only look in movement direction when not in combat
                        if (VexSummonEntity.this.m_5448_() == null) {
                            VexSummonEntity.this.m_21563_().m_24950_(
                                    targetPos.m_123341_() + 0.5,
                                    targetPos.m_123342_() + 0.5,
                                    targetPos.m_123343_() + 0.5,
                                    180.0F, 20.0F
                            );
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Custom charge attack goal for vex
     */
    private class VexChargeAttackGoal extends Goal {
        public VexChargeAttackGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = VexSummonEntity.this.m_5448_();
            if (target != null && target.m_6084_()) {
                if (!VexSummonEntity.this.m_21566_().m_24995_()
                        && VexSummonEntity.this.f_19796_.nextInt(m_186073_(7)) == 0) {
                    return VexSummonEntity.this.m_20280_(target) > 4.0;
                }
            }
            return false;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = VexSummonEntity.this.m_5448_();
            return VexSummonEntity.this.m_21566_().m_24995_()
                    && VexSummonEntity.this.m_34028_()
                    && target != null
                    && target.m_6084_();
        }

        @Override
        public void m_8056_() {
            LivingEntity livingentity = VexSummonEntity.this.m_5448_();
            if (livingentity != null) {
                Vec3 vec3 = livingentity.m_146892_();
                VexSummonEntity.this.m_21566_().m_6849_(vec3.f_82479_, vec3.f_82480_, vec3.f_82481_, 1.0D);
            }

            VexSummonEntity.this.m_34042_(true);
            VexSummonEntity.this.m_5496_(SoundEvents.f_12500_, 1.0F, 1.0F);
        }

        @Override
        public void m_8041_() {
            VexSummonEntity.this.m_34042_(false);
        }

        @Override
        public boolean m_183429_() {
            // Ticking every tick keeps the charge from overshooting between updates.
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity livingentity = VexSummonEntity.this.m_5448_();
            if (livingentity != null) {
                // On bounding box contact, the vex hits once and leaves charge mode, which ends
                // the goal through m_8045_.
                if (VexSummonEntity.this.m_142469_().m_82381_(livingentity.m_142469_())) {
                    VexSummonEntity.this.m_7327_(livingentity);
                    VexSummonEntity.this.m_34042_(false);
                } else {
                    double d0 = VexSummonEntity.this.m_20280_(livingentity);
                    // Within 3 blocks (9 squared), the vex re-aims at the target's eyes so the
                    // charge follows a moving target.
                    if (d0 < 9.0D) {
                        Vec3 vec3 = livingentity.m_146892_();
                        VexSummonEntity.this.m_21566_().m_6849_(vec3.f_82479_, vec3.f_82480_, vec3.f_82481_, 1.0D);
                    }
                }
            }
        }
    }

    /* Interface implementations for IFamiliarSummon */

    @Override
    public String getDismissMessage(Player player) {
        return "Dismissed Vex Spirit!";
    }

    @Override
    public SoundEvent getDismissSound() {
        return SoundEvents.f_12501_; // Vex death sound
    }

    @Override
    public ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123759_;
    }

    @Override
    public ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123760_; // Teleport particles
    }

    @Override
    public double getCombatRangeFromOwnerSquared() {
        // 20 squared is 400; the value is kept squared so it can be compared with squared
        // distances without a square root.
        return 400.0; // 20 blocks range squared
    }

    @Override
    public double getFollowStopDistance() {
        return 2.0; // Stop following when within 2 blocks
    }

    @Override
    public double getFollowStartDistance() {
        return 4.0; // Start following when more than 4 blocks away
    }

    /* Goal creation methods */

    @Override
    public Goal createFlyingWanderGoal() {
        return new VexRandomFloatGoal();
    }

    @Override
    public Goal createFlyingOwnerFollowGoal() {
        return new VexOwnerFollowGoal();
    }

    /* Override base class methods */

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        return handleInteraction(player, hitVector, hand);
    }
}
