/*
 * Renders the sheep familiar with GeckoLib and settles its texture per owner. A shared locked
 * texture is used when the sheep has no owner or the owner has not unlocked it. Otherwise the
 * owner's current skin is shown, falling back to the sheep's own default. getRenderType calls
 * m_85841_ on the pose stack with 0.2 on each axis and then defers to GeckoLib. The Entity-typed
 * overloads cast and delegate to the typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSheepModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSheepEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSheepRenderer extends GeoEntityRenderer<FamiliarSheepEntity> {
    /**
     * The fallback when the skin registry returns null for an allowed owner.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_sheep.png");
    /**
     * Points into the API's namespace so that all familiars share one locked image.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSheepRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSheepModel());
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSheepEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // The id passed to both the unlock check and the skin lookup, rebuilt on every call.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_sheep");

        // Checked first, so a null owner never reaches the admin, unlock or skin lookups.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode shows the skin or default even when the sheep is not unlocked for this owner.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // For example, with an owner, admin off and no unlock, the result is LOCKED_TEXTURE; once
        // unlocked, the skin lookup below decides.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSheepEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the Sheep familiar
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // At this point the caller's stack has already received m_85841_ with 0.2 on all three
        // axes.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarSheepEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Delegates unchanged, and m_7392_ funnels into this method.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // A non-sheep entity here causes a ClassCastException.
        return getTextureLocation((FamiliarSheepEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarSheepEntity) entity, entityYaw, partialTicks, stack, bufferSource, packedLight);
    }
}
