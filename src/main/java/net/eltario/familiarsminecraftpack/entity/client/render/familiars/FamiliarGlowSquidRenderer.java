/*
 * Draws the glow squid familiar with a GeckoLib model and picks its texture for each owner. An
 * entity with no owner, or whose owner has not unlocked this familiar, gets the shared locked
 * texture. An unlocked one gets the owner's current skin, or the pack's default when no skin is
 * set. getTextureLocation makes that choice, and getRenderType applies the 0.2 factor to the pose
 * stack before returning the base render type. The untyped m_5478_ and m_7392_ cast the entity and
 * forward to the typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarGlowSquidModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGlowSquidEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarGlowSquidRenderer extends GeoEntityRenderer<FamiliarGlowSquidEntity> {
    /**
     * Used whenever the skin lookup gives null; LOCKED_TEXTURE below lives in the API's namespace,
     * so other familiars can share the same image.
     */
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_glowsquid.png");
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");


    public FamiliarGlowSquidRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarGlowSquidModel());
        // Set once per renderer instance, so every glow squid familiar drawn by this renderer uses
        // the same value.
        this.f_114477_ = 0.01F;  // Reduce shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarGlowSquidEntity entity) {
        // The owner is read once here, and the same UUID feeds both registry calls below.
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This one id keys both the unlock check and the skin lookup, so changing it in one place
        // only would make an unlocked owner see the locked texture.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_glowsquid");

        // A null owner returns before either registry call, so neither lookup ever receives a null
        // UUID.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // In admin mode, bypass unlock check to show the equipped skin
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Example: admin mode is on, an owner is set, and no skin is chosen, so getCurrentSkin
            // gives null and DEFAULT_TEXTURE is returned even for a familiar that is still locked.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Reached only for an owned, unlocked familiar outside admin mode; a null skin falls back
        // to DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarGlowSquidEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // Scale to 0.2
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // The factor is applied to the caller's stack and is not reverted in this method, so it
        // stays on that stack for whatever the caller draws with it afterwards.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarGlowSquidEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Render normally - scaling handled in getRenderType
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Any entity that is not a FamiliarGlowSquidEntity makes this cast throw
        // ClassCastException.
        return getTextureLocation((FamiliarGlowSquidEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Forwards to the typed render, whose base path reaches getRenderType and its scaling.
        render((FamiliarGlowSquidEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
