/*
 * Chooses which texture a zombified piglin familiar is drawn with and passes the model to the
 * GeckoLib entity renderer. getTextureLocation decides by the entity's owner UUID, the admin-mode
 * flag, the unlock manager and the registry's current skin, in that order. getRenderType changes
 * the pose stack before handing over to the superclass. render only calls the superclass, which in
 * GeckoLib asks this class for the texture and the render type.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarZombifiedPiglinModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarZombifiedPiglinEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarZombifiedPiglinRenderer extends GeoEntityRenderer<FamiliarZombifiedPiglinEntity> {
    /**
     * Fallback skin, used when the owner may see this familiar but the registry has no current
     * skin for it.
     */
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_zombified_piglin.png");

    /**
     * Placeholder texture kept in the API's namespace, used both when there is no owner and when
     * the owner has not unlocked this familiar.
     */
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");


    public FamiliarZombifiedPiglinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarZombifiedPiglinModel());
        // Sets the inherited field f_114477_ to 0.01f once, when the renderer is built.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarZombifiedPiglinEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id must match the key the unlock manager and skin registry use for this familiar,
        // or every lookup will miss. It is rebuilt on each call.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_zombified_piglin");

        // If we don't have an owner UUID, return locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode bypasses unlock checks
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // In admin mode the unlock manager is never asked, so a familiar that is still locked
            // shows its skin or the default.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Get current skin from registry
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: the owner is set, admin mode is off, the familiar is unlocked and
        // getCurrentSkin returns null, so DEFAULT_TEXTURE is returned.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarZombifiedPiglinEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Applies m_85841_ with 0.2 on each axis to the stack passed in, before the superclass
        // picks the render type. The change therefore lands on every call that goes through this
        // method.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarZombifiedPiglinEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Adds nothing to the superclass render. It is the place to hook in extra drawing, as the
        // Navi renderer does.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
