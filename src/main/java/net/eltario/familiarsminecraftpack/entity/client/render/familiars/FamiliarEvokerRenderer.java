/*
 * Determines the evoker familiar's texture from whether its owner has unlocked it and which skin
 * is active, and attaches a GeckoLib model whose pose stack is altered when the render type is
 * requested. getTextureLocation returns at the first matching case: no owner gives the locked
 * image, admin mode gives skin or default without an unlock check, a locked familiar gives the
 * locked image, and otherwise the skin or default. No state is held per entity.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarEvokerModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarEvokerEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarEvokerRenderer extends GeoEntityRenderer<FamiliarEvokerEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/familiars/familiar_evoker.png");
    /**
     * Drawn from the API's namespace and shared with other familiars.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation(
            "familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    /**
     * Wraps a new FamiliarEvokerModel and sets the inherited f_114477_ field to 0.3F.
     */
    public FamiliarEvokerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarEvokerModel());
        this.f_114477_ = 0.3F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEvokerEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Serves as the key for both the unlock query and the skin query.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_evoker");
        
        // Precedes the admin test, so ownerless evokers stay locked for admins too.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: owner present, admin off, not unlocked yields LOCKED_TEXTURE; unlocked with a
        // null skin yields DEFAULT_TEXTURE.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Calls m_85841_ with 0.2 on each axis on the caller's pose stack, with no undo in this
     * method, then uses the inherited render type for the supplied texture.
     */
    @Override
    public RenderType getRenderType(
        FamiliarEvokerEntity animatable,
        float partialTicks,
        PoseStack stack,
        MultiBufferSource renderTypeBuffer,
        VertexConsumer vertexBuilder,
        int packedLightIn,
        ResourceLocation textureLocation
    ) {
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    /**
     * Hands all arguments to the inherited render unchanged.
     */
    @Override
    public void render(FamiliarEvokerEntity entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
