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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarGuardianModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarGuardianEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Renders the guardian familiar at reduced size, picking its texture from the owner's unlock state
 * and chosen skin.
 */
public class FamiliarGuardianRenderer extends GeoEntityRenderer<FamiliarGuardianEntity> {

    //depending on how you organize your resources, this may vary
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack",
            "textures/entity/familiars/familiar_guardian.png");
    /**
     * Shared texture from the API namespace that every locked or ownerless familiar shows.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi",
            "textures/entity/familiars/familiar_locked.png");

    public FamiliarGuardianRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarGuardianModel());
        this.f_114477_ = 0.01F; // almost no shadow
    }

    /**
     * Order matters. The null check comes first so a missing owner never reaches the registry or
     * unlock manager. Admin mode is checked before the unlock check, so admins always see the
     * skin.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarGuardianEntity familiar) {
        UUID ownerUUID = familiar.getFamOwnerUUID();
        // This id must match the one the familiar is registered and unlocked under, or the unlock
        // lookup and skin lookup will not find it.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_guardian");
        
        // First check if owner UUID is null - if so, we can't determine the skin. show the locked texture.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // In admin mode, use the current skin regardless of unlock status
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // A null skin means no skin is selected, so the pack's own default texture is used.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Normal mode - check if the familiar is unlocked by this player
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Player doesn't have this familiar unlocked, show the locked texture
            return LOCKED_TEXTURE;
        }
        
        // Player has the familiar unlocked, show the appropriate skin texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * The scale is applied to the stack passed in for this draw, so everything the parent draws
     * afterwards comes out at 0.15 size. For example, a 2-block-tall model comes out at 0.3
     * blocks.
     */
    @Override
    public RenderType getRenderType(FamiliarGuardianEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the entity rendering to 15% of original size
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarGuardianEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Does nothing beyond the parent's render. The scaling happens earlier, in getRenderType.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

}
