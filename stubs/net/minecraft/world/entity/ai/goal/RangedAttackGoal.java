// Stand-in for Minecraft (net.minecraft): keeps in range of the target and fires at it at intervals.

package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob rangedAttackMob;
    @Nullable
    private LivingEntity target;
    private int attackTime = -1;
    private final double speedModifier;
    private int seeTime;
    private final int attackIntervalMin;
    private final int attackIntervalMax;
    private final float attackRadius;
    private final float attackRadiusSqr;

    public RangedAttackGoal(RangedAttackMob mob, double speedModifier, int attackInterval, float attackRadius) {
        this(mob, speedModifier, attackInterval, attackInterval, attackRadius);
    }

    public RangedAttackGoal(RangedAttackMob mob, double speedModifier, int attackIntervalMin, int attackIntervalMax, float attackRadius) {
        if (!(mob instanceof LivingEntity)) {
            throw new IllegalArgumentException("ArrowAttackGoal requires Mob implements RangedAttackMob");
        }
        this.rangedAttackMob = mob;
        this.mob = (Mob) mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackIntervalMax = attackIntervalMax;
        this.attackRadius = attackRadius;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity found = this.mob.m_5448_();
        if (found != null && found.m_6084_()) {
            this.target = found;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_() || (this.target != null && this.target.m_6084_() && !this.mob.m_21573_().m_26571_());
    }

    @Override
    public void m_8041_() {
        this.target = null;
        this.seeTime = 0;
        this.attackTime = -1;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /** tick: walks up to the attack radius, stops there, and fires when its timer runs out. */
    @Override
    public void m_8037_() {
        if (this.target == null) {
            return;
        }
        double distSqr = this.mob.m_20275_(this.target.m_20185_(), this.target.m_20186_(), this.target.m_20189_());
        // Counts up every tick with no line-of-sight check, unlike Minecraft, which resets seeTime
        // to 0 while the mob cannot see the target; here the mob halts at the radius after 5 ticks
        // even when it cannot see.
        ++this.seeTime;
        if (distSqr <= (double) this.attackRadiusSqr && this.seeTime >= 5) {
            this.mob.m_21573_().m_26573_();
        } else {
            this.mob.m_21573_().m_5624_(this.target, this.speedModifier);
        }
        this.mob.m_21563_().m_24960_(this.target, 30.0F, 30.0F);
        if (--this.attackTime == 0) {
            // Holds fire while the target is beyond the radius and retries next tick; Minecraft
            // checks no distance here and instead holds fire while the mob has no line of sight.
            if (distSqr > (double) this.attackRadiusSqr) {
                this.attackTime = 1;
                return;
            }
            float distFactor = (float) Math.sqrt(distSqr) / this.attackRadius;
            float power = Math.max(0.1F, Math.min(1.0F, distFactor));
            this.rangedAttackMob.m_6504_(this.target, power);
            this.attackTime = (int) Math.floor(distFactor * (float) (this.attackIntervalMax - this.attackIntervalMin) + (float) this.attackIntervalMin);
        } else if (this.attackTime < 0) {
            float distFactor = (float) Math.sqrt(distSqr) / this.attackRadius;
            this.attackTime = (int) Math.floor(distFactor * (float) (this.attackIntervalMax - this.attackIntervalMin) + (float) this.attackIntervalMin);
        }
    }
}
