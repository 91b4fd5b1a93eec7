// Stand-in for GeckoLib 3 (software.bernie.geckolib3.renderers.geo): renders a GeckoLib entity through its model and layers; draws nothing.
package software.bernie.geckolib3.renderers.geo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.model.AnimatedGeoModel;
import software.bernie.geckolib3.model.provider.GeoModelProvider;

/**
 * Renders a GeckoLib entity: runs its animation controllers once through the model, asks the
 * model for its geometry (built model), texture and animation locations, picks the render type,
 * walks the model's bones through the render hooks and runs every added layer. Nothing is drawn;
 * what was used is kept for reading back.
 *
 * <p>It extends {@code EntityRenderer<Entity>}: the program's renderers bridge the game's untyped
 * entry points ({@code m_7392_(Entity, ...)}, {@code m_5478_(Entity)}) to the typed
 * {@link #render} and {@link #getTextureLocation} themselves, and so does this class.
 */
public abstract class GeoEntityRenderer<T extends LivingEntity & IAnimatable> extends EntityRenderer<Entity>
        implements IGeoRenderer<T> {

    protected final AnimatedGeoModel<T> modelProvider;
    protected final List<GeoLayerRenderer<T>> layerRenderers = new ArrayList<>();
    protected T animatable;
    protected MultiBufferSource rtb;

    private ResourceLocation lastModelLocation;
    private ResourceLocation lastTextureLocation;
    private ResourceLocation lastAnimationFileLocation;
    private boolean lastModelRendered;
    private final List<GeoLayerRenderer<T>> lastLayersRun = new ArrayList<>();

    protected GeoEntityRenderer(EntityRendererProvider.Context renderManager, AnimatedGeoModel<T> modelProvider) {
        super(renderManager);
        this.modelProvider = modelProvider;
    }

    public void render(T entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource bufferIn,
            int packedLightIn) {
        this.animatable = entity;
        setCurrentRTB(bufferIn);
        this.lastLayersRun.clear();

        // The stack gets no body rotation here; GeckoLib first rotates it by the entity's body
        // yaw.
        stack.m_85836_();

        // Limb swing as the game interpolates it for living entities.
        float limbSwingAmount = Math.min(entity.f_20924_, 1.0F);
        // Unlike GeckoLib, the swing amount is not lerped from its previous value, and a baby's
        // swing is not tripled.
        float limbSwing = entity.f_20925_ - entity.f_20924_ * (1.0F - partialTicks);
        boolean isMoving = !(limbSwingAmount > -0.15F && limbSwingAmount < 0.15F);
        float ageInTicks = entity.f_19797_ + partialTicks;

        AnimationEvent<T> event = new AnimationEvent<>(entity, limbSwing, limbSwingAmount, partialTicks, isMoving,
                new ArrayList<>());
        this.modelProvider.setLivingAnimations(entity, getUniqueID(entity), event);
        this.lastAnimationFileLocation = this.modelProvider.getLastAnimationFileLocation();

        this.lastModelLocation = this.modelProvider.getModelLocation(entity);
        GeoModel model = this.modelProvider.getModel(this.lastModelLocation);

        ResourceLocation texture = getTextureLocation(entity);
        this.lastTextureLocation = texture;
        RenderType renderType = getRenderType(entity, partialTicks, stack, bufferIn, null, packedLightIn, texture);

        // An invisible entity's model is skipped; its layers still run and decide for themselves.
        this.lastModelRendered = !entity.m_20145_();
        if (this.lastModelRendered) {
            VertexConsumer buffer = bufferIn == null || renderType == null ? null : bufferIn.m_6299_(renderType);
            render(model, entity, partialTicks, renderType, stack, bufferIn, buffer, packedLightIn,
                    LivingEntityRenderer.m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
        }

        for (GeoLayerRenderer<T> layer : this.layerRenderers) {
            // Head yaw and pitch go in as 0; GeckoLib passes the entity's head angles.
            layer.render(stack, bufferIn, packedLightIn, entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks,
                    0.0F, 0.0F);
            this.lastLayersRun.add(layer);
        }

        stack.m_85849_();
        // The base renderer's part of the frame (the game draws the name tag there).
        super.m_7392_(entity, entityYaw, partialTicks, stack, bufferIn, packedLightIn);
    }

    @Override
    public void renderEarly(T animatable, PoseStack stackIn, float ticks, MultiBufferSource renderTypeBuffer,
            VertexConsumer vertexBuilder, int packedLightIn, int packedOverlayIn, float red, float green, float blue,
            float partialTicks) {
        this.animatable = animatable;
        if (renderTypeBuffer != null) {
            this.rtb = renderTypeBuffer;
        }
        IGeoRenderer.super.renderEarly(animatable, stackIn, ticks, renderTypeBuffer, vertexBuilder, packedLightIn,
                packedOverlayIn, red, green, blue, partialTicks);
    }

    /** The game's untyped render entry point, forwarded to the typed one. */
    @Override
    @SuppressWarnings("unchecked")
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        render((T) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /** The game's untyped texture lookup, forwarded to the typed one. */
    @Override
    @SuppressWarnings("unchecked")
    public ResourceLocation m_5478_(Entity entity) {
        return getTextureLocation((T) entity);
    }

    @Override
    public ResourceLocation getTextureLocation(T instance) {
        return this.modelProvider.getTextureLocation(instance);
    }

    @Override
    public GeoModelProvider<T> getGeoModelProvider() {
        return this.modelProvider;
    }

    /** One animation data per entity, by its id. */
    @Override
    public Integer getUniqueID(T animatable) {
        return animatable.m_142049_();
    }

    @Override
    public void setCurrentRTB(MultiBufferSource rtb) {
        this.rtb = rtb;
    }

    public final boolean addLayer(GeoLayerRenderer<T> layer) {
        return this.layerRenderers.add(layer);
    }

    /** Host hook: the texture the last render used (what {@link #getTextureLocation} answered). */
    public ResourceLocation getLastTextureLocation() {
        return this.lastTextureLocation;
    }

    /** Host hook: the geometry location the last render asked the model for. */
    public ResourceLocation getLastModelLocation() {
        return this.lastModelLocation;
    }

    /** Host hook: the animation file location the last render asked the model for. */
    public ResourceLocation getLastAnimationFileLocation() {
        return this.lastAnimationFileLocation;
    }

    /** Host hook: whether the last render walked the model (false while the entity was invisible). */
    public boolean wasModelRendered() {
        return this.lastModelRendered;
    }

    /** Host hook: the layers the last render ran, in order. */
    public List<GeoLayerRenderer<T>> getLastLayersRun() {
        return Collections.unmodifiableList(this.lastLayersRun);
    }
}
