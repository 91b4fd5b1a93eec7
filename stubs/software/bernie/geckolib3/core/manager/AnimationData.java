// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.manager): the controllers and animation clock of one animatable instance.
package software.bernie.geckolib3.core.manager;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib3.core.controller.AnimationController;

/** The controllers of one animatable instance, by name, and its animation clock. */
public class AnimationData {
    private final Map<String, AnimationController> animationControllers = new LinkedHashMap<>();
    /** Ticks since this instance's animations started. */
    public double tick;
    /** The tick at which animations started, or -1 before the first frame. */
    public double startTick = -1;

    public AnimationController addAnimationController(AnimationController value) {
        this.animationControllers.put(value.getName(), value);
        return value;
    }

    public Map<String, AnimationController> getAnimationControllers() {
        return this.animationControllers;
    }
}
