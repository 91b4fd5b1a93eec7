// Stand-in for Minecraft's client (net.minecraft.client.model): a model that can move the pose to a hand.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

public interface ArmedModel {
    /** translateToHand; {@code rightHand} stands for the arm side. */
    void translateToHand(boolean rightHand, PoseStack poseStack);
}
