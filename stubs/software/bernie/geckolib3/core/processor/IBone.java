// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.processor): a model bone's pose.
package software.bernie.geckolib3.core.processor;

/** A bone's pose as animations and code set it: rotation (radians), position, scale, visibility. */
public interface IBone {
    /**
     * GeckoLib's IBone also has setters.
     */
    String getName();

    float getRotationX();

    float getRotationY();

    float getRotationZ();

    float getPositionX();

    float getPositionY();

    float getPositionZ();

    float getScaleX();

    float getScaleY();

    float getScaleZ();

    boolean isHidden();
}
