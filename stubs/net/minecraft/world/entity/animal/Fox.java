// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Fox extends Animal {

    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }

    /** getBreedOffspring: a new Fox of the same type. */
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        // Minecraft also sets the kit's fox type.
        return (AgeableMob) this.m_6095_().m_20615_(level);
    }
}
