// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.event.predicate): what a controller's predicate is told each frame.
package software.bernie.geckolib3.core.event.predicate;

import java.util.List;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.controller.AnimationController;

/**
 * The frame an animation predicate decides on: whether the animatable moves, the partial tick and
 * the controller being processed.
 */
public class AnimationEvent<T extends IAnimatable> {
    private final float partialTick;
    private final boolean isMoving;
    protected AnimationController<T> controller;

    /**
     * Unlike GeckoLib, this stub discards the animatable, the limb swing and the extra data.
     */
    public AnimationEvent(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving, List<Object> extraData) {
        this.partialTick = partialTick;
        this.isMoving = isMoving;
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
}
