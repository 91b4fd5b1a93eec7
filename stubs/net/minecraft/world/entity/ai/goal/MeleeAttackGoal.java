// Stand-in for Minecraft (net.minecraft): walks to the mob's target and hits it when in reach.

package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;
    private final int attackInterval = 20;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Starts whenever the target is alive, unlike Minecraft, which also waits out a check cooldown
     * and needs a path to the target or reach.
     */
    @Override
    public boolean m_8036_() {
        LivingEntity target = this.f_25540_.m_5448_();
        return target != null && target.m_6084_();
    }

    /**
     * Stops only for a dead or spectator target; Minecraft also stops for creative players and
     * outside the mob's home area.
     */
    @Override
    public boolean m_8045_() {
        LivingEntity target = this.f_25540_.m_5448_();
        if (target == null || !target.m_6084_()) {
            return false;
        }
        return !target.m_5833_();
    }

    @Override
    public void m_8056_() {
        LivingEntity target = this.f_25540_.m_5448_();
        if (target != null) {
            this.f_25540_.m_21573_().m_5624_(target, this.speedModifier);
        }
        this.f_25540_.m_21561_(true);
        this.ticksUntilNextPathRecalculation = 0;
        this.ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_() {
        this.f_25540_.m_21561_(false);
        this.f_25540_.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = this.f_25540_.m_5448_();
        if (target == null) {
            return;
        }
        this.f_25540_.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distSqr = this.f_25540_.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        this.ticksUntilNextPathRecalculation = Math.max(this.ticksUntilNextPathRecalculation - 1, 0);
        if (this.ticksUntilNextPathRecalculation <= 0) {
            this.ticksUntilNextPathRecalculation = 4 + this.f_25540_.m_21187_().nextInt(7);
            this.f_25540_.m_21573_().m_5624_(target, this.speedModifier);
        }
        this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
        this.m_6739_(target, distSqr);
    }

    /** checkAndPerformAttack: hits the target when in reach and the cooldown is over. */
    protected void m_6739_(LivingEntity target, double distSqr) {
        // Hits without first swinging the main hand, as Minecraft does.
        if (distSqr <= this.m_6639_(target) && this.m_25564_()) {
            this.m_25563_();
            this.f_25540_.m_7327_(target);
        }
    }

    /** resetAttackCooldown */
    protected void m_25563_() {
        this.ticksUntilNextAttack = this.m_183277_(this.attackInterval);
    }

    /** isTimeToAttack: the cooldown is over. */
    protected boolean m_25564_() {
        return this.ticksUntilNextAttack <= 0;
    }

    /** getAttackReachSqr: twice the mob's width, squared, plus the target's width. */
    protected double m_6639_(LivingEntity target) {
        return (double) (this.f_25540_.m_20205_() * 2.0F * this.f_25540_.m_20205_() * 2.0F + target.m_20205_());
    }
}
