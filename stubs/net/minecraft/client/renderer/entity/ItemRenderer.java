// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): renders no items.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Draws nothing here; Minecraft's renders the item.
 */
public class ItemRenderer {
    /** renderStatic for an item held or worn by an entity: nothing is drawn. */
    public void m_174242_(LivingEntity holder, ItemStack stack, ItemTransforms.TransformType transform, boolean leftHand,
                          PoseStack poseStack, MultiBufferSource buffers, Level level, int packedLight, int packedOverlay, int seed) {
    }
}
