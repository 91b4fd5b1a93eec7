// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): renders no items; records each item it was asked to render so it can be read back.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** One render request: who held it, what and in which display context. */
    public record Rendered(LivingEntity holder, ItemStack stack, ItemTransforms.TransformType transform, boolean leftHand) {
    }

    private final List<Rendered> rendered = new ArrayList<>();

    /** renderStatic for an item held or worn by an entity; empty stacks are skipped. */
    public void m_174242_(LivingEntity holder, ItemStack stack, ItemTransforms.TransformType transform, boolean leftHand,
                          PoseStack poseStack, MultiBufferSource buffers, Level level, int packedLight, int packedOverlay, int seed) {
        if (!stack.m_41619_()) {
            rendered.add(new Rendered(holder, stack, transform, leftHand));
        }
    }

    /** renderStatic for an item on its own. */
    public void m_174269_(ItemStack stack, ItemTransforms.TransformType transform, int packedLight, int packedOverlay,
                          PoseStack poseStack, MultiBufferSource buffers, int seed) {
        if (!stack.m_41619_()) {
            rendered.add(new Rendered(null, stack, transform, false));
        }
    }

    /** Every item render requested so far, in order. */
    public List<Rendered> rendered() {
        return Collections.unmodifiableList(rendered);
    }

    public void clearRendered() {
        rendered.clear();
    }
}
