/*
 * Renders the silverfish familiar with GeckoLib and chooses a locked texture, the owner's skin or
 * a default. The choice depends on whether an owner exists, whether admin mode is on, and whether
 * that owner has unlocked the silverfish. getRenderType calls m_85841_ with 0.3 on each axis of
 * the pose stack and returns RenderType.m_110458_ for the chosen texture, without asking GeckoLib.
 * The Entity-typed overloads cast and delegate.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSilverfishModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSilverfishEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSilverfishRenderer extends GeoEntityRenderer<FamiliarSilverfishEntity> {
    /**
     * Returned when an allowed owner has no current silverfish skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_silverfish.png");
    /**
     * Shared locked image from the API's namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSilverfishRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSilverfishModel());
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSilverfishEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // One id serves both the unlock check and the skin lookup.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_silverfish");

        // A missing owner short-circuits to the locked look before any other lookup.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // With admin mode on, the unlock state is ignored and the skin or default is shown.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Owner set, admin off and unlock missing gives LOCKED_TEXTURE here.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSilverfishEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the Silverfish familiar
        stack.m_85841_(0.3f, 0.3f, 0.3f);
        // Skips super, so the render type comes only from m_110458_ and the texture, and the other
        // arguments go unused.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarSilverfishEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Unchanged delegation, and the untyped m_7392_ also ends here.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Any entity other than a FamiliarSilverfishEntity throws ClassCastException.
        return getTextureLocation((FamiliarSilverfishEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarSilverfishEntity) entity, entityYaw, partialTicks, stack, bufferSource, packedLight);
    }
}
