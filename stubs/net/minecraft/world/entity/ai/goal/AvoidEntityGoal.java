// Stand-in for Minecraft (net.minecraft): runs away from the nearest entity of a class that comes close.

package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob f_25015_;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    @Nullable
    protected T f_25016_;
    protected final float f_25017_;
    protected final Class<T> f_25020_;
    protected final Predicate<LivingEntity> f_25021_;
    protected final Predicate<LivingEntity> f_25022_;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this(mob, avoidClass, e -> true, maxDist, walkSpeedModifier, sprintSpeedModifier, e -> true);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate, float maxDist,
                           double walkSpeedModifier, double sprintSpeedModifier, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.f_25015_ = mob;
        this.f_25020_ = avoidClass;
        this.f_25021_ = avoidPredicate;
        this.f_25017_ = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.f_25022_ = predicateOnAvoidEntity;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    /** canUse: an entity to avoid is within maxDist; picks a spot straight away from it. */
    @Override
    public boolean m_8036_() {
        this.f_25016_ = this.f_25015_.f_19853_.m_6443_(this.f_25020_,
                this.f_25015_.m_142469_().m_82377_(this.f_25017_, 3.0D, this.f_25017_),
                e -> e != this.f_25015_ && e.m_6084_() && !e.m_5833_() && this.f_25021_.test(e) && this.f_25022_.test(e))
                .stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(this.f_25015_)))
                .orElse(null);
        if (this.f_25016_ == null) {
            return false;
        }
        Vec3 away = new Vec3(this.f_25015_.m_20185_() - this.f_25016_.m_20185_(), 0.0D, this.f_25015_.m_20189_() - this.f_25016_.m_20189_());
        if (away.m_82556_() < 1.0E-7D) {
            away = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // Minecraft picks a random reachable spot away from the entity and starts moving only in
        // start. This stub always aims 8 blocks straight away at the same height and starts the
        // navigation here in canUse. A mob standing exactly on the entity flees toward +x.
        Vec3 dest = this.f_25015_.m_20182_().m_82549_(away.m_82541_().m_82490_(8.0D));
        return this.f_25015_.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, this.walkSpeedModifier);
    }

    @Override
    public boolean m_8045_() {
        return !this.f_25015_.m_21573_().m_26571_();
    }

    @Override
    public void m_8041_() {
        this.f_25016_ = null;
    }

    /** tick: runs faster while the avoided entity is within 7 blocks. */
    @Override
    public void m_8037_() {
        if (this.f_25016_ != null && this.f_25015_.m_20280_(this.f_25016_) < 49.0D) {
            this.f_25015_.m_21573_().m_26517_(this.sprintSpeedModifier);
        } else {
            this.f_25015_.m_21573_().m_26517_(this.walkSpeedModifier);
        }
    }
}
