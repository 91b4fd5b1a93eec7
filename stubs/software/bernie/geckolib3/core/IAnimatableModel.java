// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core): a model whose bones animations move.
package software.bernie.geckolib3.core;

import software.bernie.geckolib3.core.event.predicate.AnimationEvent;

/** A model that runs an animatable's controllers for a frame and exposes its bones by name. */
public interface IAnimatableModel<E> {
    void setLivingAnimations(E entity, Integer uniqueID, AnimationEvent customPredicate);
}
