// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    private int size = 1;

    /** getSize */
    public int m_33632_() {
        return this.size;
    }

    /** setSize: bigger slimes have more health (size squared) and hit harder; resetHealth fills it up. */
    public void m_7839_(int size, boolean resetHealth) {
        // Unlike Minecraft, setting the size changes neither the hitbox nor the experience reward
        // here.
        int clamped = Math.max(1, Math.min(size, 127));
        this.size = clamped;
        this.setBase(Attributes.f_22276_, (double) (clamped * clamped));
        this.setBase(Attributes.f_22279_, (double) (0.2F + 0.1F * (float) clamped));
        this.setBase(Attributes.f_22281_, (double) clamped);
        if (resetHealth) {
            this.m_21153_(this.m_21233_());
        }
    }

    private void setBase(Attribute attribute, double value) {
        AttributeInstance instance = this.m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(value);
        }
    }

    /** squish: how squashed the slime is now. */
    public float f_33584_;
    /** oSquish: the squish of the previous tick. */
    public float f_33585_;
    /** targetSquish */
    public float f_33586_;

    /** Eases the squish toward its target each tick (the jump landing sets the target). */
    @Override
    public void m_8119_() {
        this.f_33584_ += (this.f_33586_ - this.f_33584_) * 0.5F;
        this.f_33585_ = this.f_33584_;
        super.m_8119_();
        this.f_33586_ *= 0.6F;
    }
}
