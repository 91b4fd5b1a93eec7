package net.eltario.minecraftfamiliarspack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.RotatingGlowstoneEntity;

/**
 * Renderer for RotatingGlowstoneEntity.
 * Renders the entity as a small, rotating and bobbing block.
 */
public class RotatingGlowstoneRenderer extends EntityRenderer<RotatingGlowstoneEntity> {
    /**
     * Taken from the client instance once, at construction, and reused for every frame.
     */
    private final BlockRenderDispatcher blockRenderer;

    /**
     * Constructor for the renderer.
     * 
     * @param context The renderer manager context
     */
    public RotatingGlowstoneRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zero shadow radius so the floating block casts no shadow.
        this.f_114477_ = 0.0F; // No shadow
        this.blockRenderer = Minecraft.m_91087_().m_91289_();
    }

    @Override
    public void m_7392_(RotatingGlowstoneEntity entity, float entityYaw, float partialTicks, 
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Get the block state to render
        BlockState blockState = entity.getBlockStateForRender();
        
        // If the block state is null, there's nothing to render
        if (blockState == null) {
            // Skips drawing entirely for this frame; the push below has not happened yet, so
            // returning here leaves the pose stack balanced.
            System.out.println("[RotatingGlowstoneRenderer] WARNING: blockState is null");
            return;
        }
        
        // Debug logging to see when the renderer is actually called
        System.out.println("[RotatingGlowstoneRenderer] Rendering entity at: " + entity.m_20182_());
        
        // Every transform below is undone by the matching pop at the end; any new early return
        // must pop first.
        poseStack.m_85836_();
        
        // Add a slight bobbing motion for ambient effect
        double bobbingAmplitude = 0.1;
        // Amplitude 0.1 blocks; at 0.05 radians per tick one full bob cycle takes about 2π/0.05 ≈
        // 126 ticks.
        double bobbingFrequency = 0.05;
        // Adding partialTicks to the tick count smooths the motion between ticks.
        double bobbingOffset = Math.sin((entity.f_19797_ + partialTicks) * bobbingFrequency) * bobbingAmplitude;
        
        // Position at entity's center, with slight bobbing
        poseStack.m_85837_(0.0, 0.25 + bobbingOffset, 0.0);
        
        // Apply rotation based on entity's rotation value, including frame interpolation
        float rotation = entity.getRotation() + (partialTicks * entity.getRotationSpeed());
        // Rotates about the Y axis; the value is treated as degrees and converted by the
        // quaternion helper.
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(rotation));
        
        // Scale down the block
        float scale = 0.5F;
        // Scaling happens after the rotation, so the block spins around the entity's position
        // rather than a corner.
        poseStack.m_85841_(scale, scale, scale);
        
        // Center the block
        poseStack.m_85837_(-0.5, -0.5, -0.5);
        
        // Render the block with the provided light
        blockRenderer.m_110912_(
            blockState,
            poseStack,
            bufferSource,
            packedLight, // Use provided light
            OverlayTexture.f_118083_
        );
        
        // Must pair with the push above or later renderers inherit these transforms.
        poseStack.m_85849_();
    }

    /**
     * Returns null because the block model supplies its own textures through the block renderer.
     */
    @Override
    public ResourceLocation m_5478_(RotatingGlowstoneEntity entity) {
        // This renderer doesn't use a standard entity texture
        return null;
    }
}
