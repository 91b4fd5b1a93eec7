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

    @Override
    public Iterator<T> iterator() {
        return byName.values().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
