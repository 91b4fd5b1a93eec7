// Stand-in for GeckoLib 3 (software.bernie.geckolib3.geo.render.built): a named bone with its pose and children; no cubes.
package software.bernie.geckolib3.geo.render.built;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib3.core.processor.IBone;

/**
 * A bone of a built model: its name, parent, child bones, pivot and pose. Geometry files are not
 * read, so a bone carries no cubes.
 */
public class GeoBone implements IBone {
    public List<GeoBone> childBones = new ArrayList<>();
    public String name;

    public float rotationPointX;
    public float rotationPointY;
    public float rotationPointZ;

    /**
     * With no setters, the pose stays at zero with unit scale and the bone is never hidden;
     * GeckoLib's GeoBone has setters that animations write.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private float positionX;
    private float positionY;
    private float positionZ;
    private float rotateX;
    private float rotateY;
    private float rotateZ;
    private boolean isHidden;

    public GeoBone(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public float getRotationX() {
        return this.rotateX;
    }

    @Override
    public float getRotationY() {
        return this.rotateY;
    }

    @Override
    public float getRotationZ() {
        return this.rotateZ;
    }

    @Override
    public float getPositionX() {
        return this.positionX;
    }

    @Override
    public float getPositionY() {
        return this.positionY;
    }

    @Override
    public float getPositionZ() {
        return this.positionZ;
    }

    @Override
    public float getScaleX() {
        return this.scaleX;
    }

    @Override
    public float getScaleY() {
        return this.scaleY;
    }

    @Override
    public float getScaleZ() {
        return this.scaleZ;
    }

    @Override
    public boolean isHidden() {
        return this.isHidden;
    }

    @Override
    public String toString() {
        return "GeoBone[" + this.name + "]";
    }
}
