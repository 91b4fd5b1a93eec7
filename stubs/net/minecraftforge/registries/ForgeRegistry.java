// Stand-in for Forge (net.minecraftforge.registries): plain in-memory registry, insertion ordered.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only two maps, key to value in insertion order and value to key by identity; Forge's
 * registry also gives each entry a numeric id and can be locked against further registration,
 * which this stub never does.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException("Can't register a null key or value in " + name);
        }
        V old = byKey.get(key);
        if (old != null && old != value) {
            throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
        }
        ResourceLocation oldKey = byValue.get(value);
        if (oldKey != null && !oldKey.equals(key)) {
            throw new IllegalStateException("The object " + value + " is already registered in " + name + " as " + oldKey);
        }
        if (value instanceof IForgeRegistryEntry entry && entry.getRegistryName() == null) {
            entry.setRegistryName(key);
        }
        byKey.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    @Override
    public synchronized boolean containsValue(V value) {
        return byValue.containsKey(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return byKey.get(key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byKey.keySet()));
    }

    @Override
    public synchronized Set<Map.Entry<ResourceLocation, V>> getEntries() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(
                new LinkedHashMap<>(byKey).entrySet()));
    }

    @Override
    public String toString() {
        return "Registry[" + name + ", " + byKey.size() + " entries]";
    }
}
