// Stand-in for Minecraft's client (net.minecraft.client.model): the humanoid model (head, hat, body, arms, legs) with plain walking and looking poses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Poses head and hat from the look and swings arms and legs opposite; unlike the game, crouching
 * changes no pose here and there are no attack or held-item poses.
 */
public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> implements ArmedModel, HeadedModel {
    public final ModelPart f_102808_; // head
    public final ModelPart f_102809_; // hat
    public final ModelPart f_102810_; // body
    public final ModelPart f_102811_; // rightArm
    public final ModelPart f_102812_; // leftArm
    public final ModelPart f_102813_; // rightLeg
    public final ModelPart f_102814_; // leftLeg
    /** crouching */
    public boolean f_102817_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of(f_102808_);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        HierarchicalModel.lookAt(f_102808_, netHeadYaw, headPitch);
        f_102809_.m_104315_(f_102808_);
        float armSwing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        f_102811_.f_104203_ = -armSwing;
        f_102812_.f_104203_ = armSwing;
        HierarchicalModel.walk(f_102813_, f_102814_, limbSwing, limbSwingAmount);
        // Riding only drops both legs here; the game also spreads them apart and lowers the arms.
        if (f_102609_) {
            f_102813_.f_104203_ = -1.4137F;
            f_102814_.f_104203_ = -1.4137F;
        }
    }

    /** setAllVisible */
    public void m_8009_(boolean visible) {
        f_102808_.f_104207_ = visible;
        f_102809_.f_104207_ = visible;
        f_102810_.f_104207_ = visible;
        f_102811_.f_104207_ = visible;
        f_102812_.f_104207_ = visible;
        f_102813_.f_104207_ = visible;
        f_102814_.f_104207_ = visible;
    }

    /** copyPropertiesTo: copies the pose of every part too. */
    public void m_102872_(HumanoidModel<T> other) {
        super.m_102624_(other);
        other.f_102817_ = f_102817_;
        other.f_102808_.m_104315_(f_102808_);
        other.f_102809_.m_104315_(f_102809_);
        other.f_102810_.m_104315_(f_102810_);
        other.f_102811_.m_104315_(f_102811_);
        other.f_102812_.m_104315_(f_102812_);
        other.f_102813_.m_104315_(f_102813_);
        other.f_102814_.m_104315_(f_102814_);
    }

    @Override
    public void translateToHand(boolean rightHand, PoseStack poseStack) {
        (rightHand ? f_102811_ : f_102812_).m_104299_(poseStack);
    }
}
