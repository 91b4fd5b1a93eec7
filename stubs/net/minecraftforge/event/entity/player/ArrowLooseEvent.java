// Stand-in for Forge (net.minecraftforge.event.entity.player): posted when a player releases a drawn bow; cancel keeps the arrow.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ArrowLooseEvent extends PlayerEvent {
    public ArrowLooseEvent(Player player) {
        super(player);
    }
}
