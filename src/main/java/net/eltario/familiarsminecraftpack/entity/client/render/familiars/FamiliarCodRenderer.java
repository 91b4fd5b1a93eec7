/*
 * Renders the cod familiar through GeckoLib at 0.35 scale, the largest in this package, with a
 * texture chosen from its owner's unlock state and skin. Each texture request reads the owner UUID
 * and checks, in order, for a missing owner, admin mode, and unlock state, then asks the skin
 * registry for the selected skin. getRenderType scales the pose stack and returns a render type it
 * builds itself from the texture instead of the parent's. Entity-typed bridges cast and pass
 * through to the typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarCodModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCodEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarCodRenderer extends GeoEntityRenderer<FamiliarCodEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cod.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarCodRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarCodModel());
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCodEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Fixed key for the unlock and skin lookups, created anew each call.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_cod");

        if (ownerUUID == null) {
            // A missing owner is answered before any lookup, keeping null UUIDs out of them.
            return LOCKED_TEXTURE;
        }

        // Admin mode bypasses the unlock check below because it is tested first.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Falls back to DEFAULT_TEXTURE when the owner has chosen no skin and getCurrentSkin
        // returns null.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Scales by 0.35, so a model 2 blocks long draws 0.7 blocks long; the render type comes
     * straight from RenderType.m_110458_ on textureLocation, not from super.getRenderType.
     */
    @Override
    public RenderType getRenderType(FamiliarCodEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.35F, 0.35F, 0.35F);
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarCodEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException when given an entity that is not a cod familiar.
        return getTextureLocation((FamiliarCodEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        render((FamiliarCodEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
