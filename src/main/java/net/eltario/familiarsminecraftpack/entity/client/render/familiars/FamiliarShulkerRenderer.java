/*
 * Draws the shulker familiar with GeckoLib, selecting a locked, skinned or default texture from
 * the owner's unlock and skin state. Unlike GeckoLib's default path, getRenderType applies
 * m_85841_ with 0.15 per axis to the pose stack and then returns RenderType.m_110458_ built only
 * from the texture. The typed render passes straight to GeckoLib, and the Entity overloads cast
 * and forward.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarShulkerModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarShulkerEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarShulkerRenderer extends GeoEntityRenderer<FamiliarShulkerEntity> {
    /**
     * Used when the owner may see the shulker but no skin is set.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_shulker.png");
    /**
     * The shared locked image, under the API's namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarShulkerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarShulkerModel());
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarShulkerEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // The key for both lookups below: namespace familiarsminecraftpack, path familiar_shulker.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_shulker");

        // Without an owner there is no unlock to check, so the shulker is shown locked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode bypasses the unlock check entirely.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Owned, admin off and not unlocked returns LOCKED_TEXTURE; otherwise the skin or default
        // follows.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarShulkerEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the Shulker familiar
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // Does not call super, so GeckoLib's render type choice is replaced and only
        // textureLocation feeds the result.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarShulkerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Pass-through target of m_7392_.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // The cast throws ClassCastException for any non-shulker entity.
        return getTextureLocation((FamiliarShulkerEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarShulkerEntity) entity, entityYaw, partialTicks, stack, bufferSource, packedLight);
    }
}
