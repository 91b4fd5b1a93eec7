// Stand-in for Minecraft (net.minecraft): keeps a mob afloat in water or lava.

package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.material.Fluids;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.JUMP));
        mob.m_21573_().m_7008_(true);
    }

    @Override
    public boolean m_8036_() {
        return this.mob.m_20069_() || this.mob.f_19853_.m_6425_(this.mob.m_142538_()).m_192917_(Fluids.f_76195_);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /** tick: now and then pushes the mob up a little, as a jump in water does. */
    @Override
    public void m_8037_() {
        if (this.mob.m_21187_().nextFloat() < 0.8F) {
            // Adds upward speed directly; Minecraft's asks the jump control to jump.
            this.mob.m_20256_(this.mob.m_20184_().m_82520_(0.0D, 0.04D, 0.0D));
        }
    }
}
