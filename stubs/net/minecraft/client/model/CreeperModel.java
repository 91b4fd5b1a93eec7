// Stand-in for Minecraft's client (net.minecraft.client.model): the creeper model, one root part tree; plain looking and walking poses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/**
 * Keeps the root and five parts: the head follows yaw and pitch, and each diagonal leg pair swings
 * opposite ways.
 */
public class CreeperModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;

    public CreeperModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        lookAt(head, netHeadYaw, headPitch);
        walk(rightHindLeg, leftHindLeg, limbSwing, limbSwingAmount);
        walk(leftFrontLeg, rightFrontLeg, limbSwing, limbSwingAmount);
    }
}
