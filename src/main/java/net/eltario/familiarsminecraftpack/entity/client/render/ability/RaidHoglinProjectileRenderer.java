package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.zoglin.RaidHoglinProjectile;

public class RaidHoglinProjectileRenderer extends EntityRenderer<RaidHoglinProjectile> {
    // Scale for the giant projectile
    private static final float PROJECTILE_SCALE = 3.5F;
    
    // A fallback texture in case we can't render the entity
    private static final ResourceLocation FALLBACK_TEXTURE = TextureAtlas.f_118259_; // Use the block atlas as fallback
    
    /**
     * Draws the projectile as a tumbling block model, not as a textured entity model.
     */
    public RaidHoglinProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
    
    @Override
    public void m_7392_(RaidHoglinProjectile projectile, float entityYaw, float partialTicks, PoseStack poseStack, 
                       MultiBufferSource bufferSource, int packedLight) {
        
        // Every transform below stays inside this push, so the scale and spin never reach the name
        // tag drawn by the super call.
        poseStack.m_85836_();
        
        // Scale the projectile
        poseStack.m_85841_(PROJECTILE_SCALE, PROJECTILE_SCALE, PROJECTILE_SCALE);
        // Lift the pivot to the middle of the hitbox, which starts at the entity's feet
        poseStack.m_85837_(0.0D, 0.5D, 0.0D);
        
        // Rotate the projectile as it flies (tumbling effect)
        float rotation = (projectile.f_19797_ + partialTicks) * 20.0F;
        // The three axes turn at rates 1, 0.7 and 0.5 so the tumble does not repeat a plain
        // single-axis spin.
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(rotation)); // Y-axis
        poseStack.m_85845_(Vector3f.f_122223_.m_122240_(rotation * 0.7F)); // X-axis
        poseStack.m_85845_(Vector3f.f_122227_.m_122240_(rotation * 0.5F)); // Z-axis
        
        // Centre the unit block model on the entity so it tumbles around its middle
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        
        // Render the block model directly
        BlockState blockState = projectile.getBlockState();
        this.renderBlockState(blockState, poseStack, bufferSource, packedLight);
        
        // Pop before the super call so the name tag is drawn at normal scale and not rotated.
        poseStack.m_85849_();
        
        super.m_7392_(projectile, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    
    /**
     * Renders a BlockState model directly
     */
    private void renderBlockState(BlockState blockState, PoseStack poseStack, 
                               MultiBufferSource bufferSource, int light) {
        // Any exception from the block renderer is caught, and the fallback draws nothing, so a
        // failed block simply disappears for that frame.
        try {
            // Use BlockRenderDispatcher to directly render the block model
            Minecraft.m_91087_().m_91289_().m_110912_(
                blockState, poseStack, bufferSource, light, OverlayTexture.f_118083_);
        } catch (Exception e) {
            // Fallback rendering if the block model can't be rendered
            renderFallbackCube(poseStack, bufferSource, light);
        }
    }
    
    /**
     * Fallback if block rendering fails; currently renders nothing
     */
    private void renderFallbackCube(PoseStack poseStack, MultiBufferSource bufferSource, int light) {
    }
    
    @Override
    public ResourceLocation m_5478_(RaidHoglinProjectile entity) {
        // The block atlas is returned only to satisfy the renderer contract; block drawing does
        // not go through this texture.
        return FALLBACK_TEXTURE;
    }
}
