// Stand-in for Forge (net.minecraftforge.event.entity.living): posted when two mobs breed; cancel prevents it.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class BabyEntitySpawnEvent extends Event {
    private final Player causedByPlayer;
    private final AgeableMob child;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, AgeableMob proposedChild) {
        this.causedByPlayer = whoBred(parentA, parentB);
        this.child = proposedChild;
    }

    /** The player who made either parent fall in love, if any. */
    private static Player whoBred(Mob a, Mob b) {
        Player p = a instanceof Animal animal ? animal.m_27592_() : null;
        if (p == null && b instanceof Animal animal) {
            p = animal.m_27592_();
        }
        return p;
    }

    public Player getCausedByPlayer() {
        return causedByPlayer;
    }

    public AgeableMob getChild() {
        return child;
    }
}
