package net.eltario.familiarsminecraftpack.entity.client.render.familiars.classic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Matrix4f;
import com.mojang.math.Vector3f;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.classic.NaviModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.classic.NaviEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Custom Navi renderer that handles rendering:
 * - The Navi model
 * - Navi glow billboard
 * - Scaling the model
 * - Multiple textures
 */
public class NaviRenderer extends GeoEntityRenderer<NaviEntity> {
    // Default texture path as fallback
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/classic/navi.png");
    // Special texture for locked familiars - using the API resource path
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    
    // Glow size multiplier
    private static final float GLOW_SIZE_MULTIPLIER = 2.0f;

    public NaviRenderer(EntityRendererProvider.Context renderManager){
        super(renderManager, new NaviModel());
        this.f_114477_ = 0.01f;
    }

    /**
     * The render method compares this result against LOCKED_TEXTURE to decide whether to draw the
     * glow. Any locked path must therefore return that exact constant.
     */
    @Override
    public ResourceLocation getTextureLocation(NaviEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id must match the one used for unlocks and skins, or both lookups miss and the glow
        // is hidden along with the skin.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "navi");
        
        // If no owner, show locked texture
        if (ownerUUID == null) {
            // The null check comes first because both lookups below take the owner UUID.
            return LOCKED_TEXTURE;
        }
        
        // If admin mode is on, use normal texture
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // A null skin means none is chosen, so the bundled default is used instead.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked for this user
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Otherwise, use normal texture with skin support
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Scale the rendered model
     */
    @Override
    public RenderType getRenderType(NaviEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Unlike the zombie renderers, this builds its own render type from the texture passed in
        // rather than asking the parent for one.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return RenderType.m_110458_(textureLocation);
    }

    /**
     * Render the model with additional Navi light effect
     */
    @Override
    public void render(NaviEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Render the normal model
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        
        // Get the current texture being used
        ResourceLocation textureLocation = this.getTextureLocation(entity);
        
        // Don't render the glow for locked textures
        if (textureLocation.equals(LOCKED_TEXTURE)) {
            // This return comes before the pose push, so no matching pop is needed on this path.
            return;
        }
        
        // Save current pose
        poseStack.m_85836_();
        
        // Add a slight offset
        poseStack.m_85837_(0.05f == 0.05f ? (double) 0.0f : 0.0, (double) 0.05f, (double) 0.005f);
        
        // Scale the entire rendering of the glow
        poseStack.m_85841_(0.1f, 0.1f, 0.1f);
        
        // Rotate to face the player camera
        poseStack.m_85845_(this.f_114476_.m_114470_());
        // The 180 degree turn is applied after the camera rotation, so the quad keeps its face
        // toward the viewer.
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(180.0F));
        
        // Define UV coordinates for the glow area of the texture
        float u1 = 0.0f;
        // The glow samples only the top-left region of the texture, 0.125 of its width by 0.25 of
        // its height. A 64 by 64 texture gives an 8 by 16 pixel patch.
        float u2 = 0.125f;
        float v1 = 0.0f;
        float v2 = 0.25f;
        
        // Half-size of the billboard quad
        float size = 1.0f;
        
        // Get the base billboard vertices
        float x1 = -size;
        // The quad spans -1 to 1 on both axes, 2 units square. After the 0.1 factor above, that is
        // 0.2 units.
        float y1 = -size;
        float x2 = size;
        float y2 = size;
        
        // Get vertex consumer for the texture
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110458_(DEFAULT_TEXTURE));
        // The glow always reads DEFAULT_TEXTURE, not the current skin, so a skin does not change
        // the glow.
        Matrix4f matrix = poseStack.m_85850_().m_85861_();
        
        // Draw the quad with isolated UVs and base color
        vertexConsumer.m_85982_(matrix, x1, y1, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(u1, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        // The corners go counter-clockwise from bottom-left. V runs from v2 at the bottom to v1 at
        // the top, so the image is not flipped.
        vertexConsumer.m_85982_(matrix, x2, y1, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertexConsumer.m_85982_(matrix, x2, y2, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(u2, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
        vertexConsumer.m_85982_(matrix, x1, y2, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();

        // Restore the pose
        poseStack.m_85849_();
    }

    // Bridge the raw Entity methods to the typed ones
    public ResourceLocation m_5478_(Entity entity) {
        // The cast throws ClassCastException for an entity that is not a NaviEntity.
        return this.getTextureLocation((NaviEntity) entity);
    }
    
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        this.render((NaviEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
