// Stand-in for Minecraft's client (net.minecraft.client.model): the skeleton (thin humanoid) model; an aggressive skeleton raises its arms.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;

public class SkeletonModel<T extends Mob> extends HumanoidModel<T> {
    public SkeletonModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        if (entity.m_5912_()) {
            f_102811_.f_104203_ = -(float) Math.PI / 2.0F;
            f_102812_.f_104203_ = -(float) Math.PI / 2.0F;
        }
    }
}
