// Stand-in for GeckoLib 3 (software.bernie.geckolib3.model.provider): a model that names its animation file.
package software.bernie.geckolib3.model.provider;

import net.minecraft.resources.ResourceLocation;

public interface IAnimatableModelProvider<E> {
    ResourceLocation getAnimationFileLocation(E animatable);
}
