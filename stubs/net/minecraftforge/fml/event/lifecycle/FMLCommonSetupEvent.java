// Stand-in for Forge (net.minecraftforge.fml.event.lifecycle): common setup, posted on each mod bus by the host.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
