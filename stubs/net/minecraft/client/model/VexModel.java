// Stand-in for Minecraft's client (net.minecraft.client.model): the vex (small winged humanoid) model.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Vex;

public class VexModel extends HumanoidModel<Vex> {
    private final ModelPart leftWing;
    private final ModelPart rightWing;

    public VexModel(ModelPart root) {
        super(root);
        this.leftWing = root.m_171324_("left_wing");
        this.rightWing = root.m_171324_("right_wing");
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return java.util.List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_, leftWing, rightWing);
    }

    @Override
    public void m_6973_(Vex entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // The game's vex also raises its arms while charging; here only the wing yaw and fixed leg
        // angles are set.
        float flap = 0.47123894F + (float) Math.cos(ageInTicks * 45.836624F * ((float) Math.PI / 180.0F)) * (float) Math.PI * 0.05F;
        leftWing.f_104204_ = -flap;
        rightWing.f_104204_ = flap;
        f_102813_.f_104203_ = 0.62831855F;
        f_102814_.f_104203_ = 0.62831855F;
    }
}
