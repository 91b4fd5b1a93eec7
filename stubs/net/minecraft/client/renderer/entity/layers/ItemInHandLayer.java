// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity.layers): hands the held items to the item renderer at each hand.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Vector3f;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {
    public ItemInHandLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
                        float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Vanilla swaps the two stacks for a left-handed entity so the main-hand item goes to the
        // left arm; here the main hand always goes right.
        ItemStack mainHand = entity.m_21205_();
        ItemStack offHand = entity.m_21206_();
        if (mainHand.m_41619_() && offHand.m_41619_()) {
            return;
        }
        poseStack.m_85836_();
        if (m_117386_().f_102610_) {
            poseStack.m_85837_(0.0D, 0.75D, 0.0D);
            poseStack.m_85841_(0.5F, 0.5F, 0.5F);
        }
        renderArmWithItem(entity, mainHand, ItemTransforms.TransformType.THIRD_PERSON_RIGHT_HAND, true, poseStack, buffers, packedLight);
        renderArmWithItem(entity, offHand, ItemTransforms.TransformType.THIRD_PERSON_LEFT_HAND, false, poseStack, buffers, packedLight);
        poseStack.m_85849_();
    }

    /** renderArmWithItem */
    protected void renderArmWithItem(T entity, ItemStack stack, ItemTransforms.TransformType transform, boolean rightHand,
                                     PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (stack.m_41619_()) {
            return;
        }
        poseStack.m_85836_();
        m_117386_().translateToHand(rightHand, poseStack);
        poseStack.m_85845_(Vector3f.f_122223_.m_122240_(-90.0F));
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(180.0F));
        poseStack.m_85837_((rightHand ? 1 : -1) / 16.0F, 0.125D, -0.625D);
        Minecraft.m_91087_().m_91291_().m_174242_(entity, stack, transform, !rightHand, poseStack, buffers, entity.f_19853_,
                packedLight, LivingEntityRenderer.m_115338_(entity, 0.0F), entity.m_142049_());
        poseStack.m_85849_();
    }
}
