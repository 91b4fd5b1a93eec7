/*
 * Chooses the texture for a magma cube familiar from its owner, an admin-mode flag and the owner's
 * unlock state. getTextureLocation returns the locked texture for an unowned or not-yet-unlocked
 * familiar. In admin mode, or once the familiar is unlocked, it returns the owner's current skin,
 * or this pack's default when there is none. Unlike its sibling renderers, getRenderType does not
 * call the base class. After a fixed m_85841_ call on the pose stack, it builds the render type
 * directly from the texture.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarMagmaCubeModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarMagmaCubeEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarMagmaCubeRenderer extends GeoEntityRenderer<FamiliarMagmaCubeEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_magma_cube.png");
    /**
     * Shared locked image from the API's namespace; it is also used when the familiar has no
     * owner.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarMagmaCubeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarMagmaCubeModel());
        // Sets the inherited f_114477_ to 0.01F at construction.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarMagmaCubeEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This single id keys both the unlock check and the skin lookup for this familiar.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_magma_cube");

        // A null owner short-circuits before any registry call and shows the locked texture.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Checked ahead of the unlock state, so in admin mode an owner who has not unlocked the
        // magma cube still gets the skin or DEFAULT_TEXTURE.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Reached only with an owner, admin mode off and the familiar unlocked; a null skin means
        // the default texture.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarMagmaCubeEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Calls m_85841_ with 0.4F on each axis, the largest value among these familiar renderers,
        // on every render type request.
        stack.m_85841_(0.4F, 0.4F, 0.4F);
        // Builds the render type with m_110458_ from the texture alone, so the entity, buffers and
        // light arguments play no part in choosing it.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarMagmaCubeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
