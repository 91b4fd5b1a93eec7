// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core): the state a controller is in.
package software.bernie.geckolib3.core;

public enum AnimationState {
    Running,
    Transitioning,
    Stopped
}
