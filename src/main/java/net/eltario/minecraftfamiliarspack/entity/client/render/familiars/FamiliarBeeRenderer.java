/*
 * Provides the GeckoLib renderer for the bee familiar: a FamiliarBeeModel drawn with a texture
 * that depends on who owns the entity. getTextureLocation first rejects entities with no owner,
 * then lets admin mode bypass unlocking. Otherwise it asks the unlock manager before resolving the
 * owner's current skin, and uses the bundled bee texture when none is set. getRenderType calls
 * m_85841_ with 0.25 on each axis of the pose stack and returns RenderType.m_110458_ for the
 * texture, without consulting the superclass. render defers entirely to GeoEntityRenderer.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarBeeModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBeeEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarBeeRenderer extends GeoEntityRenderer<FamiliarBeeEntity> {
    /**
     * Used only after access is granted, when getCurrentSkin returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_bee.png");
    /**
     * Placeholder in the API mod's namespace; it covers both the ownerless and the not-unlocked
     * cases.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    public FamiliarBeeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarBeeModel());
        // Writes 0.01 into the inherited f_114477_, as every renderer in this package shown here
        // does.
        this.f_114477_ = 0.01F;
    }
    @Override
    public ResourceLocation getTextureLocation(FamiliarBeeEntity entity) {
        // Read on each texture request, so a change of owner is reflected in the next frame.
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Both registry calls key on this id together with the owner UUID.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_bee");
        
        // If there's no owner UUID, show locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check if admin mode is enabled
        if (FamiliarAdminMode.isAdminMode()) {
            // If admin mode is enabled, use the equipped skin if available
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin path: the unlock check below is not reached, so a missing unlock never hides
            // the skin.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // If not in admin mode, check if the familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: the owner exists, admin is off and the bee is locked, so the result is the
            // locked image and getCurrentSkin is not called.
            return LOCKED_TEXTURE;
        }
        
        // If familiar is unlocked, use the equipped skin if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    @Override
    public RenderType getRenderType(FamiliarBeeEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // 0.25 sits between the bat's 0.3 and the 0.2 used by the other familiars; the call
        // affects the stack object the caller draws with afterwards.
        stack.m_85841_(0.25F, 0.25F, 0.25F);
        // Built straight from the resolved texture, bypassing super.getRenderType, as the axolotl
        // renderer also does.
        return RenderType.m_110458_(textureLocation);
    }
    @Override
    public void render(FamiliarBeeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
