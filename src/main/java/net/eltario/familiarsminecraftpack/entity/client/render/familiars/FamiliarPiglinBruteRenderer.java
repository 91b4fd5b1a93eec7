/*
 * Renders the piglin brute familiar through GeckoLib, choosing its texture from unlock and skin
 * state and shrinking the model. getTextureLocation checks, in order, for a missing owner, admin
 * mode and the owner's unlock state, and falls back to the default texture when no skin is set.
 * getRenderType scales the pose stack by 0.2F and builds the render type directly from the texture
 * with RenderType.m_110458_. render only forwards to the parent.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarPiglinBruteModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPiglinBruteEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPiglinBruteRenderer extends GeoEntityRenderer<FamiliarPiglinBruteEntity> {
    /**
     * Default for an owner with access whose skin lookup returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_piglin_brute.png");
    /**
     * The same lock placeholder, under the API namespace, that the other renderers return.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPiglinBruteRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPiglinBruteModel());
        // Sets f_114477_ to 0.01F, as every renderer in this package does.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPiglinBruteEntity entity) {
        // A null owner UUID leads straight to the lock, since neither registry can be queried
        // without it.
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // Shared key for the unlock check and the skin lookup, so both stay keyed alike.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_piglin_brute");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // The admin branch is checked before unlock state, so in admin mode a locked brute still
        // shows its skin or default.
        if (net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Reached only by a non-admin with an owner; an unlock failure returns the placeholder and
        // skips the skin lookup.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: owner set, admin off, unlocked, skin chosen; that skin's location is returned
        // unchanged.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarPiglinBruteEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {

        // Applies 0.2F on every axis to the caller's stack before the type is built.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // The render type depends only on textureLocation, and the parent's getRenderType is
        // bypassed.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarPiglinBruteEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Passes straight through to GeckoLib's render.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
