/*
 * Renders the skeleton horse familiar with GeckoLib, picking its texture from the owner's state. A
 * shared locked texture covers the no-owner and not-unlocked cases. Otherwise the owner's current
 * skin is used, or the skeleton horse default when the registry has none. In getRenderType,
 * m_85841_ is applied to the pose stack with 0.15 per axis before GeckoLib chooses the render
 * type. m_5478_ and m_7392_ accept plain entities, cast them and reuse the typed methods, so the
 * texture rule lives in one place.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSkeletonHorseModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSkeletonHorseEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSkeletonHorseRenderer extends GeoEntityRenderer<FamiliarSkeletonHorseEntity> {
    /**
     * Fallback when an owner may see the familiar but the skin lookup returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_skeleton_horse.png");
    /**
     * The locked image shared by all familiars, kept in the API's namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSkeletonHorseRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSkeletonHorseModel());
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSkeletonHorseEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // Lookups are keyed by namespace familiarsminecraftpack, path familiar_skeleton_horse,
        // rebuilt per call.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_skeleton_horse");

        // An unowned skeleton horse always renders locked, since there is no owner to check.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode wins over unlock state: even a locked familiar shows its skin or default.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // For example, with an owner, admin off and no unlock, the result is LOCKED_TEXTURE; with
        // the unlock, the skin lookup runs.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSkeletonHorseEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the SkeletonHorse familiar
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // m_85841_ with 0.15 on each axis has already been applied to this stack before GeckoLib
        // picks the render type.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarSkeletonHorseEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Passes through to GeckoLib and is also where m_7392_ lands.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException if the entity is not a FamiliarSkeletonHorseEntity.
        return getTextureLocation((FamiliarSkeletonHorseEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarSkeletonHorseEntity) entity, entityYaw, partialTicks, stack, bufferSource, packedLight);
    }
}
