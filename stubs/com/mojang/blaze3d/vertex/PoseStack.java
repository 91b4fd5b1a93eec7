// Stand-in for Minecraft's client (com.mojang.blaze3d.vertex): a real matrix stack, nothing is drawn with it.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix3f;
import com.mojang.math.Matrix4f;
import com.mojang.math.Quaternion;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack() {
        Matrix4f pose = new Matrix4f();
        pose.m_27624_();
        Matrix3f normal = new Matrix3f();
        normal.m_8180_();
        poseStack.addLast(new Pose(pose, normal));
    }

    /** translate */
    public void m_85837_(double x, double y, double z) {
        Pose last = poseStack.getLast();
        last.pose.m_27644_(Matrix4f.m_27653_((float) x, (float) y, (float) z));
    }

    /** scale; the normal matrix takes the inverse scale (only the sign when uniform). */
    public void m_85841_(float x, float y, float z) {
        Pose last = poseStack.getLast();
        last.pose.m_27644_(Matrix4f.m_27632_(x, y, z));
        if (x == y && y == z) {
            if (x < 0.0F) {
                last.normal.m_8178_(Matrix3f.m_8174_(-1.0F, -1.0F, -1.0F));
            }
        } else {
            float ix = 1.0F / x;
            float iy = 1.0F / y;
            float iz = 1.0F / z;
            float n = (float) Math.cbrt(ix * iy * iz);
            last.normal.m_8178_(Matrix3f.m_8174_(n * ix, n * iy, n * iz));
        }
    }

    /** mulPose: rotates by the quaternion. */
    public void m_85845_(Quaternion rotation) {
        Pose last = poseStack.getLast();
        last.pose.m_27646_(rotation);
        last.normal.m_8169_(rotation);
    }

    /** pushPose */
    public void m_85836_() {
        Pose last = poseStack.getLast();
        poseStack.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    /** popPose */
    public void m_85849_() {
        // Popping the base pose throws here. Minecraft's PoseStack removes it without a check,
        // leaving the stack empty.
        if (poseStack.size() <= 1) {
            throw new IllegalStateException("PoseStack popped below its base pose");
        }
        poseStack.removeLast();
    }

    /** last: the current pose. */
    public Pose m_85850_() {
        return poseStack.getLast();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_85861_() {
            return pose;
        }

        public Matrix3f m_85864_() {
            return normal;
        }
    }
}
