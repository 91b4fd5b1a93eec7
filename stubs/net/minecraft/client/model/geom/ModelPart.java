// Stand-in for Minecraft's client (net.minecraft.client.model.geom): a model part with pose, cubes and named children; rendering sends each cube's quads to a consumer that draws nothing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Matrix3f;
import com.mojang.math.Matrix4f;
import com.mojang.math.Vector3f;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    /** Corners of a unit cube, four per face, six faces. */
    private static final float[][][] FACES = {
        {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}},
        {{0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}},
        {{1, 0, 0}, {0, 0, 0}, {0, 1, 0}, {1, 1, 0}},
        {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}},
        {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}},
        {{1, 0, 1}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}},
    };
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    /** x, y, z: the pivot, in sixteenths of a block. */
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    /** xRot, yRot, zRot in radians. */
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** visible */
    public boolean f_104207_ = true;

    private final int cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(int cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = new LinkedHashMap<>(children);
    }

    /** getChild: throws when this part has no child of that name, as the game does. */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** copyFrom */
    public void m_104315_(ModelPart other) {
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    /** translateAndRotate: moves the pose to this part's pivot and applies its z, y, x rotations. */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_85837_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104205_ != 0.0F) {
            poseStack.m_85845_(Vector3f.f_122227_.m_122270_(f_104205_));
        }
        if (f_104204_ != 0.0F) {
            poseStack.m_85845_(Vector3f.f_122225_.m_122270_(f_104204_));
        }
        if (f_104203_ != 0.0F) {
            poseStack.m_85845_(Vector3f.f_122223_.m_122270_(f_104203_));
        }
    }

    /** render with white colour. */
    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** render: sends this part's cubes, then its children's, through the pose; hidden parts send nothing. */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        if (!f_104207_) {
            return;
        }
        if (cubes == 0 && children.isEmpty()) {
            return;
        }
        poseStack.m_85836_();
        m_104299_(poseStack);
        Matrix4f pose = poseStack.m_85850_().m_85861_();
        Matrix3f normal = poseStack.m_85850_().m_85864_();
        for (int c = 0; c < cubes; c++) {
            // Each cube here is a unit cube shifted by -0.5, with texture coordinates taken from
            // its corners; the game uses each cube's own size and texture offsets.
            unitCube(pose, normal, consumer, -0.5F, red, green, blue, alpha, packedLight, packedOverlay);
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    /** Sends the 24 vertices of a unit cube, moved by offset on each axis, through the pose (shared with the block renderer). */
    public static void unitCube(Matrix4f pose, Matrix3f normal, VertexConsumer consumer, float offset,
                                float red, float green, float blue, float alpha, int packedLight, int packedOverlay) {
        for (int f = 0; f < FACES.length; f++) {
            float[] n = NORMALS[f];
            for (float[] corner : FACES[f]) {
                consumer.m_85982_(pose, corner[0] + offset, corner[1] + offset, corner[2] + offset)
                        .m_85950_(red, green, blue, alpha)
                        .m_7421_(corner[0], corner[2])
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_85977_(normal, n[0], n[1], n[2])
                        .m_5752_();
            }
        }
    }
}
