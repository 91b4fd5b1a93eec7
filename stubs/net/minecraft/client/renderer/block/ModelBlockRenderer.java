// Stand-in for Minecraft's client (net.minecraft.client.renderer.block): sends a block model's six faces through the pose to a consumer that draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    /** renderModel: a unit cube from (0,0,0) to (1,1,1) in pose space, tinted. */
    public void m_111067_(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                          float red, float green, float blue, int packedLight, int packedOverlay) {
        // Model and state are ignored, unlike Minecraft.
        ModelPart.unitCube(pose.m_85861_(), pose.m_85864_(), consumer, 0.0F, red, green, blue, 1.0F, packedLight, packedOverlay);
    }
}
