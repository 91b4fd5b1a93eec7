// Stand-in for GeckoLib 3 (software.bernie.geckolib3.util): moves a pose stack into a bone's frame.
package software.bernie.geckolib3.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;

import software.bernie.geckolib3.geo.render.built.GeoBone;

public class RenderUtils {
    /**
     * Moves the pose stack into the bone's frame: by its position (in 1/16 block units, x
     * mirrored as in model space), to its pivot, rotated Z then Y then X, scaled, and back from
     * the pivot.
     */
    public static void prepMatrixForBone(PoseStack stack, GeoBone bone) {
        if (bone.getPositionX() != 0 || bone.getPositionY() != 0 || bone.getPositionZ() != 0) {
            stack.m_85837_(-bone.getPositionX() / 16.0F, bone.getPositionY() / 16.0F, bone.getPositionZ() / 16.0F);
        }
        stack.m_85837_(bone.rotationPointX / 16.0F, bone.rotationPointY / 16.0F, bone.rotationPointZ / 16.0F);
        if (bone.getRotationZ() != 0) {
            stack.m_85845_(Vector3f.f_122227_.m_122240_((float) Math.toDegrees(bone.getRotationZ())));
        }
        if (bone.getRotationY() != 0) {
            stack.m_85845_(Vector3f.f_122225_.m_122240_((float) Math.toDegrees(bone.getRotationY())));
        }
        if (bone.getRotationX() != 0) {
            stack.m_85845_(Vector3f.f_122223_.m_122240_((float) Math.toDegrees(bone.getRotationX())));
        }
        if (bone.getScaleX() != 1 || bone.getScaleY() != 1 || bone.getScaleZ() != 1) {
            stack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        }
        stack.m_85837_(-bone.rotationPointX / 16.0F, -bone.rotationPointY / 16.0F, -bone.rotationPointZ / 16.0F);
    }
}
