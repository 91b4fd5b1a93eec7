// Stand-in for GeckoLib 3 (software.bernie.geckolib3.model.provider): names a model's geometry and texture and hands out built models.
package software.bernie.geckolib3.model.provider;

import java.util.ArrayList;
import java.util.List;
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

    public double seekTime;
    public double lastGameTickTime;
    public boolean shouldCrashOnMissing = false;

    private final List<ResourceLocation> requestedModels = new ArrayList<>();

    public GeoModel getModel(ResourceLocation location) {
        this.requestedModels.add(location);
        return MODEL_CACHE.computeIfAbsent(location, key -> new GeoModel());
    }

    public abstract ResourceLocation getModelLocation(T object);

    public abstract ResourceLocation getTextureLocation(T object);

    /** Host hook: the model locations asked of this provider, in order. */
    public List<ResourceLocation> getRequestedModels() {
        return this.requestedModels;
    }

    /** Host hook: the shared model cache, by geometry location. */
    public static Map<ResourceLocation, GeoModel> getModelCache() {
        return MODEL_CACHE;
    }
}
