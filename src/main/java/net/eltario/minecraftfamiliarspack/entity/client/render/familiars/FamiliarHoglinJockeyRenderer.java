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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarHoglinJockeyModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarHoglinJockeyEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Renders the hoglin jockey familiar at reduced size, choosing between the locked texture, the
 * owner's skin and the default texture.
 */
public class FamiliarHoglinJockeyRenderer extends GeoEntityRenderer<FamiliarHoglinJockeyEntity> {

    //depending on how you organize your resources, this may vary
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack",
            "textures/entity/familiars/familiar_hoglin_jockey.png");
    /**
     * Lives in the API's namespace, so the same locked image is shared across all familiar
     * renderers.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi",
            "textures/entity/familiars/familiar_locked.png");
    /**
     * Texture selection here reads FamiliarAdminMode.isAdminMode(), not this field.
     */
    public static boolean ADMIN_MODE = false;

    public FamiliarHoglinJockeyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarHoglinJockeyModel());
        this.f_114477_ = 0.01F; // almost no shadow
    }

    /**
     * An ownerless familiar always shows the locked texture. In admin mode the skin is shown even
     * when the familiar is locked. Otherwise the skin is shown only once unlocked.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarHoglinJockeyEntity familiar) {
        UUID ownerUUID = familiar.getFamOwnerUUID();
        // Must equal the registered familiar id, because both the unlock and the skin lookups key
        // on it together with the owner UUID.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_hoglin_jockey");
        
        // First check if owner UUID is null - if so, we can't determine the skin
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // In admin mode, use the current skin regardless of unlock status
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // A null skin means nothing is selected, so the default hoglin jockey texture is used.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked by this player
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Player doesn't have this familiar unlocked, show the locked texture
            return LOCKED_TEXTURE;
        }
        
        // Player has the familiar unlocked, show the appropriate skin texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * The scale is applied to the incoming pose stack and affects the geometry the parent draws
     * next. For example, a model 1.5 blocks tall shrinks to 0.225 blocks.
     */
    @Override
    public RenderType getRenderType(FamiliarHoglinJockeyEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the entity rendering
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarHoglinJockeyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Passes straight through to the parent renderer.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

}
