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
    public GeoBone parent;
    public List<GeoBone> childBones = new ArrayList<>();
    public String name;

    public float rotationPointX;
    public float rotationPointY;
    public float rotationPointZ;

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

    public GeoBone() {
    }

    public GeoBone(String name) {
        this.name = name;
    }

    /** Adds a child bone under this one and returns it. */
    public GeoBone addChild(GeoBone child) {
        child.parent = this;
        this.childBones.add(child);
        return child;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public GeoBone getParent() {
        return this.parent;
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
    public void setRotationX(float value) {
        this.rotateX = value;
    }

    @Override
    public void setRotationY(float value) {
        this.rotateY = value;
    }

    @Override
    public void setRotationZ(float value) {
        this.rotateZ = value;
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
    public void setPositionX(float value) {
        this.positionX = value;
    }

    @Override
    public void setPositionY(float value) {
        this.positionY = value;
    }

    @Override
    public void setPositionZ(float value) {
        this.positionZ = value;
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
    public void setScaleX(float value) {
        this.scaleX = value;
    }

    @Override
    public void setScaleY(float value) {
        this.scaleY = value;
    }

    @Override
    public void setScaleZ(float value) {
        this.scaleZ = value;
    }

    @Override
    public boolean isHidden() {
        return this.isHidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }

    @Override
    public String toString() {
        return "GeoBone[" + this.name + "]";
    }
}
