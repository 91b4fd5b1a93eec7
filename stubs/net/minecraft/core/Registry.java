// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A plain registry: values by name, in registration order. */
public class Registry<T> implements Iterable<T> {
    /** DIMENSION_REGISTRY */
    public static final ResourceKey<Registry<Level>> f_122819_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));

    private final ResourceLocation name;
    private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public Registry(ResourceLocation name) {
        this.name = name;
    }

    /** register */
    public static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        registry.byName.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    /** register by string id */
    public static <V, T extends V> T m_122961_(Registry<V> registry, String id, T value) {
        return m_122965_(registry, new ResourceLocation(id), value);
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    /** get */
    public T m_7745_(ResourceLocation id) {
        return byName.get(id);
    }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) {
        return byName.containsKey(id);
    }

    /** keySet */
    public java.util.Set<ResourceLocation> m_6566_() {
        return byName.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byName.values().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
