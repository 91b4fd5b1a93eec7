// Stand-in for Minecraft's client (net.minecraft.client.model): the drowned (zombie-shaped humanoid) model; zombies hold their arms out.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;

public class DrownedModel<T extends Mob> extends HumanoidModel<T> {
    public DrownedModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // No swimming or trident-throwing arm poses here, unlike the game's drowned.
        float reach = -(float) Math.PI / (entity.m_5912_() ? 1.5F : 2.25F);
        f_102811_.f_104203_ = reach;
        f_102812_.f_104203_ = reach;
    }
}
