// Stand-in for Forge (net.minecraftforge.event.world): level load/unload events.
package net.minecraftforge.event.world;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class WorldEvent extends Event {
    private final LevelAccessor world;

    public WorldEvent(LevelAccessor world) {
        this.world = world;
    }

    public LevelAccessor getWorld() {
        return world;
    }

    /** Posted when a level is unloaded (server stop). */
    public static class Unload extends WorldEvent {
        public Unload(LevelAccessor world) {
            super(world);
        }
    }
}
