// Stand-in for GeckoLib 3 (software.bernie.geckolib3.core.processor): a model bone's pose.
package software.bernie.geckolib3.core.processor;

/** A bone's pose as animations and code set it: rotation (radians), position, scale, visibility. */
public interface IBone {
    String getName();

    float getRotationX();

    float getRotationY();

    float getRotationZ();

    void setRotationX(float value);

    void setRotationY(float value);

    void setRotationZ(float value);

    float getPositionX();

    float getPositionY();

    float getPositionZ();

    void setPositionX(float value);

    void setPositionY(float value);

    void setPositionZ(float value);

    float getScaleX();

    float getScaleY();

    float getScaleZ();

    void setScaleX(float value);

    void setScaleY(float value);

    void setScaleZ(float value);

    boolean isHidden();

    void setHidden(boolean hidden);
}
