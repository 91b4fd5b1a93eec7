// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.controller): runs a predicate and keeps the animation it chose; no keyframes.
package software.bernie.geckolib3.core.controller;

import software.bernie.geckolib3.core.AnimationState;
import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.builder.RawAnimation;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;

/**
 * One named animation channel of an animatable. Each time it is processed it asks the predicate
 * what to play; the predicate answers by calling {@link #setAnimation(AnimationBuilder)} and
 * returning CONTINUE, or STOP to halt the channel. The chosen animation is kept and readable; no
 * keyframe is evaluated (animation files are not read), so a queued animation's length is unknown
 * and the first entry of the builder stays current until a different builder is set.
 */
public class AnimationController<T extends IAnimatable> {
    protected IAnimationPredicate<T> animationPredicate;
    private final String name;
    protected AnimationState animationState = AnimationState.Stopped;
    public double transitionLengthTicks;
    public double animationSpeed = 1.0;

    private AnimationBuilder currentAnimationBuilder;
    private RawAnimation currentAnimation;
    private boolean needsAnimationReload;
    private double animationStartTick;
    private double lastTick;

    /**
     * The animatable is dropped here, while GeckoLib's controller keeps it.
     */
    public AnimationController(T animatable, String name, float transitionLengthTicks, IAnimationPredicate<T> animationPredicate) {
        this.name = name;
        this.transitionLengthTicks = transitionLengthTicks;
        this.animationPredicate = animationPredicate;
    }

    /**
     * Chooses what this controller plays. The same animations as the current ones keep playing
     * from where they are; different ones start over (after the transition, if any). A null or
     * empty builder stops the controller.
     */
    public void setAnimation(AnimationBuilder builder) {
        if (builder == null || builder.getRawAnimationList().isEmpty()) {
            this.currentAnimationBuilder = null;
            this.currentAnimation = null;
            this.animationState = AnimationState.Stopped;
            return;
        }
        if (!builder.equals(this.currentAnimationBuilder) || this.needsAnimationReload) {
            this.currentAnimationBuilder = builder;
            this.currentAnimation = builder.getRawAnimationList().get(0);
            this.needsAnimationReload = false;
            this.animationStartTick = this.lastTick;
            this.animationState = this.transitionLengthTicks > 0 ? AnimationState.Transitioning : AnimationState.Running;
        }
    }

    /**
     * One frame of this controller at the given animation tick: hands the event to the predicate
     * and applies its answer. Returns that answer.
     */
    public PlayState process(double tick, AnimationEvent<T> event) {
        this.lastTick = tick;
        event.setController(this);
        PlayState result = this.animationPredicate == null ? PlayState.STOP : this.animationPredicate.test(event);
        if (result == PlayState.STOP || this.currentAnimation == null) {
            this.animationState = AnimationState.Stopped;
            // A stopped controller starts its next animation afresh.
            this.needsAnimationReload = true;
        } else if (this.animationState == AnimationState.Stopped) {
            this.animationStartTick = tick;
            this.animationState = this.transitionLengthTicks > 0 ? AnimationState.Transitioning : AnimationState.Running;
        } else if (this.animationState == AnimationState.Transitioning
                && (tick - this.animationStartTick) * this.animationSpeed >= this.transitionLengthTicks) {
            this.animationState = AnimationState.Running;
        }
        return result;
    }

    public String getName() {
        return this.name;
    }

    /** Host hook: the name of the current animation, or null. */
    public String getCurrentAnimationName() {
        return this.currentAnimation == null ? null : this.currentAnimation.animationName;
    }

    /** Decides each frame what the controller plays. */
    @FunctionalInterface
    public interface IAnimationPredicate<P extends IAnimatable> {
        PlayState test(AnimationEvent<P> event);
    }
}
