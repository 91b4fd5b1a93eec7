// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    private boolean sheared;

    /** isSheared */
    public boolean m_29875_() {
        return this.sheared;
    }

    /** readyForShearing: alive, grown and woolly. */
    public boolean m_6220_() {
        return this.m_6084_() && !this.m_29875_() && !this.m_6162_();
    }

    /** getBreedOffspring: a new Sheep of the same type. */
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        // Minecraft also sets the lamb's wool colour from parents.
        return (AgeableMob) this.m_6095_().m_20615_(level);
    }
}
