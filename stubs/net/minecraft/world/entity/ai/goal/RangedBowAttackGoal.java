// Stand-in for Minecraft (net.minecraft): draws the bow in hand at the target and looses when drawn (no item-use animation).

package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;

public class RangedBowAttackGoal<T extends Mob & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;
    private int drawTime = -1;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /** canUse: a living target, and a bow in hand to draw. */
    @Override
    public boolean m_8036_() {
        return this.mob.m_5448_() != null && this.mob.m_5448_().m_6084_() && this.isHoldingBow();
    }

    @Override
    public boolean m_8045_() {
        return (this.m_8036_() || !this.mob.m_21573_().m_26571_()) && this.isHoldingBow();
    }

    private boolean isHoldingBow() {
        return this.mob.m_21093_(stack -> stack.m_41720_() instanceof BowItem);
    }

    @Override
    public void m_8056_() {
        this.mob.m_21561_(true);
    }

    @Override
    public void m_8041_() {
        this.mob.m_21561_(false);
        this.drawTime = -1;
        this.attackTime = -1;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = this.mob.m_5448_();
        if (target == null) {
            return;
        }
        double distSqr = this.mob.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        // Stops by distance alone; Minecraft keeps walking until the target has been seen for 20
        // ticks, then strafes, which this stub never does.
        if (distSqr <= (double) this.attackRadiusSqr) {
            this.mob.m_21573_().m_26573_();
        } else {
            this.mob.m_21573_().m_5624_(target, this.speedModifier);
        }
        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (this.drawTime >= 0) {
            ++this.drawTime;
            if (this.drawTime >= 20) {
                this.mob.m_6504_(target, BowItem.m_40661_(this.drawTime));
                this.drawTime = -1;
                this.attackTime = this.attackIntervalMin;
            }
        } else if (--this.attackTime <= 0 && distSqr <= (double) this.attackRadiusSqr) {
            this.drawTime = 0;
        }
    }
}
