// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that flies. */
public abstract class FlyingMob extends Mob {
    /**
     * There is no flying travel or fall-damage override here. In Minecraft a flying mob never
     * takes fall damage.
     */
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
    }
}
