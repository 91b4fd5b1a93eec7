// Stand-in for Minecraft's client (net.minecraft.client.model): the hoglin/zoglin model (head and body parts, four legs).
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;

/**
 * Draws the head as its only head part and body plus four legs as body parts; the head only turns
 * sideways, and diagonal leg pairs swing opposite.
 */
public class HoglinModel<T extends Mob> extends AgeableListModel<T> {
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;

    public HoglinModel(ModelPart root) {
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of(head);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(body, rightFrontLeg, leftFrontLeg, rightHindLeg, leftHindLeg);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180.0F);
        HierarchicalModel.walk(rightFrontLeg, leftFrontLeg, limbSwing, limbSwingAmount);
        HierarchicalModel.walk(leftHindLeg, rightHindLeg, limbSwing, limbSwingAmount);
    }
}
