// Stand-in for Forge (net.minecraftforge.fml.javafmlmod): the loading context of the mod being constructed.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static volatile FMLJavaModLoadingContext current;

    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    /** Host hook: makes the context of {@code modId} with its bus current (before constructing the mod). */
    public static FMLJavaModLoadingContext begin(String modId, IEventBus modBus) {
        FMLJavaModLoadingContext ctx = new FMLJavaModLoadingContext(modBus);
        current = ctx;
        return ctx;
    }

    public static FMLJavaModLoadingContext get() {
        FMLJavaModLoadingContext ctx = current;
        if (ctx == null) {
            throw new IllegalStateException("No mod is being loaded: FMLJavaModLoadingContext.begin was not called");
        }
        return ctx;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
