// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements Enemy {

    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
    }

    /** getBrain */
    @SuppressWarnings("unchecked")
    @Override
    public Brain<Hoglin> m_6274_() {
        return (Brain<Hoglin>) super.m_6274_();
    }

    /** getBreedOffspring: a new Hoglin of the same type. */
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return (AgeableMob) this.m_6095_().m_20615_(level);
    }

    private boolean immuneToZombification;

    /** setImmuneToZombification */
    public void m_34564_(boolean immune) {
        this.immuneToZombification = immune;
    }

    /** isConverting: turning into a zoglin (outside the nether, after a while); never here. */
    public boolean m_34554_() {
        // The immunity set by m_34564_ is never read; conversion stays off regardless.
        return false;
    }
}
