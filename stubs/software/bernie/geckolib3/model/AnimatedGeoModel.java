// Stand-in for GeckoLib 3 (software.bernie.geckolib3.model): a model whose animatable's controllers run once per frame; no keyframes applied.
package software.bernie.geckolib3.model;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.IAnimatableModel;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.model.provider.GeoModelProvider;
import software.bernie.geckolib3.model.provider.IAnimatableModelProvider;

/**
 * A GeckoLib model: names the geometry, texture and animation file of an animatable, and each
 * frame runs the animatable's controllers ({@link #setLivingAnimations}). Animation files are not
 * read, so the controllers choose animations but no bone is moved by keyframes.
 */
public abstract class AnimatedGeoModel<T extends IAnimatable> extends GeoModelProvider<T>
        implements IAnimatableModel<T>, IAnimatableModelProvider<T> {

    private ResourceLocation lastAnimationFileLocation;
    private int animationFrames;

    protected AnimatedGeoModel() {
    }

    /**
     * Runs one animation frame of the instance {@code uniqueID} of {@code entity}: advances its
     * animation clock (the entity's tick count plus the partial tick, or one tick per frame for a
     * non-entity) and hands each of its controllers the event.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setLivingAnimations(T entity, Integer uniqueID, AnimationEvent customPredicate) {
        this.lastAnimationFileLocation = getAnimationFileLocation(entity);
        AnimationData data = entity.getFactory().getOrCreateAnimationData(uniqueID);
        float partialTick = customPredicate == null ? 0.0F : customPredicate.getPartialTick();
        // A non-entity advances one tick per call of this model, across all instances; GeckoLib
        // reads real time there instead.
        double now = entity instanceof Entity e ? e.f_19797_ + partialTick : this.animationFrames;
        if (data.startTick < 0) {
            data.startTick = now;
        }
        data.tick = now - data.startTick;

        AnimationEvent event = customPredicate != null ? customPredicate
                : new AnimationEvent<>(entity, 0.0F, 0.0F, 0.0F, false, new ArrayList<>());
        for (Map.Entry<String, AnimationController> entry : data.getAnimationControllers().entrySet()) {
            entry.getValue().process(data.tick, event);
        }
        this.animationFrames++;
    }

    @Override
    public GeoModel getModel(ResourceLocation location) {
        return super.getModel(location);
    }

    /** Host hook: the animation file location asked for in the last frame, or null. */
    public ResourceLocation getLastAnimationFileLocation() {
        return this.lastAnimationFileLocation;
    }
}
