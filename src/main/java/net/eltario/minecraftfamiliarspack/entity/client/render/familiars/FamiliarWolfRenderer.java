/*
 * Chooses the texture and render settings for the wolf familiar, which GeckoLib draws with
 * FamiliarWolfModel. The texture is the shared locked one when there is no owner, or when admin
 * mode is off and the owner has not unlocked the wolf. Otherwise it is the owner's current skin,
 * or the wolf's default texture when no skin is set. getRenderType changes the pose stack before
 * deferring to the base class, and render adds nothing to the base rendering.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarWolfModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWolfEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWolfRenderer extends GeoEntityRenderer<FamiliarWolfEntity> {
    /**
     * Default wolf texture, used whenever a skin may be shown but the registry has none for this
     * owner.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_wolf.png");
    /**
     * Placeholder for ownerless or not-yet-unlocked familiars, the same one every renderer here
     * uses.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarWolfRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarWolfModel());
        // f_114477_ is 0.01 here, against 0.3 for the wither.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWolfEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id is shared by the unlock check and the skin lookup; both must use the same id for
        // the wolf.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_wolf");
        
        // Without an owner there is nothing to look up, so the locked texture is returned straight
        // away.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Example: admin mode is on and the owner never unlocked the wolf, yet the result is their
        // skin, or DEFAULT_TEXTURE, because the unlock check below is skipped.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // With admin mode off, a failed unlock check gives LOCKED_TEXTURE before any skin lookup
        // happens.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Only owned, unlocked wolves reach this line; a null skin falls back to DEFAULT_TEXTURE.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarWolfEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // Calls m_85841_ with 0.2 on every axis of the supplied stack on each call, then returns
        // the base class's render type for the same arguments.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn,
                textureLocation);
    }

    @Override
    public void render(FamiliarWolfEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Forwards every argument unchanged; the base render uses the texture and render type
        // chosen above.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
