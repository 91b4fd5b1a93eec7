// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.event.predicate): what a controller's predicate is told each frame.
package software.bernie.geckolib3.core.event.predicate;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.controller.AnimationController;

/**
 * The frame an animation predicate decides on: the animatable, its limb swing, whether it moves,
 * the partial tick and the controller being processed.
 */
public class AnimationEvent<T extends IAnimatable> {
    private final T animatable;
    public double animationTick;
    private final float limbSwing;
    private final float limbSwingAmount;
    private final float partialTick;
    private final boolean isMoving;
    private final List<Object> extraData;
    protected AnimationController<T> controller;

    public AnimationEvent(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving, List<Object> extraData) {
        this.animatable = animatable;
        this.limbSwing = limbSwing;
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
        this.extraData = extraData == null ? new ArrayList<>() : extraData;
    }

    public T getAnimatable() {
        return this.animatable;
    }

    /** Ticks since the animatable's animations started, including the partial tick. */
    public double getAnimationTick() {
        return this.animationTick;
    }

    public float getLimbSwing() {
        return this.limbSwing;
    }

    public float getLimbSwingAmount() {
        return this.limbSwingAmount;
    }

    public float getPartialTick() {
        return this.partialTick;
    }

    public boolean isMoving() {
        return this.isMoving;
    }

    public AnimationController<T> getController() {
        return this.controller;
    }

    public void setController(AnimationController<T> controller) {
        this.controller = controller;
    }

    public List<Object> getExtraData() {
        return this.extraData;
    }
}
