// Stand-in for Forge (net.minecraftforge.common): holds the global game event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The bus for game events (ticks, hurt, login...), as opposed to each mod's own loading bus. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
