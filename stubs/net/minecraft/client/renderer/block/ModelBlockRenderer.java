// Stand-in for Minecraft's client (net.minecraft.client.renderer.block): sends a block model's six faces through the pose to a consumer that draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Matrix3f;
import com.mojang.math.Matrix4f;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    private static final float[][][] FACES = {
        {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}},
        {{0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}},
        {{1, 0, 0}, {0, 0, 0}, {0, 1, 0}, {1, 1, 0}},
        {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}},
        {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}},
        {{1, 0, 1}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}},
    };
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    /** renderModel: a unit cube from (0,0,0) to (1,1,1) in pose space, tinted. */
    public void m_111067_(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                          float red, float green, float blue, int packedLight, int packedOverlay) {
        Matrix4f matrix = pose.m_85861_();
        Matrix3f normal = pose.m_85864_();
        for (int f = 0; f < FACES.length; f++) {
            float[] n = NORMALS[f];
            for (float[] corner : FACES[f]) {
                consumer.m_85982_(matrix, corner[0], corner[1], corner[2])
                        .m_85950_(red, green, blue, 1.0F)
                        .m_7421_(corner[0], corner[2])
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_85977_(normal, n[0], n[1], n[2])
                        .m_5752_();
            }
        }
    }
}
