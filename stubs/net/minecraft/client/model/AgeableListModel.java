// Stand-in for Minecraft's client (net.minecraft.client.model): a model of head parts and body parts; babies get a bigger head.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/**
 * Renders head parts then body parts; a young model shrinks and raises each group inside its own
 * pushed pose.
 */
public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    protected AgeableListModel() {
        super();
    }

    /** headParts */
    protected abstract Iterable<ModelPart> m_5607_();

    /** bodyParts */
    protected abstract Iterable<ModelPart> m_5608_();

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        if (f_102610_) {
            poseStack.m_85836_();
            // Fixed here; the game's class takes these baby scales and offsets from constructor
            // arguments.
            poseStack.m_85841_(0.75F, 0.75F, 0.75F);
            poseStack.m_85837_(0.0D, 1.0D, 0.0D);
            for (ModelPart part : m_5607_()) {
                part.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
            }
            poseStack.m_85849_();
            poseStack.m_85836_();
            poseStack.m_85841_(0.5F, 0.5F, 0.5F);
            poseStack.m_85837_(0.0D, 1.5D, 0.0D);
            for (ModelPart part : m_5608_()) {
                part.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
            }
            poseStack.m_85849_();
        } else {
            for (ModelPart part : m_5607_()) {
                part.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
            }
            for (ModelPart part : m_5608_()) {
                part.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
            }
        }
    }
}
