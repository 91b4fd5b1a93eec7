// Stand-in for Minecraft (net.minecraft): charges a crossbow, holds it, and fires at the target.

package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedCrossbowAttackGoal<T extends Mob & RangedAttackMob & CrossbowAttackMob> extends Goal {
    private enum CrossbowState {
        UNCHARGED,
        CHARGING,
        CHARGED,
        READY_TO_ATTACK
    }

    /**
     * Fixed here; Minecraft reads the charge time from the held crossbow.
     */
    private static final int CHARGE_TICKS = 25;
    private final T mob;
    private CrossbowState crossbowState = CrossbowState.UNCHARGED;
    private final double speedModifier;
    private final float attackRadiusSqr;
    private int chargeTime;
    private int attackDelay;

    public RangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // No crossbow-in-hand check, unlike Minecraft.
        return this.mob.m_5448_() != null && this.mob.m_5448_().m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_() || !this.mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8041_() {
        this.mob.m_21561_(false);
        // Reads the target and drops it, so it stays set; Minecraft clears the target on stop.
        this.mob.m_5448_();
        if (this.crossbowState == CrossbowState.CHARGING) {
            this.mob.m_6136_(false);
        }
        this.crossbowState = CrossbowState.UNCHARGED;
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
        double distSqr = this.mob.m_20280_(target);
        if (distSqr > (double) this.attackRadiusSqr) {
            this.mob.m_21573_().m_5624_(target, this.speedModifier);
        } else {
            this.mob.m_21573_().m_26573_();
        }
        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        switch (this.crossbowState) {
            case UNCHARGED -> {
                this.crossbowState = CrossbowState.CHARGING;
                this.chargeTime = 0;
                this.mob.m_6136_(true);
            }
            case CHARGING -> {
                if (++this.chargeTime >= CHARGE_TICKS) {
                    this.mob.m_6136_(false);
                    this.crossbowState = CrossbowState.CHARGED;
                    this.attackDelay = 20 + this.mob.m_21187_().nextInt(20);
                }
            }
            case CHARGED -> {
                if (--this.attackDelay <= 0) {
                    this.crossbowState = CrossbowState.READY_TO_ATTACK;
                }
            }
            case READY_TO_ATTACK -> {
                // Fires without Minecraft's line-of-sight check.
                this.mob.m_6504_(target, 1.0F);
                this.crossbowState = CrossbowState.UNCHARGED;
            }
        }
    }
}
