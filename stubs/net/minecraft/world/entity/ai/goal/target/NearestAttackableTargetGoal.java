// Stand-in for Minecraft (net.minecraft): targets the nearest entity of a class that passes the conditions.

package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    @Nullable
    protected LivingEntity f_26050_;
    protected TargetingConditions f_26051_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, mustSee, false);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, boolean mustReach) {
        this(mob, targetType, 10, mustSee, mustReach, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.f_26048_ = targetType;
        // Kept as given; Minecraft halves it, rounding up, with reducedTickDelay.
        this.f_26049_ = randomInterval;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        // The range is the follow distance, read each time a target is looked for.
        this.f_26051_ = TargetingConditions.m_148352_().m_26888_(selector);
    }

    /** canUse: now and then (1 in randomInterval), looks for a target. */
    @Override
    public boolean m_8036_() {
        if (this.f_26049_ > 0 && this.f_26135_.m_21187_().nextInt(this.f_26049_) != 0) {
            return false;
        }
        this.m_26073_();
        return this.f_26050_ != null;
    }

    /** getTargetSearchArea */
    protected AABB m_7255_(double distance) {
        return this.f_26135_.m_142469_().m_82377_(distance, 4.0D, distance);
    }

    /** findTarget: the nearest matching entity around the mob. */
    protected void m_26073_() {
        this.f_26051_.m_26883_(this.m_7623_());
        List<T> found = this.f_26135_.f_19853_.m_6443_(this.f_26048_, this.m_7255_(this.m_7623_()),
                e -> e != this.f_26135_ && this.f_26051_.m_26885_(this.f_26135_, e));
        // Ranks by distance from the mob's position; Minecraft measures from its eye height.
        this.f_26050_ = found.stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(this.f_26135_)))
                .orElse(null);
    }

    @Override
    public void m_8056_() {
        this.f_26135_.m_6710_(this.f_26050_);
        super.m_8056_();
    }
}
