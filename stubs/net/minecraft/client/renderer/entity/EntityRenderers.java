// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): keeps entity type -> renderer provider and builds renderers from it.
package net.minecraft.client.renderer.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderers {
    /**
     * Starts empty in this stub, while Minecraft's map gets every vanilla type's renderer when the
     * class loads.
     */
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    /** register: a later registration for the same type replaces the earlier one. */
    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Host hook: a new renderer for the type, built with the client's context; null when no provider was registered. */
    public static <T extends Entity> EntityRenderer<T> create(EntityType<T> type) {
        return create(type, Minecraft.m_91087_().m_91290_().context());
    }

    /** Host hook: a new renderer for the type, built with the given context; null when no provider was registered. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRenderer<T> create(EntityType<T> type, EntityRendererProvider.Context context) {
        EntityRendererProvider<T> provider = (EntityRendererProvider<T>) PROVIDERS.get(type);
        if (provider == null) {
            return null;
        }
        return provider.m_174009_(context);
    }

    public static boolean hasProvider(EntityType<?> type) {
        return PROVIDERS.containsKey(type);
    }

    /** The registered providers, by type, in registration order. */
    public static Map<EntityType<?>, EntityRendererProvider<?>> providers() {
        return Collections.unmodifiableMap(PROVIDERS);
    }
}
