// Stand-in for Minecraft's client (net.minecraft.client.model): the wolf model (head, body, mane, legs, tail).
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class WolfModel<T extends Entity> extends AgeableListModel<T> {
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart upperBody;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;
    private final ModelPart tail;

    public WolfModel(ModelPart root) {
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.upperBody = root.m_171324_("upper_body");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.tail = root.m_171324_("tail");
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of(head);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(body, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg, tail, upperBody);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        HierarchicalModel.lookAt(head, netHeadYaw, headPitch);
        tail.f_104203_ = ageInTicks;
    }

    @Override
    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // Only the leg swing is set here; the game's wolf model also sets the sitting pose, the
        // angry tail turn and the head tilt from the wolf's state.
        HierarchicalModel.walk(rightHindLeg, leftHindLeg, limbSwing, limbSwingAmount);
        HierarchicalModel.walk(leftFrontLeg, rightFrontLeg, limbSwing, limbSwingAmount);
    }
}
