/*
 * Draws the brown mooshroom familiar through GeckoLib, choosing its texture from the owner's
 * unlock state and chosen skin, and drawing the model at a fifth of its size. getTextureLocation
 * reads state held outside this class on every call: the admin-mode flag, the unlock manager
 * singleton and the skin registry, all keyed by the owner UUID and one fixed familiar id. The
 * scale is applied as a side effect inside getRenderType, not in render. The two Entity-typed
 * methods at the bottom cast and forward to the typed getTextureLocation and render.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarBrownMooshroomModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarBrownMooshroomEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarBrownMooshroomRenderer extends GeoEntityRenderer<FamiliarBrownMooshroomEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_brown_mooshroom.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarBrownMooshroomRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarBrownMooshroomModel());

        this.f_114477_ = 0.01F; // EQUIVALENT TO shadowRadius
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBrownMooshroomEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Key for both lookups below; it is rebuilt on every call and must match the id the
        // familiar is registered and unlocked under.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_brown_mooshroom");

        // If there's no owner, return the locked texture as a fallback
        if (ownerUUID == null) {
            // Returning here before any lookup means the unlock manager and skin registry are
            // never queried with a null UUID.
            return LOCKED_TEXTURE;
        }

        // Admin mode is tested before the unlock check, so in admin mode a familiar the owner has
        // not unlocked still shows its chosen skin or the default.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: owner present, admin mode off, familiar unlocked, no skin chosen, so
        // getCurrentSkin yields null and DEFAULT_TEXTURE is drawn.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Scales the caller's stack by 0.2 before delegating, so a model 1 block tall draws 0.2 blocks
     * tall; a second call on the same unpopped stack would compound to 0.04.
     */
    @Override
    public RenderType getRenderType(FamiliarBrownMooshroomEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {


        // Scale down the model
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarBrownMooshroomEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // The cast throws ClassCastException for any other entity type, so this renderer must only
        // be bound to FamiliarBrownMooshroomEntity.
        return getTextureLocation((FamiliarBrownMooshroomEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        render((FamiliarBrownMooshroomEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
