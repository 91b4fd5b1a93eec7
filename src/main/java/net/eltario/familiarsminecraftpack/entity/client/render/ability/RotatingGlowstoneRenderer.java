/*
 * Draws the rotating glowstone entity as a half-size block model instead of a textured mesh,
 * hovering above its position with a slow sine bob and a spin about the vertical axis. The block
 * state is fetched from the entity every frame, so a change on the entity shows up on the next
 * render.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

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
import net.eltario.familiarsminecraftpack.entity.custom.ability.RotatingGlowstoneEntity;

public class RotatingGlowstoneRenderer extends EntityRenderer<RotatingGlowstoneEntity> {
    private final BlockRenderDispatcher blockRenderer;
    
    public RotatingGlowstoneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F; // No shadow
        // Fetched once here and reused on every frame rather than looked up per render.
        this.blockRenderer = Minecraft.m_91087_().m_91289_();
    }
    
    @Override
    public void m_7392_(RotatingGlowstoneEntity entity, float entityYaw, float partialTicks, 
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Get the block state for rendering
        BlockState blockState = entity.getBlockStateForRender();
        
        poseStack.m_85836_();
        
        // Add a bobbing animation
        double bobbingAmplitude = 0.1;
        double bobbingFrequency = 0.05;
        // The period is 2π / 0.05, about 126 ticks; the offset swings between -0.1 and 0.1, so
        // with the 0.25 base the lift runs from 0.15 to 0.35.
        double bobbingOffset = Math.sin((entity.f_19797_ + partialTicks) * bobbingFrequency) * bobbingAmplitude;
        poseStack.m_85837_(0.0, 0.25 + bobbingOffset, 0.0);
        
        // Add rotation
        float rotation = entity.getRotation() + partialTicks * entity.getRotationSpeed();
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(rotation)); // Y-axis rotation
        
        // Scale the block
        poseStack.m_85841_(0.5F, 0.5F, 0.5F);
        
        // Center the block
        poseStack.m_85837_(-0.5, -0.5, -0.5);
        
        // Render the block - set overlay to NO_OVERLAY
        this.blockRenderer.m_110912_(blockState, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
        
        poseStack.m_85849_();
    }
    
    @Override
    public ResourceLocation m_5478_(RotatingGlowstoneEntity entity) {
        return null; // We're not using a texture for rendering
    }
}
