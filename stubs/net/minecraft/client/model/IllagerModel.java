// Stand-in for Minecraft's client (net.minecraft.client.model): the illager model, one root part tree; plain looking and walking poses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.AbstractIllager;

/**
 * Head and legs follow the plain look and walk; unlike the game, which reads the illager's arm
 * pose, whether crossed or separate arms show depends only on m_5912_.
 */
public class IllagerModel<T extends AbstractIllager> extends HierarchicalModel<T> implements ArmedModel, HeadedModel {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart arms;

    public IllagerModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.arms = root.m_171324_("arms");
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        lookAt(head, netHeadYaw, headPitch);
        walk(rightLeg, leftLeg, limbSwing, limbSwingAmount);
        // Crossed arms unless the illager is fighting, when its separate arms show.
        boolean fighting = entity.m_5912_();
        arms.f_104207_ = !fighting;
        rightArm.f_104207_ = fighting;
        leftArm.f_104207_ = fighting;
        if (fighting) {
            walk(leftArm, rightArm, limbSwing, limbSwingAmount);
        }
    }

    @Override
    public void translateToHand(boolean rightHand, PoseStack poseStack) {
        (rightHand ? rightArm : leftArm).m_104299_(poseStack);
    }
}
