// Stand-in for Minecraft (net.minecraft): targets whoever last hurt the mob, optionally alerting its kind.

package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.m_148352_().m_148355_().m_26893_();
    private boolean alertSameType;
    private int timestamp;
    private final Class<?>[] toIgnoreDamage;
    private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    /** canUse: hurt since this goal last looked, by something it may attack. */
    @Override
    public boolean m_8036_() {
        int hurtAt = this.f_26135_.m_21213_();
        LivingEntity attacker = this.f_26135_.m_142581_();
        if (hurtAt == this.timestamp || attacker == null) {
            return false;
        }
        // Lacks Minecraft's check that refuses a player attacker under the universalAnger game
        // rule.
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        return this.m_26150_(attacker, HURT_BY_TARGETING);
    }

    /** setAlertOthers */
    public HurtByTargetGoal m_26044_(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void m_8056_() {
        this.f_26135_.m_6710_(this.f_26135_.m_142581_());
        this.f_26137_ = this.f_26135_.m_5448_();
        this.timestamp = this.f_26135_.m_21213_();
        this.f_26138_ = 300;
        if (this.alertSameType) {
            this.m_26047_();
        }
        super.m_8056_();
    }

    /** alertOthers: mobs of the same class nearby without a target take the attacker too. */
    protected void m_26047_() {
        double range = this.m_7623_();
        AABB box = new AABB(this.f_26135_.m_20185_(), this.f_26135_.m_20186_(), this.f_26135_.m_20189_(),
                this.f_26135_.m_20185_() + 1.0D, this.f_26135_.m_20186_() + 1.0D, this.f_26135_.m_20189_() + 1.0D)
                .m_82377_(range, 10.0D, range);
        // Keeps spectators, which Minecraft filters out here.
        List<? extends Mob> others = this.f_26135_.f_19853_.m_6443_(this.f_26135_.getClass(), box, e -> true);
        LivingEntity attacker = this.f_26135_.m_142581_();
        for (Mob other : others) {
            // Lacks Minecraft's rule that a tamed mob alerts only mobs with the same owner.
            if (other == this.f_26135_ || other.m_5448_() != null || attacker == null || other.m_7307_(attacker)) {
                continue;
            }
            boolean ignored = false;
            if (this.toIgnoreAlert != null) {
                for (Class<?> c : this.toIgnoreAlert) {
                    if (other.getClass() == c) {
                        ignored = true;
                    }
                }
            }
            if (!ignored) {
                this.m_5766_(other, attacker);
            }
        }
    }

    /** alertOther */
    protected void m_5766_(Mob other, LivingEntity target) {
        other.m_6710_(target);
    }
}
