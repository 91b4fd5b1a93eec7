// Stand-in for Forge (net.minecraftforge.registries): base of registrable game objects (blocks, items, effects...), keeps the registry name.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public abstract class ForgeRegistryEntry<V> implements IForgeRegistryEntry<V> {
    private ResourceLocation registryName;

    @SuppressWarnings("unchecked")
    @Override
    public final V setRegistryName(ResourceLocation name) {
        if (registryName != null && !registryName.equals(name)) {
            throw new IllegalStateException("Attempted to set registry name with existing registry name! New: " + name + " Old: " + registryName);
        }
        this.registryName = name;
        return (V) this;
    }

    public final V setRegistryName(String name) {
        int colon = name.indexOf(':');
        // Without a colon this stub always uses the minecraft namespace; Forge uses the active
        // mod's namespace.
        return setRegistryName(colon < 0 ? new ResourceLocation("minecraft", name)
                : new ResourceLocation(name.substring(0, colon), name.substring(colon + 1)));
    }

    @Override
    public final ResourceLocation getRegistryName() {
        return registryName;
    }
}
