// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.manager): keeps one AnimationData per instance id.
package software.bernie.geckolib3.core.manager;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib3.core.IAnimatable;

/**
 * Holds the animation data of an animatable, one per instance id (an entity's id). The data is
 * made on first request, and the animatable registers its controllers into it then.
 */
public class AnimationFactory {
    private final IAnimatable animatable;
    private final Map<Integer, AnimationData> animationDataMap = new HashMap<>();

    public AnimationFactory(IAnimatable animatable) {
        this.animatable = animatable;
    }

    public AnimationData getOrCreateAnimationData(Integer uniqueID) {
        AnimationData data = this.animationDataMap.get(uniqueID);
        if (data == null) {
            data = new AnimationData();
            this.animationDataMap.put(uniqueID, data);
            this.animatable.registerControllers(data);
        }
        return data;
    }
}
