/*
 * Renders the salmon familiar through GeckoLib and chooses its texture from the owner's state. A
 * missing owner or a familiar that is still locked gives the shared locked texture; otherwise the
 * owner's current skin is used, or the salmon default if there is none. Before the render type is
 * chosen, getRenderType calls m_85841_ on the pose stack with 0.3 on each axis. The untyped
 * m_5478_ and m_7392_ cast the entity and hand off to getTextureLocation and render.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSalmonModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSalmonEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSalmonRenderer extends GeoEntityRenderer<FamiliarSalmonEntity> {
    /**
     * Used when the owner may see the salmon but has no skin selected for it.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_salmon.png");
    /**
     * The same locked texture path that every familiar renderer here points at, in the API's
     * namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarSalmonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSalmonModel());
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSalmonEntity entity) {
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // Both the unlock manager and the skin registry are queried with this one id.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_salmon");

        // An unowned salmon has nothing to check unlocks against, so it is always drawn as locked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Checked before unlocks, so with admin mode on the unlock state is never consulted.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Owner present, admin off, unlock missing gives LOCKED_TEXTURE; a present unlock falls
        // through to the skin.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSalmonEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the Salmon familiar
        stack.m_85841_(0.3f, 0.3f, 0.3f);
        // The 0.3 factor is applied to the stack on each call, before GeckoLib returns its render
        // type.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarSalmonEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Adds nothing to the GeckoLib draw; it is also the target of m_7392_.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException if given an entity of another type.
        return getTextureLocation((FamiliarSalmonEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarSalmonEntity) entity, entityYaw, partialTicks, stack, bufferSource, packedLight);
    }
}
