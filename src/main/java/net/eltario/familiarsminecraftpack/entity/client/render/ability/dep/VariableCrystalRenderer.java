/*
 * Draws a crystal-shaped ability entity on the client from the end crystal texture and model
 * parts: an optional base, two nested spinning glass shells and an inner cube. The entity supplies
 * the scale, the movement mode and whether the base is shown. In physics and projectile modes the
 * crystal turns to face its velocity and bobs within a smaller band. getFloatOffset feeds the
 * vertical bob into the main render method, which wraps all drawing in two matched pose pushes so
 * the superclass pass at the end sees the pose it was given.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability.dep;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Quaternion;
import com.mojang.math.Vector3f;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.eltario.familiarsminecraftpack.entity.custom.ability.dep.VariableCrystalEntity;

public class VariableCrystalRenderer extends EntityRenderer<VariableCrystalEntity> {
    private static final ResourceLocation END_CRYSTAL_LOCATION = new ResourceLocation("textures/entity/end_crystal/end_crystal.png");
    /**
     * Built once from the texture above; the base, both shells and the cube are all drawn into
     * this single render type.
     */
    private static final RenderType RENDER_TYPE = RenderType.m_110458_(END_CRYSTAL_LOCATION);
    private static final float SIN_45 = (float)Math.sin(Math.PI / 4D);
    private final ModelPart cube;
    private final ModelPart glass;
    private final ModelPart base;

    public VariableCrystalRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow size, set the same way the familiar renderers set theirs.
        this.f_114477_ = 0.5F;
        // All three parts are children of the end crystal model layer, so the names passed below
        // must match that layer's part names.
        ModelPart modelpart = context.m_174023_(ModelLayers.f_171145_);
        this.glass = modelpart.m_171324_("glass");
        this.cube = modelpart.m_171324_("cube");
        this.base = modelpart.m_171324_("base");
    }

    @Override
    public void m_7392_(VariableCrystalEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        float scale = entity.getCrystalScale();
        // A uniform scale inside the outer push, so it enlarges the base, shells and cube alike
        // and the rotations that follow are not distorted.
        poseStack.m_85841_(scale, scale, scale);

        // Velocity-aligned rotation for physics and projectile modes
        VariableCrystalEntity.MovementMode mode = entity.getMovementMode();
        if (mode == VariableCrystalEntity.MovementMode.PHYSICS || mode == VariableCrystalEntity.MovementMode.PROJECTILE) {
            Vec3 deltaMovement = entity.m_20184_();
            // A squared speed under 0.001 (about 0.032 blocks per tick) skips the turn, so a
            // crystal that is nearly still does not snap to an arbitrary heading.
            if (deltaMovement.m_82556_() > 0.001) {
                // Heading in degrees from the x and z speeds; it is negated when applied as a
                // rotation about the vertical axis.
                float yaw = (float)(Mth.m_14136_(deltaMovement.f_82479_, deltaMovement.f_82481_) * (180D / Math.PI));
                // Vertical speed against horizontal speed; falling straight down gives atan2 of a
                // negative value and 0, which is -90 degrees.
                float pitch = (float)(Mth.m_14136_(deltaMovement.f_82480_, deltaMovement.m_165924_()) * (180D / Math.PI));

                poseStack.m_85845_(Vector3f.f_122225_.m_122240_(-yaw));
                poseStack.m_85845_(Vector3f.f_122223_.m_122240_(pitch));
            }
        }

        // Tick count plus the partial tick gives smooth time; at 3 degrees per unit the shells
        // make one full turn every 120 ticks.
        float animationTime = (float)entity.f_19797_ + partialTicks;
        float floatOffset = getFloatOffset(entity, animationTime);
        float rotationSpeed = animationTime * 3.0F;

        VertexConsumer vertexconsumer = buffer.m_6299_(RENDER_TYPE);
        poseStack.m_85836_();
        // Doubles the model and drops it half a unit before the base is drawn; the shells and cube
        // inherit this transform.
        poseStack.m_85841_(2.0F, 2.0F, 2.0F);
        poseStack.m_85837_(0.0D, -0.5D, 0.0D);
        int overlay = OverlayTexture.f_118083_;

        // Render base if entity wants to show it
        if (entity.showsBottom()) {
            this.base.m_104301_(poseStack, vertexconsumer, packedLight, overlay);
        }

        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(rotationSpeed));
        // Lifts the shells by 1.5 plus half the bob, so a bob of -1.4 puts them at 0.8 and a bob
        // of -0.6 puts them at 1.2.
        poseStack.m_85837_(0.0D, 1.5F + floatOffset / 2.0F, 0.0D);
        poseStack.m_85845_(new Quaternion(new Vector3f(SIN_45, 0.0F, SIN_45), 60.0F, true));
        this.glass.m_104301_(poseStack, vertexconsumer, packedLight, overlay);

        // Each inner layer shrinks by this factor on top of the previous one: the second shell is
        // 0.875 and the cube about 0.766 of the outer shell's size.
        float innerScale = 0.875F;
        poseStack.m_85841_(innerScale, innerScale, innerScale);
        poseStack.m_85845_(new Quaternion(new Vector3f(SIN_45, 0.0F, SIN_45), 60.0F, true));
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(rotationSpeed));
        this.glass.m_104301_(poseStack, vertexconsumer, packedLight, overlay);

        poseStack.m_85841_(innerScale, innerScale, innerScale);
        poseStack.m_85845_(new Quaternion(new Vector3f(SIN_45, 0.0F, SIN_45), 60.0F, true));
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(rotationSpeed));
        this.cube.m_104301_(poseStack, vertexconsumer, packedLight, overlay);

        // Two pops for the two pushes, restoring the incoming pose before the superclass draws, so
        // its output is not scaled or spun.
        poseStack.m_85849_();
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Sine-based bob as a vertical offset. Free modes map the sine to 0..1, giving -1.4 to -0.6;
     * physics and projectile use half the rate and 0..0.5, giving -0.7 to -0.55, a slower and
     * tighter bob.
     */
    private static float getFloatOffset(VariableCrystalEntity crystal, float animationTime) {
        VariableCrystalEntity.MovementMode mode = crystal.getMovementMode();

        if (mode == VariableCrystalEntity.MovementMode.PHYSICS || mode == VariableCrystalEntity.MovementMode.PROJECTILE) {
            float f = Mth.m_14031_(animationTime * 0.1F) / 4.0F + 0.25F;
            return (f * f + f) * 0.2F - 0.7F;
        } else {
            float f = Mth.m_14031_(animationTime * 0.2F) / 2.0F + 0.5F;
            return (f * f + f) * 0.4F - 1.4F;
        }
    }

    @Override
    public ResourceLocation m_5478_(VariableCrystalEntity entity) {
        return END_CRYSTAL_LOCATION;
    }

    @Override
    public boolean m_5523_(VariableCrystalEntity entity, Frustum camera, double camX, double camY, double camZ) {
        return super.m_5523_(entity, camera, camX, camY, camZ);
    }
}
