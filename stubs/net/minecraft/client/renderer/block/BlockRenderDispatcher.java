// Stand-in for Minecraft's client (net.minecraft.client.renderer.block): renders single blocks as plain cubes into buffers that draw nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    /** getBlockModel */
    public BakedModel m_110910_(BlockState state) {
        return new BlockModel(state);
    }

    /** getModelRenderer */
    public ModelBlockRenderer m_110937_() {
        return modelRenderer;
    }

    /** renderSingleBlock: air renders nothing; any other state one cube on the block atlas. */
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Every non-air state draws an untinted cube; Minecraft skips invisible shapes and applies
        // block colours.
        if (state == null || state.m_60795_()) {
            return;
        }
        modelRenderer.m_111067_(poseStack.m_85850_(), buffers.m_6299_(RenderType.m_110446_(TextureAtlas.f_118259_)), state,
                m_110910_(state), 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
    }

    private record BlockModel(BlockState blockState) implements BakedModel {
    }
}
