// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core): what an animation predicate answers.
package software.bernie.geckolib3.core;

public enum PlayState {
    CONTINUE,
    STOP
}
