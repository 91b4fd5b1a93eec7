// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core): the interface every animated object implements.
package software.bernie.geckolib3.core;

import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

/**
 * An object animated by GeckoLib: it adds its controllers to the data it is given and keeps one
 * factory holding that data per instance id.
 */
public interface IAnimatable {
    void registerControllers(AnimationData data);

    AnimationFactory getFactory();
}
