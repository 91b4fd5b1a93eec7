/*
 * Renders the cat familiar with GeckoLib, showing a locked texture unless the owner has unlocked
 * it or admin mode is on, and otherwise the owner's chosen skin or a default. Texture choice
 * depends on the owner UUID and on the admin flag, unlock manager and skin registry, which are
 * consulted afresh each time. The model is shrunk to 0.2 inside getRenderType by mutating the
 * passed pose stack. Entity-typed bridges cast their argument and hand off to the typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarCatModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCatEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarCatRenderer extends GeoEntityRenderer<FamiliarCatEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cat.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarCatRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarCatModel());

        this.f_114477_ = 0.01F; // EQUIVALENT TO shadowRadius
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCatEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Shared key for the unlock and skin lookups; a mismatch with the registered id would send
        // every owner down the locked or default path.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_cat");

        // If there's no owner, return the locked texture as a fallback
        if (ownerUUID == null) {
            // Short-circuits a missing owner so neither lookup below receives a null UUID.
            return LOCKED_TEXTURE;
        }

        // Placed before the unlock test so admin mode bypasses locking entirely.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // With no skin selected getCurrentSkin returns null here, falling back to the cat's
        // default texture.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * The 0.2 scale stays on the stack for everything drawn with it afterwards; for example, a
     * model 1.5 blocks long ends up 0.3 blocks long.
     */
    @Override
    public RenderType getRenderType(FamiliarCatEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the model
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarCatEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException if given a non-cat entity.
        return getTextureLocation((FamiliarCatEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        render((FamiliarCatEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
