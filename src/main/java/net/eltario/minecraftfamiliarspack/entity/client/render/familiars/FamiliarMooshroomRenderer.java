/*
 * Decides which texture a mooshroom familiar shows, based on its owner, an admin-mode flag and the
 * owner's unlock state. getTextureLocation tries its cases in order: no owner, then admin mode,
 * then not unlocked, then the normal case. The first match wins, giving either the shared locked
 * texture or the owner's current skin with this pack's default as fallback. getRenderType applies
 * a fixed m_85841_ call to the pose stack and then returns what the GeckoLib base class would.
 * render passes straight through to the base class.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarMooshroomModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarMooshroomEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarMooshroomRenderer extends GeoEntityRenderer<FamiliarMooshroomEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_mooshroom.png");
    /**
     * Locked image from the API's namespace, shared with the pack's other familiar renderers.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarMooshroomRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarMooshroomModel());
        // Sets the inherited f_114477_ to 0.01F once per renderer.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarMooshroomEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id is passed to both the unlock manager and the skin registry, so changing it
        // affects both lookups.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_mooshroom");

        // With no owner UUID there is nothing to look up, so the locked texture is returned at
        // once.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Because admin mode comes before the unlock test, an owned but locked mooshroom still
        // shows its skin, or the default, while admin mode is on.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Outside admin mode, a familiar the owner has not unlocked shows the locked texture.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // A null skin falls back to the pack's default mooshroom texture.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarMooshroomEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Calls m_85841_ with 0.2F on each axis on the given stack every time a render type is
        // requested, before the base class builds it.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarMooshroomEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // No behaviour is added; texture and render type selection happen through the overrides
        // above.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
