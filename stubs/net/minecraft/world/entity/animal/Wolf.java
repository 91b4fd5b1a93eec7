// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    /** getBreedOffspring: a new Wolf of the same type. */
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        // Unlike Minecraft, the pup gets no owner and stays untamed, whatever the parents.
        return (AgeableMob) this.m_6095_().m_20615_(level);
    }

    private int remainingPersistentAngerTime;

    /** isAngry */
    public boolean m_21660_() {
        return this.remainingPersistentAngerTime > 0;
    }

    private DyeColor collarColor = DyeColor.RED;

    /** setCollarColor */
    public void m_30397_(DyeColor color) {
        this.collarColor = color;
    }

    /** getTailAngle: raised when angry, lower the more a tame wolf is hurt. */
    public float m_30427_() {
        if (this.m_21660_()) {
            return 1.5393804F;
        }
        if (this.m_21824_()) {
            return (0.55F - (this.m_21233_() - this.m_21223_()) * 0.02F) * (float) Math.PI;
        }
        return (float) Math.PI / 5.0F;
    }
}
