// Stand-in for Minecraft (net.minecraft): random stroll that prefers land (there is no terrain here, so a plain stroll).

package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    protected final float f_25985_;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 0.001F);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier);
        this.f_25985_ = probability;
    }

    @Nullable
    @Override
    protected Vec3 m_7037_() {
        // probability is ignored in this stub, unlike Minecraft.
        return super.m_7037_();
    }
}
