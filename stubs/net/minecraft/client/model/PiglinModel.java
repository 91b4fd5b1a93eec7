// Stand-in for Minecraft's client (net.minecraft.client.model): the piglin model (player-shaped, with ears that flap while walking).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;

public class PiglinModel<T extends Mob> extends PlayerModel<T> {
    public final ModelPart f_103336_; // rightEar
    public final ModelPart f_103337_; // leftEar

    public PiglinModel(ModelPart root) {
        super(root, false);
        this.f_103336_ = this.f_102808_.m_171324_("right_ear");
        this.f_103337_ = this.f_102808_.m_171324_("left_ear");
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Only the ears move here; the game's piglin model also poses the arms by the piglin's
        // state, such as crossbow aiming.
        float flap = ageInTicks * 0.1F + limbSwing * 0.5F;
        float amount = 0.08F + limbSwingAmount * 0.4F;
        f_103337_.f_104205_ = (-(float) Math.PI / 6.0F) - (float) Math.cos(flap * 1.2F) * amount;
        f_103336_.f_104205_ = ((float) Math.PI / 6.0F) + (float) Math.cos(flap) * amount;
    }
}
