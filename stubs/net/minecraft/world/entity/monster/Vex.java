// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Vex extends Monster {

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
    }

    private boolean charging;

    /** isCharging */
    public boolean m_34028_() {
        return this.charging;
    }

    /** setIsCharging */
    public void m_34042_(boolean charging) {
        this.charging = charging;
    }
}
