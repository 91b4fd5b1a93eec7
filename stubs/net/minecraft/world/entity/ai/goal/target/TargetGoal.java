// Stand-in for Minecraft (net.minecraft): base of the goals that pick a mob's target.

package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean f_26136_;
    @Nullable
    protected LivingEntity f_26137_;
    protected int f_26138_ = 60;
    private final boolean mustReach;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.f_26135_ = mob;
        this.f_26136_ = mustSee;
        this.mustReach = mustReach;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    /** canContinueToUse: the target lives, may be attacked and is within follow range. */
    @Override
    public boolean m_8045_() {
        LivingEntity target = this.f_26135_.m_5448_();
        if (target == null) {
            target = this.f_26137_;
        }
        if (target == null || !target.m_6084_() || !this.f_26135_.m_6779_(target)) {
            return false;
        }
        if (this.f_26135_.m_7307_(target)) {
            return false;
        }
        // Never drops an unseen target; with mustSee, Minecraft gives up after f_26138_ ticks out
        // of sight.
        double range = this.m_7623_();
        if (this.f_26135_.m_20280_(target) > range * range) {
            return false;
        }
        this.f_26135_.m_6710_(target);
        return true;
    }

    /** getFollowDistance */
    protected double m_7623_() {
        return this.f_26135_.m_21133_(Attributes.f_22277_);
    }

    @Override
    public void m_8056_() {
    }

    @Override
    public void m_8041_() {
        this.f_26135_.m_6710_(null);
        this.f_26137_ = null;
    }

    /** canAttack(target, conditions) */
    protected boolean m_26150_(@Nullable LivingEntity target, TargetingConditions conditions) {
        // Minecraft also requires the home restriction and, with mustReach, a path.
        return target != null && conditions.m_26885_(this.f_26135_, target);
    }
}
