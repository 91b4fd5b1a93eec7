// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Donkey extends AbstractChestedHorse {

    public Donkey(EntityType<? extends Donkey> type, Level level) {
        super(type, level);
    }
}
