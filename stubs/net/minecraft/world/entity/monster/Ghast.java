// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.level.Level;

public class Ghast extends FlyingMob implements Enemy {

    public Ghast(EntityType<? extends Ghast> type, Level level) {
        super(type, level);
    }

    private boolean charging;

    /** isCharging: about to spit a fireball (shown by the face). */
    public boolean m_32756_() {
        return this.charging;
    }

    /** setCharging */
    public void m_32758_(boolean charging) {
        this.charging = charging;
    }
}
