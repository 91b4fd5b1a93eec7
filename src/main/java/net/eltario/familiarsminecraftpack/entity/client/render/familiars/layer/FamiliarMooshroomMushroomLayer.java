/*
 * Draws three copies of one block model onto a familiar mooshroom's geckolib model: two anchored
 * to its "body" bone and one to its "head" bone. render first uses m_6162_, m_20145_ and the
 * client's m_91314_ check to decide whether to draw and which path to use. It then looks up both
 * bones and builds a matrix from the relevant bone for each placement. renderMushroomBlock does
 * the actual drawing. The block state, its baked model and the overlay value are fetched once per
 * call and shared by all three placements.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarMooshroomEntity;

import software.bernie.geckolib3.geo.render.built.GeoBone;
import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.renderers.geo.GeoLayerRenderer;
import software.bernie.geckolib3.renderers.geo.IGeoRenderer;
import software.bernie.geckolib3.util.RenderUtils;

public class FamiliarMooshroomMushroomLayer extends GeoLayerRenderer<FamiliarMooshroomEntity> {
    
    /**
     * Built once from Blocks.f_50073_ through m_49966_ and reused for every entity; the same state
     * feeds both the baked-model lookup and the non-glowing render path.
     */
    private static final BlockState RED_MUSHROOM = Blocks.f_50073_.m_49966_();
    
    public FamiliarMooshroomMushroomLayer(IGeoRenderer<FamiliarMooshroomEntity> entityRendererIn) {
        super(entityRendererIn);
    }
    
    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, 
                      FamiliarMooshroomEntity entity, float limbSwing, float limbSwingAmount, 
                      float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // When m_6162_ is true nothing is drawn, and no bone lookup happens.
        if (entity.m_6162_()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // glowing can only be true when m_20145_ is true. If m_20145_ is false, the normal block
        // path draws. If it is true and m_91314_ is true, the atlas path draws. If it is true and
        // m_91314_ is false, the check below returns without drawing.
        boolean glowing = minecraft.m_91314_(entity) && entity.m_20145_();
        if (entity.m_20145_() && !glowing) {
            return;
        }

        BlockRenderDispatcher blockRenderer = minecraft.m_91289_();
        BlockState mushroomBlock = RED_MUSHROOM;
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);

        BakedModel model = blockRenderer.m_110910_(mushroomBlock);
        var entityModel = this.getEntityModel();
        GeoModel geoModel = entityModel.getModel(entityModel.getModelLocation(entity));
        
        // If the model lacks either bone, the check below skips all three placements rather than
        // drawing a partial set.
        GeoBone bodyBone = geoModel.getBone("body").orElse(null);
        GeoBone headBone = geoModel.getBone("head").orElse(null);
        
        if (bodyBone != null && headBone != null) {
            poseStack.m_85836_();
            // Each placement restarts from the bone's own matrix, so its numbers are relative to
            // that bone, not to the previous mushroom.
            RenderUtils.prepMatrixForBone(poseStack, bodyBone);
            
            // The two body placements differ in x (-0.1875 versus 0.1875) and angle (-48 versus
            // 42); the head placement uses x 0, z 0.0625, angle -78 and a factor of 0.18 instead
            // of 0.2.
            poseStack.m_85837_(-0.1875, 0.5, -0.3125);
            poseStack.m_85845_(Vector3f.f_122225_.m_122240_(-48.0F));
            poseStack.m_85841_(0.2F, 0.2F, 0.2F);
            poseStack.m_85837_(-0.5, -0.5, -0.5);
            
            renderMushroomBlock(poseStack, bufferSource, packedLight, glowing, blockRenderer, mushroomBlock, overlay, model);
            
            poseStack.m_85849_();
            
            poseStack.m_85836_();
            RenderUtils.prepMatrixForBone(poseStack, bodyBone);
            
            poseStack.m_85837_(0.1875, 0.5, -0.3125);
            poseStack.m_85845_(Vector3f.f_122225_.m_122240_(42.0F));
            poseStack.m_85841_(0.2F, 0.2F, 0.2F);
            poseStack.m_85837_(-0.5, -0.5, -0.5);
            
            renderMushroomBlock(poseStack, bufferSource, packedLight, glowing, blockRenderer, mushroomBlock, overlay, model);
            
            poseStack.m_85849_();
            
            poseStack.m_85836_();
            RenderUtils.prepMatrixForBone(poseStack, headBone);
            
            poseStack.m_85837_(0.0, 0.5, 0.0625);
            poseStack.m_85845_(Vector3f.f_122225_.m_122240_(-78.0F));
            poseStack.m_85841_(0.18F, 0.18F, 0.18F);
            poseStack.m_85837_(-0.5, -0.5, -0.5);
            
            renderMushroomBlock(poseStack, bufferSource, packedLight, glowing, blockRenderer, mushroomBlock, overlay, model);
            
            poseStack.m_85849_();
        }
    }
    
    /**
     * When glowing is true, the baked model is written into a buffer for RenderType.m_110491_ on
     * the block atlas. Otherwise m_110912_ picks its own buffer, and the model argument goes
     * unused.
     */
    private void renderMushroomBlock(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, 
                                   boolean glowing, BlockRenderDispatcher blockRenderer, BlockState blockState, int overlay, BakedModel model) {
        if (glowing) {
            blockRenderer.m_110937_().m_111067_(poseStack.m_85850_(), bufferSource.m_6299_(RenderType.m_110491_(TextureAtlas.f_118259_)), 
                    blockState, model, 0.0F, 0.0F, 0.0F, packedLight, overlay);
        } else {
            blockRenderer.m_110912_(blockState, poseStack, bufferSource, packedLight, overlay);
        }
    }
}
