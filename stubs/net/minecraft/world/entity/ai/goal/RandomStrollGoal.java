// Stand-in for Minecraft (net.minecraft): now and then walks to a random nearby spot.

package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    protected double f_25726_;
    protected double f_25727_;
    protected double f_25728_;
    protected final double f_25729_;
    protected int f_25730_;
    protected boolean f_25731_;
    private final boolean checkNoActionTime;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this(mob, speedModifier, interval, true);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval, boolean checkNoActionTime) {
        this.f_25725_ = mob;
        this.f_25729_ = speedModifier;
        this.f_25730_ = interval;
        this.checkNoActionTime = checkNoActionTime;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (this.f_25725_.m_20160_()) {
            return false;
        }
        // checkNoActionTime is never read here; when it is set in Minecraft, the goal also refuses
        // to start once the mob has been idle for 100 ticks or more.
        if (!this.f_25731_ && this.f_25725_.m_21187_().nextInt(Math.max(this.f_25730_, 1)) != 0) {
            return false;
        }
        Vec3 pos = this.m_7037_();
        if (pos == null) {
            return false;
        }
        this.f_25726_ = pos.f_82479_;
        this.f_25727_ = pos.f_82480_;
        this.f_25728_ = pos.f_82481_;
        this.f_25731_ = false;
        return true;
    }

    /** getPosition: a random spot up to 10 blocks away, same height (no terrain here). */
    @Nullable
    protected Vec3 m_7037_() {
        // This stub never returns null, unlike Minecraft's terrain search, which may find no spot.
        double angle = this.f_25725_.m_21187_().nextDouble() * Math.PI * 2D;
        double dist = 1.0D + this.f_25725_.m_21187_().nextDouble() * 9.0D;
        return new Vec3(this.f_25725_.m_20185_() + Math.cos(angle) * dist, this.f_25725_.m_20186_(),
                this.f_25725_.m_20189_() + Math.sin(angle) * dist);
    }

    @Override
    public boolean m_8045_() {
        return !this.f_25725_.m_21573_().m_26571_() && !this.f_25725_.m_20160_();
    }

    @Override
    public void m_8056_() {
        this.f_25725_.m_21573_().m_26519_(this.f_25726_, this.f_25727_, this.f_25728_, this.f_25729_);
    }

    @Override
    public void m_8041_() {
        this.f_25725_.m_21573_().m_26573_();
        super.m_8041_();
    }
}
