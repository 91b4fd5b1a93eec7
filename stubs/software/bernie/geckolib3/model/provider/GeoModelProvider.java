// Stand-in for GeckoLib 3 (software.bernie.geckolib3.model.provider): names a model's geometry and texture and hands out built models.
package software.bernie.geckolib3.model.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib3.geo.render.built.GeoModel;

/**
 * Names the geometry and texture of an object and hands out the built model for a geometry
 * location. Built models are kept in one cache shared by all providers, keyed by location, like
 * the library's model cache; since files are not read, each starts without bones (see
 * {@link GeoModel}).
 */
public abstract class GeoModelProvider<T> {
    private static final Map<ResourceLocation, GeoModel> MODEL_CACHE = new ConcurrentHashMap<>();

    public GeoModel getModel(ResourceLocation location) {
        return MODEL_CACHE.computeIfAbsent(location, key -> new GeoModel());
    }

    public abstract ResourceLocation getModelLocation(T object);

    public abstract ResourceLocation getTextureLocation(T object);
}
