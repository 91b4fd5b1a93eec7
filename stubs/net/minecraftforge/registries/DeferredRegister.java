// Stand-in for Forge (net.minecraftforge.registries): collects suppliers and registers them when its registry's event runs.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Queues name and supplier pairs and, when the event for its own registry arrives, builds each
 * value in queue order, registers it and fills its handle; unlike Forge's class, this stub offers
 * no getEntries view and cannot create a new registry.
 */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;
    private boolean registeredOnBus;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /** Adds an entry named {@code modid:name}; its handle is filled when the registry event runs. */
    @SuppressWarnings("unchecked")
    public synchronized <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegistryEvent.Register has been fired.");
        }
        ResourceLocation key = new ResourceLocation(modid, name);
        RegistryObject<I> ro = new RegistryObject<>(key);
        for (RegistryObject<T> existing : entries.keySet()) {
            if (existing.getId().equals(key)) {
                throw new IllegalArgumentException("Duplicate registration " + name);
            }
        }
        entries.put((RegistryObject<T>) ro, sup);
        return ro;
    }

    /** Listens on the mod bus for its registry's {@link RegistryEvent.Register}. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void register(IEventBus bus) {
        if (registeredOnBus) {
            throw new IllegalStateException("DeferredRegister of " + modid + " for " + registry.getRegistryName() + " was registered twice");
        }
        registeredOnBus = true;
        bus.addListener(EventPriority.NORMAL, false, RegistryEvent.Register.class, event -> addEntries(event));
    }

    private synchronized void addEntries(RegistryEvent.Register<?> event) {
        if (event.getRegistry() != registry) {
            return;
        }
        seenRegisterEvent = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) {
                throw new NullPointerException("Supplier for " + e.getKey().getId() + " returned null");
            }
            registry.register(e.getKey().getId(), value);
            e.getKey().fill(value);
        }
    }
}
