// Stand-in for GeckoLib 3 (software.bernie.geckolib3.renderers.geo): the shared render steps of GeckoLib renderers; draws nothing.
package software.bernie.geckolib3.renderers.geo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib3.geo.render.built.GeoBone;
import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.model.provider.GeoModelProvider;
import software.bernie.geckolib3.util.RenderUtils;

/**
 * The render steps a GeckoLib renderer shares: rendering a built model runs the early hook, the
 * late hook, then walks the bone tree (each bone moves the pose stack by its pose, is skipped when
 * hidden, and renders its children). Bones have no cubes, so no vertex is written.
 */
public interface IGeoRenderer<T> {
    GeoModelProvider<T> getGeoModelProvider();

    ResourceLocation getTextureLocation(T instance);

    default void render(GeoModel model, T animatable, float partialTicks, RenderType type, PoseStack matrixStackIn,
            MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, int packedOverlayIn,
            float red, float green, float blue, float alpha) {
        setCurrentRTB(renderTypeBuffer);
        renderEarly(animatable, matrixStackIn, partialTicks, renderTypeBuffer, vertexBuilder, packedLightIn,
                packedOverlayIn, red, green, blue, alpha);
        renderLate(animatable, matrixStackIn, partialTicks, renderTypeBuffer, vertexBuilder, packedLightIn,
                packedOverlayIn, red, green, blue, alpha);
        // A copy, since a bone asked for by name during the walk joins the list.
        for (GeoBone bone : java.util.List.copyOf(model.topLevelBones)) {
            renderRecursively(bone, matrixStackIn, vertexBuilder, packedLightIn, packedOverlayIn, red, green, blue, alpha);
        }
    }

    default void renderRecursively(GeoBone bone, PoseStack stack, VertexConsumer bufferIn, int packedLightIn,
            int packedOverlayIn, float red, float green, float blue, float alpha) {
        stack.m_85836_();
        RenderUtils.prepMatrixForBone(stack, bone);
        // GeckoLib also draws a visible bone's cubes here; these bones have none.
        if (!bone.isHidden()) {
            for (GeoBone child : java.util.List.copyOf(bone.childBones)) {
                renderRecursively(child, stack, bufferIn, packedLightIn, packedOverlayIn, red, green, blue, alpha);
            }
        }
        stack.m_85849_();
    }

    default void renderEarly(T animatable, PoseStack stackIn, float ticks, MultiBufferSource renderTypeBuffer,
            VertexConsumer vertexBuilder, int packedLightIn, int packedOverlayIn, float red, float green, float blue,
            float partialTicks) {
    }

    default void renderLate(T animatable, PoseStack stackIn, float ticks, MultiBufferSource renderTypeBuffer,
            VertexConsumer vertexBuilder, int packedLightIn, int packedOverlayIn, float red, float green, float blue,
            float partialTicks) {
    }

    /** The render type the model is drawn with: the entity cutout type of the texture. */
    default RenderType getRenderType(T animatable, float partialTicks, PoseStack stack,
            MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
            ResourceLocation textureLocation) {
        return RenderType.m_110458_(textureLocation);
    }

    /** The id of the animation data this renderer uses for an animatable. */
    default Integer getUniqueID(T animatable) {
        return animatable.hashCode();
    }

    default void setCurrentRTB(MultiBufferSource rtb) {
    }
}
