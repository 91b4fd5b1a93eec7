// Stand-in for Forge (net.minecraftforge.registries): a handle to a registry entry, filled when the registry event runs.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * The value is set by fill; Forge's handle reads it from its registry by id.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private volatile T value;

    RegistryObject(ResourceLocation name) {
        this.name = name;
    }

    void fill(T v) {
        this.value = v;
    }

    @Override
    public T get() {
        T v = value;
        if (v == null) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        return v;
    }

    public boolean isPresent() {
        return value != null;
    }

    public ResourceLocation getId() {
        return name;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + (value != null ? "" : ", not filled") + "]";
    }
}
