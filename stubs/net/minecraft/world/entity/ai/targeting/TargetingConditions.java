// Stand-in for Minecraft (net.minecraft): tests whether one living entity may target another.

package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    /** The plain combat conditions. */
    public static final TargetingConditions f_26872_ = m_148352_();

    private final boolean isCombat;
    private double range = -1.0D;
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;
    @Nullable
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    /** forCombat */
    public static TargetingConditions m_148352_() {
        return new TargetingConditions(true);
    }

    /** forNonCombat */
    public static TargetingConditions m_148353_() {
        return new TargetingConditions(false);
    }

    /** range */
    public TargetingConditions m_26883_(double range) {
        this.range = range;
        return this;
    }

    /** ignoreLineOfSight */
    public TargetingConditions m_148355_() {
        this.checkLineOfSight = false;
        return this;
    }

    /** ignoreInvisibilityTesting */
    public TargetingConditions m_26893_() {
        this.testInvisible = false;
        return this;
    }

    /** selector */
    public TargetingConditions m_26888_(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    /**
     * test: the target is alive and not spectating, may be attacked (for combat), passes the
     * selector and is within range of the one looking (if there is one).
     */
    public boolean m_26885_(@Nullable LivingEntity looker, LivingEntity target) {
        if (looker == target || target == null) {
            return false;
        }
        if (!target.m_6084_() || target.m_5833_()) {
            return false;
        }
        if (this.selector != null && !this.selector.test(target)) {
            return false;
        }
        if (looker == null) {
            return true;
        }
        if (this.isCombat && (!looker.m_6779_(target) || looker.m_7307_(target))) {
            return false;
        }
        // Minecraft scales range by visibility percent, never below 2 blocks; here only
        // invisibility cuts it, to 0.7.
        if (this.range > 0.0D) {
            double max = this.range;
            if (this.testInvisible && target.m_20145_()) {
                max *= 0.7D;
            }
            if (looker.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) > max * max) {
                return false;
            }
        }
        // Line of sight is not checked here, unlike Minecraft.
        return true;
    }
}
