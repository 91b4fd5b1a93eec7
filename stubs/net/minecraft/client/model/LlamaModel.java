// Stand-in for Minecraft's client (net.minecraft.client.model): the llama model; chests show when the llama carries them.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/**
 * Draws all eight parts at full size whatever the young flag is, unlike the game, which shrinks
 * babies.
 */
public class LlamaModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;
    private final ModelPart rightChest;
    private final ModelPart leftChest;

    public LlamaModel(ModelPart root) {
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.rightChest = root.m_171324_("right_chest");
        this.leftChest = root.m_171324_("left_chest");
        // Nothing here shows the chests again; the game shows them for an adult carrying a chest.
        this.rightChest.f_104207_ = false;
        this.leftChest.f_104207_ = false;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        HierarchicalModel.lookAt(head, netHeadYaw, headPitch);
        HierarchicalModel.walk(rightHindLeg, leftHindLeg, limbSwing, limbSwingAmount);
        HierarchicalModel.walk(leftFrontLeg, rightFrontLeg, limbSwing, limbSwingAmount);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        for (ModelPart part : List.of(head, body, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg, rightChest, leftChest)) {
            part.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
