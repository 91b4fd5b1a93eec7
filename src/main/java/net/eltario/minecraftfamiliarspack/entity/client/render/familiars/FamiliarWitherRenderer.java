/*
 * Chooses the texture and render settings for the wither familiar, which GeckoLib draws with
 * FamiliarWitherModel. getTextureLocation checks, in order, whether there is an owner, whether
 * admin mode is on and whether the owner has unlocked this familiar. It returns the shared locked
 * texture, the owner's current skin or this familiar's default texture. getRenderType adjusts the
 * pose stack and then defers to the base render type, and render hands everything to the base
 * class unchanged.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarWitherModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWitherEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWitherRenderer extends GeoEntityRenderer<FamiliarWitherEntity> {
    /**
     * Used only as a fallback when a skin may be shown but the registry returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_wither.png");
    /**
     * Placeholder texture from the API's namespace, shared by every renderer here and returned
     * when there is no owner or the familiar is still locked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarWitherRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarWitherModel());
        // Sets f_114477_ to 0.3, where the other renderers in this package use 0.01.
        this.f_114477_ = 0.3f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWitherEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id is the key for both the unlock check and the skin lookup, so the two must know
        // this familiar by the same id.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_wither");
        
        // With no owner UUID the result is LOCKED_TEXTURE before either API is called, so neither
        // lookup ever receives null.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode skips the unlock check entirely: an owner who has unlocked nothing still sees
        // their selected skin, or DEFAULT_TEXTURE.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: an owner is set, admin mode is off and this familiar is not unlocked, so the
        // result is LOCKED_TEXTURE even if a skin was selected.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // This is the same lookup as in the admin branch, reached only once the unlock check
        // passes; a null skin gives DEFAULT_TEXTURE.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarWitherEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // m_85841_ is applied to the caller's stack with 0.2 on all three axes each time this
        // method runs, before the base render type is returned.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn,
                textureLocation);
    }

    @Override
    public void render(FamiliarWitherEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Adds nothing of its own; the base render is where the texture and render type chosen
        // above are used.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
