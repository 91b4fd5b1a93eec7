// Stand-in for Forge (net.minecraftforge.registries): a registry of game objects by id.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getRegistryName();

    /** Registers {@code value} under {@code key}; a registry entry also gets it as its registry name. */
    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    boolean containsValue(V value);

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();

    Set<Map.Entry<ResourceLocation, V>> getEntries();
}
