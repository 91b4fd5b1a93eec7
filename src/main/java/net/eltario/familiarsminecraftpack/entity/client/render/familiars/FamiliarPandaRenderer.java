/*
 * Renders the panda familiar through GeckoLib, with a texture that depends on whether the owner
 * has unlocked it and which skin they chose. getTextureLocation walks a fixed order: no owner
 * gives the lock, admin mode gives skin-or-default, a locked familiar gives the lock, and
 * otherwise skin-or-default. getRenderType applies a uniform 0.15F factor to the pose stack and
 * then lets the parent build the render type.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarPandaModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPandaEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPandaRenderer extends GeoEntityRenderer<FamiliarPandaEntity> {
    /**
     * Returned whenever access is granted but no skin is currently selected for this owner.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_panda.png");
    /**
     * Same placeholder path, in the API's namespace, as the other renderers in this package.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPandaRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPandaModel());
        // Matches the 0.01F given to f_114477_ by every sibling renderer.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPandaEntity entity) {
        // A null owner ends the lookup at once below, since both registry calls are keyed by this
        // UUID.
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // Built on every call; the unlock check and the skin lookup share it, so they stay keyed
        // alike.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_panda");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Because this branch comes first, admin mode bypasses the unlock check entirely.
        if (net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Reached only with an owner and admin mode off; a false result here hides any chosen skin
        // behind the lock.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // A null from getCurrentSkin means no skin is chosen, so the pack default is drawn.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarPandaEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {

        // Uses 0.15F on each axis, smaller than the 0.2F used by the ocelot, pig, phantom and
        // piglin brute renderers, and applied to the caller's stack before delegating.
        stack.m_85841_(0.15F, 0.15F, 0.15F);

        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarPandaEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Passes every argument unchanged to the parent.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
