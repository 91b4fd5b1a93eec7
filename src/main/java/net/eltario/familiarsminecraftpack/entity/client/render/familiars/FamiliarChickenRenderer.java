/*
 * Draws the chicken familiar with GeckoLib at a quarter of its size, using the same owner,
 * admin-mode, unlock and skin checks to pick a texture. The texture is resolved from the entity's
 * owner UUID and a fixed familiar id against the admin flag, unlock manager and skin registry on
 * every call. getRenderType both scales the pose stack and builds its own render type from the
 * texture rather than calling the GeckoLib parent. Entity-typed bridges cast and forward to the
 * typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarChickenModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarChickenEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarChickenRenderer extends GeoEntityRenderer<FamiliarChickenEntity> {

    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_chicken.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarChickenRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarChickenModel());
        // Same shadow radius setting as the other familiar renderers in this package.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarChickenEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Key for both lookups, rebuilt per call; it must match the id the chicken familiar is
        // unlocked and skinned under.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_chicken");

        if (ownerUUID == null) {
            // Stops before any lookup so no null UUID reaches them.
            return LOCKED_TEXTURE;
        }

        // Coming before the unlock test, this lets admin mode display skins on locked familiars.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: unlocked chicken with no skin chosen returns DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Scales by 0.25, so a model 2 blocks tall draws 0.5 blocks tall, and returns
     * RenderType.m_110458_ built directly from textureLocation, skipping whatever render type
     * super.getRenderType would choose.
     */
    @Override
    public RenderType getRenderType(FamiliarChickenEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.25F, 0.25F, 0.25F);
        return RenderType.m_110458_(textureLocation);
    }
    @Override
    public void render(FamiliarChickenEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    public ResourceLocation m_5478_(Entity entity) {
        // Casting fails with ClassCastException for any non-chicken entity.
        return getTextureLocation((FamiliarChickenEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        render((FamiliarChickenEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
