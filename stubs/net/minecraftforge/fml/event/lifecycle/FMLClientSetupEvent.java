// Stand-in for Forge (net.minecraftforge.fml.event.lifecycle): client setup, posted on each mod bus by the host.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
