/*
 * Renders the Navi familiar with GeckoLib and then draws one extra textured quad over it.
 * getTextureLocation picks the locked, skin or default texture using the same owner, admin-mode
 * and unlock order as the other familiar renderers. getRenderType changes the pose stack and
 * builds the render type straight from the texture with RenderType.m_110458_ rather than from the
 * superclass. render draws the model first, then looks up the texture again, and adds the quad
 * only when that texture is not the locked one. The quad's transforms sit inside a bracketing pair
 * of pose-stack calls.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars.classic;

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
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.classic.NaviModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.classic.NaviEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class NaviRenderer extends GeoEntityRenderer<NaviEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/classic/navi.png");

    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    private static final float GLOW_SIZE_MULTIPLIER = 2.0f;

    public NaviRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NaviModel());
        // Sets the inherited field f_114477_ to 0.01f.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(NaviEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Key shared by the unlock check and the skin lookup. If it changes, both must still find
        // the same entry.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "navi");

        // If we don't have an owner UUID, return locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode bypasses unlock checks
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Get current skin from registry
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(NaviEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // Goes straight to RenderType.m_110458_ with the chosen texture and skips the superclass
        // choice, so the same kind of render type is used for skins, the default and the locked
        // texture.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(NaviEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        
        // The texture is worked out a second time here, after the superclass has already used it.
        // A lock state or skin that changes between the two lookups can make them differ.
        ResourceLocation textureLocation = getTextureLocation(entity);
        // The quad always samples DEFAULT_TEXTURE, whatever skin is active. Without this check, a
        // locked familiar would still show the default texture's cell on top of the locked
        // placeholder. The test uses equals, so any other skin or the default lets the quad draw.
        if (textureLocation.equals(LOCKED_TEXTURE)) return;

        // Draw a camera-facing glow quad from the first cell of the default texture
        poseStack.m_85836_();
        // The offset and the 0.1 factor are applied after the bracketing call, so they touch only
        // the quad and are undone when it closes.
        poseStack.m_85837_(0, 0.05f, 0.005f);
        poseStack.m_85841_(0.1F, 0.1F, 0.1F);

        poseStack.m_85845_(this.f_114476_.m_114470_());
        poseStack.m_85845_(Vector3f.f_122225_.m_122240_(180.0f));

        // UV bounds of one cell in an 8x4 grid
        float nextLevelU = (0 + 1) / 8f;
        float prevU = 0 / 8f;
        float top = 0 / 4f;
        float bottom = (0 + 1) / 4f;

        // With half sizes of 1, the quad spans from -1 to 1 on both axes before the 0.1 factor
        // above.
        float halfWidth = 1.0f;
        float halfHeight = 1.0f;

        // Takes its own buffer for DEFAULT_TEXTURE, so these vertices don't share the model's
        // render type, which may hold a skin texture.
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110458_(DEFAULT_TEXTURE));
        Matrix4f matrix4f = poseStack.m_85850_().m_85861_();

        // The four vertices run bottom-left, bottom-right, top-right, top-left, so bottom-left
        // pairs with the v value 0.25 and top-left with 0. Each vertex gets opaque white colour,
        // the same overlay, the entity's packedLight and a normal along +z.
        vertexConsumer.m_85982_(matrix4f, -halfWidth, -halfHeight, 0.0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(prevU, bottom)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_5601_(0.0f, 0.0f, 1.0f)
                .m_5752_();
        vertexConsumer.m_85982_(matrix4f, halfWidth, -halfHeight, 0.0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(nextLevelU, bottom)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_5601_(0.0f, 0.0f, 1.0f)
                .m_5752_();
        vertexConsumer.m_85982_(matrix4f, halfWidth, halfHeight, 0.0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(nextLevelU, top)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_5601_(0.0f, 0.0f, 1.0f)
                .m_5752_();
        vertexConsumer.m_85982_(matrix4f, -halfWidth, halfHeight, 0.0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(prevU, top)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_5601_(0.0f, 0.0f, 1.0f)
                .m_5752_();

        // Closes the bracket opened before the offset. Leaving it out would carry the quad's
        // transforms into whatever the caller draws next.
        poseStack.m_85849_();
    }
}
