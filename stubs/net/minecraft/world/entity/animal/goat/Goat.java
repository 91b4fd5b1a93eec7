// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal.goat;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Goat extends Animal {

    public Goat(EntityType<? extends Goat> type, Level level) {
        super(type, level);
    }

    /** getBrain */
    @SuppressWarnings("unchecked")
    @Override
    public Brain<Goat> m_6274_() {
        return (Brain<Goat>) super.m_6274_();
    }

    /** getBreedOffspring: a new Goat of the same type. */
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        // Unlike Minecraft, kids never get the screaming trait.
        return (AgeableMob) this.m_6095_().m_20615_(level);
    }
}
