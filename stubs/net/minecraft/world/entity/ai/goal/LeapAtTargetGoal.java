// Stand-in for Minecraft (net.minecraft): leaps at a target that is a few blocks away.

package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private LivingEntity target;
    private final float yd;

    public LeapAtTargetGoal(Mob mob, float yd) {
        this.mob = mob;
        this.yd = yd;
        this.m_7021_(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
    }

    /** canUse: on the ground, target between 2 and 4 blocks away, 1 in 5. */
    @Override
    public boolean m_8036_() {
        if (this.mob.m_20160_()) {
            return false;
        }
        this.target = this.mob.m_5448_();
        if (this.target == null) {
            return false;
        }
        double distSqr = this.mob.m_20280_(this.target);
        if (distSqr < 4.0D || distSqr > 16.0D || !this.mob.m_20096_()) {
            return false;
        }
        // Minecraft draws from reducedTickDelay(5), about 1 in 3 ticks; this stub uses a flat 1 in
        // 5.
        return this.mob.m_21187_().nextInt(5) == 0;
    }

    @Override
    public boolean m_8045_() {
        return !this.mob.m_20096_();
    }

    @Override
    public void m_8056_() {
        Vec3 motion = this.mob.m_20184_();
        Vec3 toTarget = new Vec3(this.target.m_20185_() - this.mob.m_20185_(), 0.0D, this.target.m_20189_() - this.mob.m_20189_());
        if (toTarget.m_82556_() > 1.0E-7D) {
            toTarget = toTarget.m_82541_().m_82490_(0.4D).m_82549_(motion.m_82490_(0.2D));
        }
        this.mob.m_20334_(toTarget.f_82479_, this.yd, toTarget.f_82481_);
    }
}
