// Stand-in for Minecraft's client (net.minecraft.client.model): the phantom model, one root part tree; plain looking and walking poses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class PhantomModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart body;

    public PhantomModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the wing bases move here; the game's phantom model also moves its wing tips and
        // tail.
        float flap = (entity.f_19797_ * 7.448451F + ageInTicks) * ((float) Math.PI / 180.0F) * 7.448451F;
        body.m_171324_("left_wing_base").f_104205_ = (float) Math.cos(flap) * 16.0F * ((float) Math.PI / 180.0F);
        body.m_171324_("right_wing_base").f_104205_ = -(float) Math.cos(flap) * 16.0F * ((float) Math.PI / 180.0F);
    }
}
