// Stand-in for Minecraft's client (net.minecraft.client.model): the iron golem model, one root part tree; plain looking and walking poses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.animal.IronGolem;

/**
 * Legs and arms swing by cosine here; the game's golem uses a triangle wave and its own attack and
 * flower poses.
 */
public class IronGolemModel<T extends IronGolem> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public IronGolemModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        lookAt(head, netHeadYaw, headPitch);
        walk(rightLeg, leftLeg, limbSwing, limbSwingAmount);
        walk(leftArm, rightArm, limbSwing, limbSwingAmount);
    }
}
